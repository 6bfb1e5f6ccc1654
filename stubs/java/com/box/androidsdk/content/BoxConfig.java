package com.box.androidsdk.content;

/** Stand-in for the Box SDK (not served; see stubs.LocalCloud): its static settings. */
public class BoxConfig {
    public static boolean IS_LOG_ENABLED;
    public static String CLIENT_ID;
    public static String CLIENT_SECRET;
}
