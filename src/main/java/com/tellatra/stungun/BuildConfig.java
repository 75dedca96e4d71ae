package com.tellatra.stungun;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
