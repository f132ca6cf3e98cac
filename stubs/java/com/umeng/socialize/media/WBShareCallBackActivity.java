/*
 * Share stand-in for Umeng U-Share's Weibo callback activity (not served on Maven Central; the
 * share service is not rebuilt). There is never a Weibo result to hand on, so it just closes.
 */
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

public class WBShareCallBackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
