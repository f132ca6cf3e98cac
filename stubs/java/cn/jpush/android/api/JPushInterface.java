/*
 * Stand-in for the JPush Android SDK (not served on Maven Central; a push service, not rebuilt).
 * It takes the tags and the alias it is given; no push server is reached.
 */
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {

    public static void addTags(Context context, int sequence, Set<String> newTags) {
    }

    public static void setAlias(Context context, int sequence, String newAlias) {
    }
}
