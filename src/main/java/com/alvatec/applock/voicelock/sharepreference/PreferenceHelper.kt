/*
 * Stores each app setting under its own fixed key and exposes it as a typed getter and setter
 * pair, so callers never handle key strings. A caller first opens a file with customPreference and
 * then passes that instance to every accessor. The caller picks the file, so the same key written
 * to two different files holds two separate values. All writes go through the private edit helper.
 * Getters that find no stored value return a fixed default: true for the first-run flags, false
 * for the setup, service and dialog flags, -1 or 0 for the numbers, null for most strings and ""
 * for the pattern.
 */
package com.alvatec.applock.voicelock.sharepreference

import android.content.Context
import android.content.SharedPreferences

/**
 * Typed access to the app's small preference files. Each member takes the SharedPreferences
 * opened with customPreference under the file name its callers use.
 */
object PreferenceHelper {

    /**
     * These strings are the key names inside the XML file. Renaming one makes values saved under
     * the old name unreadable, so readers silently fall back to their defaults.
     */
    private const val THEME_CODE = "theme_code"
    private const val THEME_PIN_BUTTON = "theme_pin_button"
    private const val CODE_LANGUAGE = "code_language"
    private const val FIRST_SET_LANGUAGE = "first_set_language"
    private const val FIRST_OPEN_APP = "first_open_app"
    private const val FIRST_ONBOARD = "first_onboard"
    private const val INPUT_PIN_LOCK = "input_pin_lock"
    private const val SETUP_PIN_LOCK = "setup_pin_lock"
    private const val PATTERN_PASSWORD = "pattern_password"
    private const val SETUP_PATTERN_LOCK = "setup_pattern_lock"
    private const val SET_TIMER_PIN = "set_timer_pin"
    private const val INPUT = "input"
    private const val SETUP_VOICE_LOCK = "setup_voice_lock"
    private const val ON_SERVICE = "on_service"
    private const val ON_SERVICE_LOCK_APP = "on_service_lock_app"
    private const val ANSWER = "answer"
    private const val POSITION_ANSWER = "position_answer"
    private const val RATE = "rate"
    private const val SHOW_DIALOG_SUCCESS = "show_dialog_success"

    /**
     * MODE_PRIVATE keeps the file to this app. Within one process Android returns the same
     * SharedPreferences instance for the same name, so a write made through one caller is seen by
     * every other caller.
     */
    fun customPreference(context: Context, name: String): SharedPreferences =
        context.getSharedPreferences(name, Context.MODE_PRIVATE)

    /**
     * Inside this object, the no-argument edit() resolves to the SharedPreferences member, not to
     * this helper. apply() updates the in-memory values at once and writes to disk in the
     * background, so a getter called right after a setter already sees the new value.
     */
    private fun SharedPreferences.edit(block: SharedPreferences.Editor.() -> Unit) {
        val editor = edit()
        editor.block()
        editor.apply()
    }

    // -1 is the default look (or the user's own picture); 0..13 are the themes of the list.
    fun getThemeCode(prefs: SharedPreferences): Int = prefs.getInt(THEME_CODE, -1)
    /**
     * The code is stored as given, with no check against -1..13; readers decide what any other
     * value means.
     */
    fun setThemeCode(prefs: SharedPreferences, code: Int) = prefs.edit { putInt(THEME_CODE, code) }
    fun setThemePinButton(prefs: SharedPreferences, code: Int) = prefs.edit { putInt(THEME_PIN_BUTTON, code) }

    /**
     * A null result means no language has been chosen, and Util.setUpLanguage then keeps the
     * default configuration. Passing null to setCodeLanguage removes the key, because putString
     * with null acts as remove.
     */
    fun getCodeLanguage(prefs: SharedPreferences): String? = prefs.getString(CODE_LANGUAGE, null)
    fun setCodeLanguage(prefs: SharedPreferences, code: String?) = prefs.edit { putString(CODE_LANGUAGE, code) }

    /**
     * These first-run flags read true until something writes false.
     */
    fun getFirstSetLanguage(prefs: SharedPreferences): Boolean = prefs.getBoolean(FIRST_SET_LANGUAGE, true)
    fun setFirstSetLanguage(prefs: SharedPreferences, first: Boolean) = prefs.edit { putBoolean(FIRST_SET_LANGUAGE, first) }

