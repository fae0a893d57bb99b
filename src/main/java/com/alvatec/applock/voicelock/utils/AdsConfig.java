/*
 * Five static, mutable string lists shared across the whole process. Each list starts empty, so
 * any reader sees no entries until something adds to it.
 */
package com.alvatec.applock.voicelock.utils;

import java.util.ArrayList;
import java.util.List;

public class AdsConfig {

    public static List<String> listIDNativeLang = new ArrayList<>();
    public static List<String> listIDNativePer = new ArrayList<>();
    public static List<String> listIDNativeIntro = new ArrayList<>();
    public static List<String> listIDCollapseBanner = new ArrayList<>();
    public static List<String> listIDOpenSplash = new ArrayList<>();

}
