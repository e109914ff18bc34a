package com.dorlavia.streamnation;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.dorlavia.streamnation";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 82;
    public static final String VERSION_NAME = "1.5.5.5";
    public static final boolean PRODUCTION_MODE = true;
    public static final String AUTHORITY = "com.dorlavia.streamnation.androidtv";
    public static final String BACKGROUND_URI_PREFIX =
            "content://com.dorlavia.streamnation.androidtv.recommendation/";
}
