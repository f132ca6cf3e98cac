/*
 * Stand-in for OkHttpUtils' PostFormBuilder (com.zhy:okhttputils 2.6.x, not served on Maven
 * Central): a POST whose params are sent as a url-encoded form body.
 */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.Map;

import okhttp3.FormBody;

public class PostFormBuilder extends OkHttpRequestBuilder<PostFormBuilder> {

    @Override
    public RequestCall build() {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                form.add(param.getKey(), param.getValue());
            }
        }
        return new RequestCall(newRequest(url).post(form.build()).build());
    }
}
