/*
 * Reads and writes app flags, strings and numbers in the private SharedPreferences file
 * "remote_fill", keyed by the string constants declared below, and can also read a value straight
 * from Firebase Remote Config. Every setter commits with apply, which updates the in-memory
 * preferences at once and writes to disk in the background, so a get right after a set sees the
 * new value. Readers fall back to defaults when a key is absent.
 */
package com.alvatec.applock.voicelock.remote_config;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class SharePrefRemote {
    public static String appopen_resume = "appopen_resume";
    public static String open_splash = "open_splash";

    public static String rewarded_theme = "rewarded_theme";

    public static String inter_splash = "inter_splash";
    public static String inter_security_question = "inter_security_question";
    public static String inter_intro = "inter_intro";
    public static String inter_alternative = "inter_alternative";
    public static String rate_aoa_inter_splash = "rate_aoa_inter_splash";

    public static String native_lang = "native_lang";
    public static String native_intro = "native_intro";
    public static String native_theme = "native_theme";
    public static String native_home = "native_home";
    public static String native_per = "native_per";
    public static String native_security_question = "native_security_question";
    public static String native_alternative = "native_alternative";
    public static String native_set_time_lock = "native_set_time_lock";

    public static String banner_all = "banner_all";

    public static String interstitial_from_start = "interstitial_from_start";

    public static String interval_between_interstitial = "interval_between_interstitial";


    public static boolean get_config(Context context, String name_config) {
        SharedPreferences config = context.getSharedPreferences("remote_fill", Context.MODE_PRIVATE);
        // Only the "style_screen" key defaults to false. Any other flag that was never stored
        // reads as true until something sets it to false.
        if (name_config.equals("style_screen")){
            return config.getBoolean(name_config, false);
        }else {
            return config.getBoolean(name_config, true);
        }

    }

    public static void set_config(Context context, String name_config, boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("remote_fill", Context.MODE_PRIVATE).edit();
        editor.putBoolean(name_config, value);
        editor.apply();
    }

    public static String get_config_string(Context context, String name_config) {
        SharedPreferences config = context.getSharedPreferences("remote_fill", Context.MODE_PRIVATE);
        // Returns an empty string when the key has never been stored.
        return config.getString(name_config, "");
    }

    public static void set_config_string(Context context, String name_config, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("remote_fill", Context.MODE_PRIVATE).edit();
        editor.putString(name_config, value);
        editor.apply();
    }

    public static void set_config_long(Context context, String name_config, Long value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("remote_fill", Context.MODE_PRIVATE).edit();
        // A null value throws NullPointerException when it is unboxed.
        editor.putLong(name_config, value);
        editor.apply();
    }

    public static Long get_config_long(Context context, String name_config) {
        SharedPreferences config = context.getSharedPreferences("remote_fill", Context.MODE_PRIVATE);
        // Scales the stored number by 1000, so storing 30 through set_config_long reads back as
        // 30000. A missing key yields 0.
        return config.getLong(name_config, 0) * 1000;
    }
    public static Long getRemoteConfigLong(String key) {
        // Reads the value from the default FirebaseRemoteConfig instance, not from "remote_fill",
        // so it reflects whatever that instance currently holds.
        return FirebaseRemoteConfig.getInstance().getLong(key);
    }
}