    fun getFirstOpenApp(prefs: SharedPreferences): Boolean = prefs.getBoolean(FIRST_OPEN_APP, true)
    fun setFirstOpenApp(prefs: SharedPreferences, first: Boolean) = prefs.edit { putBoolean(FIRST_OPEN_APP, first) }
    fun setFistOnboard(prefs: SharedPreferences, first: Boolean) = prefs.edit { putBoolean(FIRST_ONBOARD, first) }

    /**
     * The PIN text and its setup flag are separate keys written by separate calls. getInputPinLock
     * stays null until a PIN is saved.
     */
    fun getInputPinLock(prefs: SharedPreferences): String? = prefs.getString(INPUT_PIN_LOCK, null)
    fun setInputPinLock(prefs: SharedPreferences, pin: String) = prefs.edit { putString(INPUT_PIN_LOCK, pin) }
    fun isSetupPinLock(prefs: SharedPreferences): Boolean = prefs.getBoolean(SETUP_PIN_LOCK, false)
    fun setSetupPinLock(prefs: SharedPreferences, setup: Boolean) = prefs.edit { putBoolean(SETUP_PIN_LOCK, setup) }

    // Dot ids 0..8 joined without separator, e.g. "048".
    fun getPatternPassword(prefs: SharedPreferences): String = prefs.getString(PATTERN_PASSWORD, "") ?: ""
    fun setPatternPassword(prefs: SharedPreferences, pattern: String) = prefs.edit { putString(PATTERN_PASSWORD, pattern) }
    fun isSetupPatternLock(prefs: SharedPreferences): Boolean = prefs.getBoolean(SETUP_PATTERN_LOCK, false)
    fun setSetupPatternLock(prefs: SharedPreferences, setup: Boolean) = prefs.edit { putBoolean(SETUP_PATTERN_LOCK, setup) }

    /**
     * The timer-PIN flag reads false until it is set.
     */
    fun isSetTimerPin(prefs: SharedPreferences): Boolean = prefs.getBoolean(SET_TIMER_PIN, false)
    fun setSetTimerPin(prefs: SharedPreferences, on: Boolean) = prefs.edit { putBoolean(SET_TIMER_PIN, on) }

    /**
     * getInput returns null until some text has been stored.
     */
    fun getInput(prefs: SharedPreferences): String? = prefs.getString(INPUT, null)
    fun setInput(prefs: SharedPreferences, text: String) = prefs.edit { putString(INPUT, text) }
    fun isSetupVoiceLock(prefs: SharedPreferences): Boolean = prefs.getBoolean(SETUP_VOICE_LOCK, false)
    fun setSetupVoiceLock(prefs: SharedPreferences, setup: Boolean) = prefs.edit { putBoolean(SETUP_VOICE_LOCK, setup) }

    /**
     * The two service flags are independent keys, and each defaults to false.
     */
    fun getOnService(prefs: SharedPreferences): Boolean = prefs.getBoolean(ON_SERVICE, false)
    fun setOnService(prefs: SharedPreferences, on: Boolean) = prefs.edit { putBoolean(ON_SERVICE, on) }
    fun getOnServiceLockApp(prefs: SharedPreferences): Boolean = prefs.getBoolean(ON_SERVICE_LOCK_APP, false)
    fun setOnServiceLockApp(prefs: SharedPreferences, on: Boolean) = prefs.edit { putBoolean(ON_SERVICE_LOCK_APP, on) }

    fun getAnswer(prefs: SharedPreferences): String? = prefs.getString(ANSWER, null)
    fun setAnswer(prefs: SharedPreferences, answer: String) = prefs.edit { putString(ANSWER, answer) }
    /**
     * A missing key gives index 0, so the first answer position is chosen when nothing has been
     * stored.
     */
    fun getPositionAnswer(prefs: SharedPreferences): Int = prefs.getInt(POSITION_ANSWER, 0)
    fun setPositionAnswer(prefs: SharedPreferences, index: Int) = prefs.edit { putInt(POSITION_ANSWER, index) }

    /**
     * Both flags read false until they are first written.
     */
    fun isRate(prefs: SharedPreferences): Boolean = prefs.getBoolean(RATE, false)
    fun setRate(prefs: SharedPreferences, rated: Boolean) = prefs.edit { putBoolean(RATE, rated) }
    fun isShowDialogSuccess(prefs: SharedPreferences): Boolean = prefs.getBoolean(SHOW_DIALOG_SUCCESS, false)
    fun setShowDialogSuccess(prefs: SharedPreferences, shown: Boolean) = prefs.edit { putBoolean(SHOW_DIALOG_SUCCESS, shown) }
}
