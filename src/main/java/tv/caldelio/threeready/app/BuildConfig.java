package tv.caldelio.threeready.app;

public final class BuildConfig {
  public static final String APPLICATION_ID = "ee.elisa.mobile";
  public static final String BUILD_TYPE = "release";
  public static final boolean DEBUG = false;
  public static final int VERSION_CODE = 20082000;
  public static final String VERSION_NAME = "2.8.2.0";
}
