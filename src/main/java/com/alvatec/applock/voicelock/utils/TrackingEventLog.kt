/*
 * Holds the fixed names of analytics events as compile-time string constants, grouped by screen:
 * splash, onboarding, language, permission, home, themes, app lock, settings, rating and security
 * question. It also covers the pattern, PIN, voice, time and alter lock flows. Each constant's
 * value is identical to its name. Callers reach it as TrackingEventLog.name through the companion
 * object. Nothing here records or sends anything.
 */
package com.alvatec.applock.voicelock.utils

class TrackingEventLog {
    /**
     * const val in a companion object makes each value a compile-time constant, so it can be used
     * in annotations and when branches as well as at run time.
     */
    companion object {
        //splash
        const val splash_open = "splash_open"

        //Onboarding
        const val Onboarding1_view = "Onboarding1_view"
        /**
         * Onboarding view names start with an upper-case letter while the click names are
         * lower-case. The values keep that casing exactly, so any matching by name must too.
         */
        const val onboarding1_next_click = "onboarding1_next_click"
        const val Onboarding2_view = "Onboarding2_view"
        const val onboarding2_next_click = "onboarding2_next_click"
        const val Onboarding3_view = "Onboarding3_view"
        const val onboarding3_next_click = "onboarding3_next_click"

        //language
        const val language_fo_open = "language_fo_open"
        const val language_fo_save_click = "language_fo_save_click"

        //permission
        const val permission_view = "permission_view"
        const val permission_allow_click = "permission_allow_click"

        //home
        const val home_view = "home_view"
        const val home_app_lock_click = "home_app_lock_click"
        const val home_setting_click = "home_setting_click"
        const val home_app_lock_on = "home_app_lock_on"
        const val home_themes_click = "home_themes_click"
        const val home_language_click = "home_language_click"
        const val home_lock_screen_on = "home_lock_screen_on"
        const val home_voice_lock_click = "home_voice_lock_click"
        const val home_current_time_click = "home_current_time_click"
        const val home_pin_lock_click = "home_pin_lock_click"
        const val home_pattern_lock_click = "home_pattern_lock_click"


        //theme page
        const val theme_view = "theme_view"
        const val theme_apply_click = "theme_apply_click"
        const val theme_choose_click = "theme_choose_click"

        //app lock
        const val app_lock_all_apps_view = "app_lock_all_apps_view"
        const val app_lock_all_apps_lock = "app_lock_all_apps_lock"
        const val app_lock_locked_view = "app_lock_locked_view"
        const val app_lock_locked_unlock = "app_lock_locked_unlock"

        //setting
        const val setting_view = "setting_view"
        const val setting_policy_click = "setting_policy_click"
        const val setting_language_click = "setting_language_click"
        const val setting_share_click = "setting_share_click"

        //rating
        const val rate_show = "rate_show"
        const val rate_not_now = "rate_not_now"
        const val rate_submit = "rate_submit"

        //security
        const val secu_question_view = "secu_question_view"
        const val secu_question_submit_click = "secu_question_submit_click"

        //pattern lock
        const val pattern_lock_view = "pattern_lock_view"
        /**
         * Each lock type pairs a base event with a _success event, once for changing and once for
         * setting. This lets a started change or set be compared against its completion.
         */
        const val pattern_lock_change = "pattern_lock_change"
        const val pattern_lock_change_success = "pattern_lock_change_success"
        const val pattern_lock_set = "pattern_lock_set"
        const val pattern_lock_set_success = "pattern_lock_set_success"

        //pin lock
        const val pin_code_view = "pin_code_view"
        const val pin_code_change = "pin_code_change"
        const val pin_code_change_success = "pin_code_change_success"
        const val pin_code_set = "pin_code_set"
        const val pin_code_set_success = "pin_code_set_success"

        //voice lock
        const val voice_lock_view = "voice_lock_view"
        const val voice_lock_change = "voice_lock_change"
        const val voice_lock_change_success = "voice_lock_change_success"
        /**
         * Voice lock uses record and record_success in place of the set pair used by pattern and
         * PIN, and adds an ok click.
         */
        const val voice_lock_record = "voice_lock_record"
        const val voice_lock_record_success = "voice_lock_record_success"
        const val voice_lock_ok_click = "voice_lock_ok_click"

        //time lock
        const val time_lock_view = "time_lock_view"
        const val time_lock_ok_click = "time_lock_ok_click"

        //alter lock
        const val alte_lock_view = "alte_lock_view"
        /**
         * These values begin with alte_, as written, so they do not share the prefix of their
         * group heading.
         */
        const val alte_lock_current_choose = "alte_lock_current_choose"
        const val alte_lock_pattern_choose = "alte_lock_pattern_choose"
        const val alte_lock_pin_choose = "alte_lock_pin_choose"
    }
}
