package com.alvatec.applock.voicelock.model

import android.graphics.Color

/**
 * One key of the PIN keypad: its label and kind, and the look ThemeExt.setThemePinLock writes
 * before the keypad adapter binds it. x and y are the key's width and height in dp.
 */
data class DataModel(
    val number: String,
    val type: Int = TYPE_NUMBER,
    var margin: Int = 25,
    var backgroundPinButton: Int? = null,
    var typeFace: Int? = null,
    var colorNumber: Int = Color.WHITE,
    var sizeNumber: Int = 25,
    var colorDelete: Int = Color.WHITE,
    var x: Int = 53,
    var y: Int = 60
) {
    companion object {
        const val TYPE_NUMBER = 0
        const val TYPE_EMPTY = 1
        const val TYPE_DELETE = 2
    }
}
