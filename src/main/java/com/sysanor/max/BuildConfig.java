package com.sysanor.max;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
