/*
 * Stand-in for the Baidu Map SDK (native, not served on Maven Central): SDK start-up. The real call loads
 * the native engine and checks the key; here it only records the application context.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private static Context applicationContext;

    public static void initialize(Context context) {
        applicationContext = context.getApplicationContext();
    }
}
