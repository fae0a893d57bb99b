/*
 * Sets up the process on start and makes sure that every cold start begins at the splash screen.
 * onCreate first initialises analytics, the silent notification channel, the shared preferences
 * and AppsFlyer, and only then sets isStartApp. The lifecycle callback checks that flag against
 * the first activity the process creates. If that activity is not the splash, it starts the splash
 * and kills the process; otherwise it clears the flag. Code elsewhere must not read
 * sharedPrefManager before onCreate has run initSharedPrefManager.
 */
package com.alvatec.applock.voicelock

import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import com.amazic.ads.event.AppsflyerEvent
import com.amazic.ads.util.AdsApplication
import com.google.firebase.FirebaseApp
import com.alvatec.applock.voicelock.sharepreference.PreferenceHelper
import com.alvatec.applock.voicelock.utils.FirebaseAnalyticCustom
import com.alvatec.applock.voicelock.view.SplashVoiceLockActivity
import kotlin.system.exitProcess

class MyApplication : AdsApplication() {
    companion object {
        /**
         * Lateinit, so reading it before initSharedPrefManager runs throws
         * UninitializedPropertyAccessException; it lives in the companion so code with no
         * application reference can still reach it.
         */
        lateinit var sharedPrefManager: SharedPreferences
        /**
         * Notifications posted on API 26+ must use this id to land in the silent channel created
         * below.
         */
        const val CHANNEL_ID = "channel_voice_lock_screen"

    }

    /**
     * True only from the end of onCreate until the first onActivityCreated call, so only the
     * process's first activity is checked.
     */
    var isStartApp = false

    override fun onCreate() {
        super.onCreate()
        FirebaseAnalyticCustom.initFirebaseAnalytics(this)
        createChannelNotification()
        initSharedPrefManager()
        AppsflyerEvent.getInstance().init(this, getString(R.string.appsflyer), true)

        FirebaseApp.initializeApp(baseContext)
        isStartApp = true
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
                // A cold start into any activity other than the splash restarts through the splash.
                if (isStartApp && activity.javaClass.name != SplashVoiceLockActivity::class.java.name) {
                    activity.startActivity(Intent(activity, SplashVoiceLockActivity::class.java))
                    exitProcess(0)
                } else {
                    // Once the first activity passes the check, the flag stays false, so later
                    // non-splash activities are created normally.
                    isStartApp = false
                }
            }

            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(
                    activity: Activity, bundle: Bundle
            ) {
            }

            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    override fun buildDebug(): Boolean? {
        return false
    }

    override fun getAppTokenAdjust(): String? {
        return "YOUR_ADJUST_APP_TOKEN"
    }

    override fun getFacebookID(): String? {
        return ""
    }

    private fun initSharedPrefManager() {
        sharedPrefManager = PreferenceHelper.customPreference(this, "NAME_PRE_HELPER")
    }

    private fun createChannelNotification() {
        // Notification channels exist only from Android 8.0 (API 26), so older devices skip this
        // step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                    CHANNEL_ID, "Channel Voice Lock Screen", NotificationManager.IMPORTANCE_DEFAULT
            )
            // Passing null removes the channel's sound. Android keeps a channel's sound once it
            // has been created, so changing this line does not affect existing installs.
            channel.setSound(null, null)
            val mNotificationManager = getSystemService(NotificationManager::class.java)
            mNotificationManager.createNotificationChannel(channel)
        }
    }
}
