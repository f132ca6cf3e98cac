/*
 * Stand-in for OkHttpUtils' RequestCall (com.zhy:okhttputils 2.6.x, not served on Maven
 * Central): holds one built okhttp3 request and runs it asynchronously.
 */
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import okhttp3.Request;

public class RequestCall {
    private final Request request;

    public RequestCall(Request request) {
        this.request = request;
    }

    /** The callbacks get id 0: no caller sets a request id. */
    public void execute(Callback callback) {
        callback.onBefore(request, 0);
        OkHttpUtils.execute(request, callback, 0);
    }
}
