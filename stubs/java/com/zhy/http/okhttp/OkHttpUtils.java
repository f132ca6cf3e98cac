/*
 * Stand-in for OkHttpUtils (com.zhy:okhttputils 2.6.x), which is not served on Maven Central:
 * a thin layer over okhttp3 with the members the app calls. Calls run on okhttp's dispatcher,
 * the callback's parseNetworkResponse runs on that worker thread, and onResponse/onError then
 * onAfter are delivered on the Android main thread, as in the library.
 */
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpUtils {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final OkHttpUtils INSTANCE = new OkHttpUtils();
    // Calls started by execute whose onAfter has not run yet on the main thread.
    private static final AtomicInteger IN_FLIGHT = new AtomicInteger();
    private static Handler mainHandler;

    public static OkHttpUtils getInstance() {
        return INSTANCE;
    }

    /** Cancels the queued and running calls whose request carries this tag. */
    public void cancelTag(Object tag) {
        List<Call> calls = new ArrayList<>(CLIENT.dispatcher().queuedCalls());
        calls.addAll(CLIENT.dispatcher().runningCalls());
        for (Call call : calls) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    /**
     * Number of calls not yet finished and delivered (onAfter done). Tests wait for 0 while
     * idling the main looper.
     */
    public static int inFlightCalls() {
        return IN_FLIGHT.get();
    }

    public static void execute(Request request, final Callback callback, final int id) {
        IN_FLIGHT.incrementAndGet();
        CLIENT.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendFailResult(call, e, callback, id);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!callback.validateReponse(response, id)) {
                        sendFailResult(call, new IOException("request failed , reponse's code is : "
                                + response.code()), callback, id);
                        return;
                    }
                    Object o = callback.parseNetworkResponse(response, id);
                    sendSuccessResult(o, callback, id);
                } catch (Exception e) {
                    sendFailResult(call, e, callback, id);
                } finally {
                    if (response.body() != null) {
                        response.body().close();
                    }
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static void sendSuccessResult(final Object o, final Callback callback, final int id) {
        deliver(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(o, id);
                callback.onAfter(id);
            }
        });
    }

    private static void sendFailResult(final Call call, final Exception e, final Callback callback, final int id) {
        deliver(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e, id);
                callback.onAfter(id);
            }
        });
    }

    private static synchronized void deliver(final Runnable r) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    r.run();
                } finally {
                    IN_FLIGHT.decrementAndGet();
                }
            }
        });
    }
}
