/*
 * Keeps a single FirebaseAnalytics instance and sends named events through it.
 * initFirebaseAnalytics must run first; until then both log methods do nothing because of the
 * null-safe call. logEvent sends no parameters when param is empty, while logEventButton always
 * attaches the button under the BUTTON_ID key.
 */
package com.alvatec.applock.voicelock.utils

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

/** Logs the app's events (names in TrackingEventLog) to Firebase Analytics. */
object FirebaseAnalyticCustom {

    private var firebaseAnalytics: FirebaseAnalytics? = null

    fun initFirebaseAnalytics(context: Context) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context)
    }

    fun logEvent(event: String, param: String) {
        firebaseAnalytics?.logEvent(event, if (param.isEmpty()) null else Bundle().apply { putString("param", param) })
    }

    fun logEventButton(event: String, button: String) {
        firebaseAnalytics?.logEvent(event, Bundle().apply { putString(BUTTON_ID, button) })
    }
}
