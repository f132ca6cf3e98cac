/*
 * Adapts the OkHttp utility callback so that a request's parsed result reaches onResponseText as a
 * string. parseBody returns null here, so subclasses override it to produce the text. onError,
 * onResponseText and onMessage do nothing unless overridden.
 */
package trip.lebian.com.frogtrip.http;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public abstract class  DecipherResultCallback extends Callback {
    private static final String TAG = "ResultCallBackDecipher";
    private Handler handler;

    public DecipherResultCallback() {
        // The handler binds to the looper of the thread that builds the callback.
        handler = new Handler(Looper.myLooper());
    }
    @Override
    public void onResponse(Object o, int id) {
        // The cast holds because parseNetworkResponse returns only what parseBody gives, which is
        // a String or null.
        onResponseText((String) o, id);
    }

    @Override
    public Object parseNetworkResponse(Response response, int id) throws Exception {
        return parseBody(response, id);
    }

    public String parseBody(Response response, int id) throws IOException {
        return null;
    }

    public abstract void onSuccess(String data);

    @Override
    public void onError(Call call, Exception e, int id) {
    }

    public void onResponseText(String string, int id) {
    }

    public void onMessage(String code, String errmsg){

    }
}
