/*
 * Shows a list of strings as text rows and forwards taps on each row's text view to one optional
 * listener, set through setListener or the public field.
 */
package trip.lebian.com.frogtrip.adapter;

import android.content.Context;
import android.view.View;

import java.util.List;

import trip.lebian.com.frogtrip.R;
import trip.lebian.com.frogtrip.recycler.BaseRecyclerAdapter;
import trip.lebian.com.frogtrip.recycler.ViewHolder;

public class DriverCertAdapter extends BaseRecyclerAdapter<String> {

    public CertClickListener listener;

    public DriverCertAdapter(Context context, List<String> datas) {
        super(context, datas, R.layout.item_rv_chezhurenzheng);
    }

    @Override
    public void convert(final ViewHolder holder, List<String> datas, final int position) {
        holder.setText(R.id.tv_item_chezhurenzheng, datas.get(position));
        // A new click listener is attached on every bind and replaces the one from the row's
        // previous position. The listener field is read at click time, so a listener set after
        // binding still receives taps, and a null listener makes taps do nothing.
        holder.findView(R.id.tv_item_chezhurenzheng).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v);
                }
            }
        });
    }

    /**
     * Callers receive only the tapped view, not the position or the string.
     */
    public interface CertClickListener {
        public void onItemClick(View view);
    }

    public void setListener(CertClickListener listener) {
        this.listener = listener;
    }
}
