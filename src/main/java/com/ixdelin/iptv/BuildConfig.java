package com.ixdelin.iptv;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
