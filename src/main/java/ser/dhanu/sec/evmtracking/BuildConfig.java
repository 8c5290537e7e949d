package ser.dhanu.sec.evmtracking;

public final class BuildConfig {
  // Fields from default config.
  public static final String APPLICATION_ID = "ser.dhanu.sec.evmtracking";
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = 2;
  public static final String VERSION_NAME = "2.0";
  // Fields from the variant or build type.
  public static final boolean DEBUG = Boolean.parseBoolean("true");
}
