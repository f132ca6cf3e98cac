/*
 * Stand-in for the JPush Android SDK (not served on Maven Central; a push service, not rebuilt).
 * It keeps the tags and the alias it is given, so the app's tag requests can be checked; no push
 * server is reached.
 */
package cn.jpush.android.api;

import android.content.Context;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {
    private static final Set<String> tags = new LinkedHashSet<>();
    private static String alias;

    public static synchronized void addTags(Context context, int sequence, Set<String> newTags) {
        if (newTags != null) {
            tags.addAll(newTags);
        }
    }

    public static synchronized void setAlias(Context context, int sequence, String newAlias) {
        alias = newAlias;
    }

    /** Tags added so far (stand-in only). */
    public static synchronized Set<String> getRecordedTags() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(tags));
    }

    /** Forgets the recorded tags and alias, as on a fresh installation (stand-in only). */
    public static synchronized void reset() {
        tags.clear();
        alias = null;
    }

    /** Alias set last (stand-in only). */
    public static synchronized String getRecordedAlias() {
        return alias;
    }
}
