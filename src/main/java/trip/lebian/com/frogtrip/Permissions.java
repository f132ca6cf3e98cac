/*
 * Builds the JPush message permission name by appending a suffix to the application ID.
 */
package trip.lebian.com.frogtrip;

public final class Permissions {

    public static final class JPushPermissions { // Declare JPush custom permission.
        public static final String MESSAGE_PERMISSION = BuildConfig.APPLICATION_ID + ".permission.JPUSH_MESSAGE";
    }
}
