/*
 * Share stand-in for Umeng U-Share's WeChat callback activity (not served on Maven Central; the
 * share service is not rebuilt). There is never a WeChat share result to hand on, so it just
 * closes.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
