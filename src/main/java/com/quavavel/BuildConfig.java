package com.quavavel;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
