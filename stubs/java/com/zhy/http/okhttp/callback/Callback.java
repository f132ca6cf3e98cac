/*
 * Stand-in for OkHttpUtils' Callback (com.zhy:okhttputils 2.6.x, not served on Maven Central).
 * parseNetworkResponse runs on the worker thread; onResponse or onError, then onAfter, run on
 * the main thread.
 */
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public abstract class Callback<T> {

    /** Called on the calling thread just before the request is queued. */
    public void onBefore(Request request, int id) {
    }

    public void onAfter(int id) {
    }

    /** A response that is not 2xx goes to onError instead of parseNetworkResponse. */
    public boolean validateReponse(Response response, int id) {
        return response.isSuccessful();
    }

    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);
}
