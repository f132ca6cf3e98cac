package trip.lebian.com.frogtrip;

public final class BuildConfig {
  // Fields from build type: release
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "trip.lebian.com.frogtrip";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "anzhi";
  public static final int VERSION_CODE = 8;
  public static final String VERSION_NAME = "1.3.4";
}
