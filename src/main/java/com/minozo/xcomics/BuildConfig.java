package com.minozo.xcomics;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.minozo.xcomics";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "adults";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0.0a";
  public static final String HOME_URL = "http://www.comicsite.example";
}
