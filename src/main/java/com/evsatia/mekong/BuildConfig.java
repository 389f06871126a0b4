package com.evsatia.mekong;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
