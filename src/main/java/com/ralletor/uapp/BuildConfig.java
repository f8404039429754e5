package com.ralletor.uapp;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.ralletor.smartcut";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 141600;
  public static final String VERSION_NAME = "1.4.16";
}
