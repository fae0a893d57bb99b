/*
 * Stores and reads app counters and a flag in the private "data" preferences file. Each accessor
 * opens that file from the Context it is given, so none of them needs init() first. Counters are
 * bumped by reading the current value, adding one and calling apply(), which writes to disk
 * asynchronously. The class also holds shared static strings and a type check for
 * VoiceLockFragment.
 */
package com.alvatec.applock.voicelock.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.fragment.app.Fragment;

import com.alvatec.applock.voicelock.view.VoiceLockFragment;

public class SharePrefUtils {
    private static SharedPreferences mSharePref;

    public static String subject = "";
    public static String email = "contact@mail.example";

    public static String email1 = "contact@mail.example";

    public static String privacy = "file:///android_asset/privacy_policy.html";

    public SharePrefUtils() {
    }

    public static void init(Context context) {
        // The default preferences are cached only on the first call, and later calls ignore the
        // Context they are given.
        if (mSharePref == null)
            mSharePref = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Stays false until forceRated() stores true under the same key.
     */
    public static boolean isRated(Context context) {
        return context.getSharedPreferences("data", Context.MODE_PRIVATE).getBoolean("rated", false);
    }

    public static int getCountOpenApp(Context application) {
        return application.getSharedPreferences("data", Context.MODE_PRIVATE).getInt("counts", 0);
    }

    /**
     * The count starts at 0 when the key is absent, so the first call stores 1.
     */
    public static void increaseCountOpenApp(Context application) {
        SharedPreferences sharedPreferences = application.getSharedPreferences("data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("counts", sharedPreferences.getInt("counts", 0) + 1);
        editor.apply();
    }

    public static void forceRated(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("data", Context.MODE_PRIVATE).edit();
        editor.putBoolean("rated", true);
        editor.apply();
    }

    public static boolean check(Fragment fragment) {
        // True for VoiceLockFragment or any subclass, and false for null because instanceof never
        // matches null.
        return fragment instanceof VoiceLockFragment;
    }

    public static int inter_tap_voice(Context application) {
        // Defaults to 1 when the key is absent, unlike "counts", which defaults to 0.
        return application.getSharedPreferences("data", Context.MODE_PRIVATE).getInt("inter_tap_voice", 1);
    }

    public static void inter_tap_voice2(Context application) {
        SharedPreferences sharedPreferences = application.getSharedPreferences("data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // With the key absent, 1 is read and 2 is stored, so after n calls the getter returns n +
        // 1.
        editor.putInt("inter_tap_voice", sharedPreferences.getInt("inter_tap_voice", 1) + 1);
        editor.apply();
    }

    public static int inter_tap_media(Context application) {
        // Follows the same default-of-1 rule as inter_tap_voice, but under its own key.
        return application.getSharedPreferences("data", Context.MODE_PRIVATE).getInt("inter_tap_media", 1);
    }

    public static void inter_tap_media2(Context application) {
        SharedPreferences sharedPreferences = application.getSharedPreferences("data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("inter_tap_media", sharedPreferences.getInt("inter_tap_media", 1) + 1);
        editor.apply();
    }

    public static int inter_tap_theme(Context application) {
        // Also defaults to 1, with a separate key, so the three tap counters never affect each
        // other.
        return application.getSharedPreferences("data", Context.MODE_PRIVATE).getInt("inter_tap_theme", 1);
    }

    public static void inter_tap_theme2(Context application) {
        SharedPreferences sharedPreferences = application.getSharedPreferences("data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("inter_tap_theme", sharedPreferences.getInt("inter_tap_theme", 1) + 1);
        editor.apply();
    }

}
