package org.ixbevia.phoneUtility;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
