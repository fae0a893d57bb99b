/*
 * Two static, mutable flags shared process-wide, starting as false and true.
 */
package com.alvatec.applock.voicelock.utils;

public class CommonAds {
    public static boolean checkResume = false;
    public static boolean inter_tap_media = true;

}
