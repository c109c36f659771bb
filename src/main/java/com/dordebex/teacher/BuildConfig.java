package com.dordebex.teacher;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dordebex.teacher";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 124;
  public static final String VERSION_NAME = "1.0.24";
  public static final String OAK = "YOUR_OAK";
  public static final String UTSVersion = "36463332464335";
}
