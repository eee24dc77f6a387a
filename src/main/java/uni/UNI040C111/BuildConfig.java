package uni.UNI040C111;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "uni.UNI040C111";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 147;
  public static final String VERSION_NAME = "1.4.7";
  public static final String OAK = "YOUR_APP_KEY";
  public static final String UTSVersion = "30343043313131";
}
