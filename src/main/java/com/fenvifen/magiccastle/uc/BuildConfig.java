package com.fenvifen.magiccastle.uc;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
