package com.norrator.icam365;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.norrator.qmsy";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "full";
  public static final int VERSION_CODE = 36700;
  public static final String VERSION_NAME = "3.67.0";
  public static final String GIT_COMMIT_TIME = "${getGitCommitTime()}";
}
