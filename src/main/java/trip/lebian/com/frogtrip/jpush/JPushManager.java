/*
 * Lazily created singleton that forwards a TagRequest to the JPush SDK. Alias requests call
 * setAlias; otherwise only ACTION_ADD is handled, through addTags, and any other action is logged
 * as a warning. The caller passes the request sequence in, and the static sequence field is not
 * read here.
 */
package trip.lebian.com.frogtrip.jpush;

import android.content.Context;
import android.util.Log;

import java.util.Set;

import cn.jpush.android.api.JPushInterface;

/**
 * 极光推送标签/别名操作
 */
public class JPushManager {
    private static final String TAG = "JPushManager";
    /** 增加标签 */
    public static final int ACTION_ADD = 2;
    /** 请求序号，每次请求前自增 */
    public static int sequence = 1;

    private static JPushManager instance;

    private JPushManager() {
    }

    public static synchronized JPushManager getInstance() {
        if (instance == null) {
            instance = new JPushManager();
        }
        return instance;
    }

    /**
     * aliasAction is checked first, so a request with both an alias and tags set only updates the
     * alias.
     */
    public void handleAction(Context context, int sequence, TagRequest tagRequest) {
        if (tagRequest.aliasAction) {
            JPushInterface.setAlias(context, sequence, tagRequest.alias);
        } else if (tagRequest.action == ACTION_ADD) {
            JPushInterface.addTags(context, sequence, tagRequest.tags);
        } else {
            Log.w(TAG, "unsupported action: " + tagRequest);
        }
    }

    public static class TagRequest {
        public int action;
        public Set<String> tags;
        public String alias;
        public boolean aliasAction;

        @Override
        public String toString() {
            return "TagRequest{action=" + action + ", tags=" + tags + ", alias=" + alias
                    + ", aliasAction=" + aliasAction + "}";
        }
    }
}
