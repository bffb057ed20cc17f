package kb.whitelabel.makemoji.com.whitelabeledkb;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.chymoji";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "chyna";
  public static final int VERSION_CODE = 3;
  public static final String VERSION_NAME = "1.0.001";
}
