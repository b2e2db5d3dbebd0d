/*
 * Declares string constants naming two permissions, one for a location service and one for push
 * messages.
 */
package com.norvevia.activity;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String BAIDU_LOCATION_SERVICE = "android.permission.BAIDU_LOCATION_SERVICE";
        public static final java.lang.String JPUSH_MESSAGE = "com.norvevia.activity.permission.JPUSH_MESSAGE";
    }
}
