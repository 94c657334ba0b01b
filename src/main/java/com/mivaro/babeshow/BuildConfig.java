package com.mivaro.babeshow;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.mivaro.babeshow";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "android 应用市场腾讯应用宝";
  public static final int VERSION_CODE = 13;
  public static final String VERSION_NAME = "3.2";
  public static final boolean LOG_DEBUG = false;
}
