/*
 * Holds fixed string keys and one request code used across the app. Two are grouped in Constant,
 * and the rest are top-level so they can be imported directly. Code that reads these values must
 * match them exactly, so changing a literal breaks that match.
 */
package com.alvatec.applock.voicelock.utils

object Constant {
    const val TMP_APP = "TMP_APP"
    /**
     * Request code 1000; a result handler can only tell this request apart when its code is
     * compared against the same constant.
     */
    const val REQUEST_CODE_NEW_ACTIVITY = 1000
}

/**
 * These top-level constants are referenced without the Constant prefix; several come in
 * BUTTON_/CLICK_ pairs whose values differ.
 */
const val BUTTON_ID = "ButtonID"
const val SETTING_FRAGMENT = "SETTING_FRAGMENT"

const val BUTTON_SUBMIT = "button_submit"
const val BUTTON_MEDIA = "button_media"
const val CLICK_MEDIA = "click_button_media"
const val CLICK_SUBMIT = "click_submit"
const val FROM_HOME = "from_home"
const val WHERE_FROM = "where_from"

const val BUTTON_VOICE_LOCK = "button_voice_lock"
const val CLICK_VOICE_LOCK = "click_button_voice_lock"
const val FORWARD_VOICE_LOCK = "FORWARD_VOICE_LOCK"
const val BUTTON_PERMISSION_CONTINUE = "button_permission_continue"
const val CLICK_PERMISSION = "click_permission_continue"

const val BUTTON_PIN_LOCK = "button_pin_lock"
const val CLICK_PIN_LOCK = "click_button_pin_lock"
const val FORWARD_PIN_LOCK = "FORWARD_PIN_LOCK"

const val FORWARD_PATTERN_LOCK = "FORWARD_PATTERN_LOCK"
const val KEY_FRAGMENT = "KEY_FRAGMENT"
const val COUNT_OPEN_APP = "COUNT_OPEN_APP"
const val COUNT_WATCH_ADS = "COUNT_WATCH_ADS"

const val NAME_PRE_HELPER = "NAME_PRE_HELPER"
const val KEY_PIN = "KEY_PIN"
const val FIRST_OPEN_APP = "FIRST_OPEN_APP"
