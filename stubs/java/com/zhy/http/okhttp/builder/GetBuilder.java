/*
 * Stand-in for OkHttpUtils' GetBuilder (com.zhy:okhttputils 2.6.x, not served on Maven
 * Central): a GET with the params appended to the url as a query string.
 */
package com.zhy.http.okhttp.builder;

import android.net.Uri;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.Map;

public class GetBuilder extends OkHttpRequestBuilder<GetBuilder> {

    @Override
    public RequestCall build() {
        String fullUrl = url;
        if (url != null && params != null && !params.isEmpty()) {
            Uri.Builder builder = Uri.parse(url).buildUpon();
            for (Map.Entry<String, String> param : params.entrySet()) {
                builder.appendQueryParameter(param.getKey(), param.getValue());
            }
            fullUrl = builder.build().toString();
        }
        return new RequestCall(newRequest(fullUrl).get().build());
    }
}
