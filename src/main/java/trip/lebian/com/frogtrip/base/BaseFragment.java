/*
 * Gives fragments one setup path in onCreateView, with view as the field the hooks share and the
 * method returns.
 */
package trip.lebian.com.frogtrip.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment 基类：子类先填充 view，再调用 super.onCreateView，由这里依次调用 initView、initData、initClick。
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    protected View view;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        initView();
        initData();
        initClick();
        // If the subclass did not assign view before calling super, this returns null and the
        // fragment has no UI.
        return view;
    }

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void initClick();
}
