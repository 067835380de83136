package com.raltedex.share.gegevip;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
