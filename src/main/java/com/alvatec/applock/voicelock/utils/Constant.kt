package com.alvatec.applock.voicelock.utils

object Constant {
    /**
     * Other code matches on this string value, so changing it changes the key for every reader.
     */
    const val TMP_APP = "TMP_APP"
    const val REQUEST_CODE_NEW_ACTIVITY = 1000
}
