/*
 * Wraps a share action in a storage-permission request, so the subclass's share step runs only
 * after that permission is granted.
 */
package trip.lebian.com.frogtrip.base;

import android.Manifest;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.List;

import trip.lebian.com.frogtrip.listener.DataListener;
import trip.lebian.com.frogtrip.util.ToastUtils;

/**
 * 带分享的页面：分享前申请分享所需的存储权限，获得后回调 onPermisionGot。
 */
public abstract class BaseShareActivity extends BaseActivity {

    protected void requestContactsPermissions(final SHARE_MEDIA platform) {
        // The listener captures platform, so the same platform reaches onPermisionGot even if the
        // request first waited in the queue.
        requestRuntimePermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new DataListener() {
            @Override
            public void onRefresh() {
                onPermisionGot(platform);
            }

            @Override
            public void onDataLoaded(List<String> deniedPermissions) {
                // On denial only a toast is shown and onPermisionGot is not called.
                ToastUtils.show(BaseShareActivity.this, "分享需要存储权限");
            }
        });
    }

    protected abstract void onPermisionGot(SHARE_MEDIA platform);
}
