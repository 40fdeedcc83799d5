package com.galtalix.mtj64.jg;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
