/*
 * Shows the splash screen and decides how the app starts. With a network connection it asks for ad
 * consent, then initialises the ad libraries and fetches remote config. The config values are
 * stored in shared preferences and are read back to drive the ad settings and the splash ad
 * choice. Without a network connection, or without consent, it waits 3 seconds instead. Every path
 * that reaches startNextAct opens LanguageActivity and finishes this screen. showAdsSplash stores
 * adsSplash, and onResume reuses it to run the splash check again with the same two callbacks.
 */
package com.alvatec.applock.voicelock.view

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.amazic.ads.callback.AdCallback
import com.amazic.ads.callback.ApiCallBack
import com.amazic.ads.callback.InterCallback
import com.amazic.ads.service.AdmobApi
import com.amazic.ads.util.Admob
import com.amazic.ads.util.AdsConsentManager
import com.amazic.ads.util.AdsSplash
import com.amazic.ads.util.AppOpenManager
import com.google.firebase.analytics.FirebaseAnalytics
import com.alvatec.applock.voicelock.R
import com.alvatec.applock.voicelock.remote_config.Common
import com.alvatec.applock.voicelock.remote_config.SharePrefRemote.appopen_resume
import com.alvatec.applock.voicelock.remote_config.SharePrefRemote.banner_all
import com.alvatec.applock.voicelock.remote_config.SharePrefRemote.get_config
import com.alvatec.applock.voicelock.remote_config.SharePrefRemote.get_config_long
import com.alvatec.applock.voicelock.remote_config.SharePrefRemote.get_config_string
import com.alvatec.applock.voicelock.remote_config.SharePrefRemote.inter_alternative
import com.alvatec.applock.voicelock.remote_config.SharePrefRemote.inter_intro
import com.alvatec.applock.voicelock.remote_config.SharePrefRemote.inter_security_question
import com.alvatec.applock.voicelock.remote_config.SharePrefRemote.inter_splash
import com.alvatec.applock.voicelock.remote_config.SharePrefRemote.interstitial_from_start
import com.alvatec.applock.voicelock.remote_config.SharePrefRemote.interval_between_interstitial
import com.alvatec.applock.voicelock.remote_config.SharePrefRemote.native_alternative
import com.alvatec.applock.voicelock.remote_config.SharePrefRemote.native_home
import com.alvatec.applock.voicelock.remote_config.SharePrefRemote.native_intro
import com.alvatec.applock.voicelock.remote_config.SharePrefRemote.native_lang
import com.alvatec.applock.voicelock.remote_config.SharePrefRemote.native_per
import com.alvatec.applock.voicelock.remote_config.SharePrefRemote.native_security_question
import com.alvatec.applock.voicelock.remote_config.SharePrefRemote.native_set_time_lock
import com.alvatec.applock.voicelock.remote_config.SharePrefRemote.native_theme
import com.alvatec.applock.voicelock.remote_config.SharePrefRemote.open_splash
import com.alvatec.applock.voicelock.remote_config.SharePrefRemote.rate_aoa_inter_splash
import com.alvatec.applock.voicelock.remote_config.SharePrefRemote.rewarded_theme
import com.alvatec.applock.voicelock.remote_config.SharePrefRemote.set_config
import com.alvatec.applock.voicelock.remote_config.SharePrefRemote.set_config_long
import com.alvatec.applock.voicelock.remote_config.SharePrefRemote.set_config_string
import com.alvatec.applock.voicelock.utils.AdsUtils
import com.alvatec.applock.voicelock.utils.ConstantsCheckNetwork
import com.alvatec.applock.voicelock.utils.FirebaseAnalyticCustom

class SplashVoiceLockActivity : AppCompatActivity() {

    private var adsSplash: AdsSplash? = null
    private var firebaseAnalytics: FirebaseAnalytics? = null
    /**
     * Both callbacks send onNextAction to startNextAct, so the app moves on from either kind of
     * splash ad.
     */
    private var adCallback: AdCallback? = object : AdCallback() {
        override fun onNextAction() {
            super.onNextAction()
            startNextAct()
        }
    }

    private var mInterCallback: InterCallback? = object : InterCallback() {
        override fun onNextAction() {
            super.onNextAction()
            startNextAct()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Hides the navigation bar, and immersive-sticky mode brings it back only briefly after a
        // swipe.
        val newUiOptions =
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        window.decorView.systemUiVisibility = newUiOptions
        setContentView(R.layout.activity_splash_screen)
        FirebaseAnalyticCustom.logEvent("splash_open", "")

        // A launcher MAIN intent that lands on an activity that isn't the task root means the
        // app's task already exists. Finishing here brings that task forward, and returning early
        // keeps a second ad and consent flow from starting.
        if (!isTaskRoot && intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intent.action != null && intent.action.equals(
                Intent.ACTION_MAIN, ignoreCase = false
            )
        ) {
            finish()
            return
        }
        // Records when the app was opened, before any consent or ad work begins.
        AdsUtils.openAppTime = System.currentTimeMillis()
        if (ConstantsCheckNetwork.haveNetworkConnection(this)) {
            setUpUmp()
        } else {
            // Offline path: the 3000 ms delay keeps the splash visible, then the app moves on with
            // no ads set up.
            Handler().postDelayed({
                startNextAct()
            }, 3000)
        }
    }


    private fun setUpUmp() {
        val ump = AdsConsentManager(this)
        ump.requestUMP { canShowAds ->
            if (canShowAds) {
                // Admob and AppOpenManager are prepared only after consent allows ads.
                // AppOpenManager is initialised with the appopen_resume ad unit string.
                AppOpenManager.getInstance().disableAppResumeWithActivity(SplashVoiceLockActivity::class.java)
                Admob.getInstance().initAdmod(baseContext)
                AppOpenManager.getInstance().init(application, getString(R.string.appopen_resume))
                // Remote values are copied into storage and applied when the task succeeds, also
                // when its result is false (nothing new was activated, so the active values are
                // the ones stored before). Otherwise the values already in storage are used as
                // they are.
                Common.initRemoteConfig { task ->
                    if (task.isSuccessful) {
                        // Fetch and activate success
                        // Process the retrieved configuration values
                        Log.d("CHECK_REMOTE_CONFIG","Get Remote Config Success")
                        setupConfigRemote()
                    } else {
                        // Fetch and activate failed
                        Log.d("CHECK_REMOTE_CONFIG","Get Remote Config Fail")
                        handleOpenApp()
                    }
                    // In the copy branch, setupConfigRemote has already run synchronously by this
                    // point, so the interval is the freshly stored one. In the other branch it
                    // is whatever value was stored before.
                    val interval = get_config_long(this, interval_between_interstitial)
                    // Passes the stored interval_between_interstitial value to Admob, read back
                    // from preferences rather than from the remote values.
                    Admob.getInstance().setTimeInterval(interval)
                    // These logs read back the stored values. rewarded_theme is not among them and
                    // is logged inside setupConfigRemote instead.
                    Log.d("CHECK_REMOTE_CONFIG", "appopen_resume: ${get_config(this, appopen_resume)}")
                    Log.d("CHECK_REMOTE_CONFIG", "banner_all: ${get_config(this, banner_all)}")
                    Log.d("CHECK_REMOTE_CONFIG", "inter_alternative: ${get_config(this, inter_alternative)}")
                    Log.d("CHECK_REMOTE_CONFIG", "inter_intro: ${get_config(this, inter_intro)}")
                    Log.d("CHECK_REMOTE_CONFIG", "inter_security_question: ${get_config(this, inter_security_question)}")
                    Log.d("CHECK_REMOTE_CONFIG", "inter_splash: ${get_config(this, inter_splash)}")
                    Log.d("CHECK_REMOTE_CONFIG", "interstitial_from_start: ${get_config_long(this, interstitial_from_start)}")
                    Log.d("CHECK_REMOTE_CONFIG", "interval_between_interstitial: ${get_config_long(this, interval_between_interstitial)}")
                    Log.d("CHECK_REMOTE_CONFIG", "native_alternative: ${get_config(this, native_alternative)}")
                    Log.d("CHECK_REMOTE_CONFIG", "native_home: ${get_config(this, native_home)}")
                    Log.d("CHECK_REMOTE_CONFIG", "native_intro: ${get_config(this, native_intro)}")
                    Log.d("CHECK_REMOTE_CONFIG", "native_lang: ${get_config(this, native_lang)}")
                    Log.d("CHECK_REMOTE_CONFIG", "native_per: ${get_config(this, native_per)}")
                    Log.d("CHECK_REMOTE_CONFIG", "native_security_question: ${get_config(this, native_security_question)}")
                    Log.d("CHECK_REMOTE_CONFIG", "native_set_time_lock: ${get_config(this, native_set_time_lock)}")
                    Log.d("CHECK_REMOTE_CONFIG", "native_theme: ${get_config(this, native_theme)}")
                    Log.d("CHECK_REMOTE_CONFIG", "open_splash: ${get_config(this, open_splash)}")
                    Log.d("CHECK_REMOTE_CONFIG", "rate_aoa_inter_splash: ${get_config_string(this, rate_aoa_inter_splash)}")
                }
            } else {
                // When consent does not allow ads, nothing is initialised and the app moves on
                // after the same 3000 ms delay.
                Handler().postDelayed({
                    this.startNextAct()
                }, 3000)
            }
        }
    }

    /**
     * Copies each remote key into preferences with the setter that matches its type: booleans for
     * the ad switches, longs for interstitial_from_start and interval_between_interstitial, and a
     * string for rate_aoa_inter_splash. The app-resume and first-interstitial settings are then
     * applied from the stored values, and the ad API startup follows.
     */
    private fun setupConfigRemote() {
        set_config(
            this,
            appopen_resume,
            Common.getRemoteConfigBoolean(appopen_resume)
        )
        set_config(
            this,
            banner_all,
            Common.getRemoteConfigBoolean(banner_all)
        )
        set_config(
            this,
            inter_alternative,
            Common.getRemoteConfigBoolean(inter_alternative)
        )
        set_config(
            this,
            inter_intro,
            Common.getRemoteConfigBoolean(inter_intro)
        )
        set_config(
            this,
            inter_security_question,
            Common.getRemoteConfigBoolean(inter_security_question)
        )
        set_config(
            this,
            inter_splash,
            Common.getRemoteConfigBoolean(inter_splash)
        )
        set_config_long(
            this,
            interstitial_from_start,
            Common.getRemoteConfigLong(interstitial_from_start)
        )
        set_config_long(
            this,
            interval_between_interstitial,
            Common.getRemoteConfigLong(interval_between_interstitial)
        )
        set_config(
            this,
            native_alternative,
            Common.getRemoteConfigBoolean(native_alternative)
        )
        set_config(
            this,
            native_home,
            Common.getRemoteConfigBoolean(native_home)
        )
        set_config(
            this,
            native_intro,
            Common.getRemoteConfigBoolean(native_intro)
        )

        set_config(
            this,
            native_lang,
            Common.getRemoteConfigBoolean(native_lang)
        )

        set_config(
            this,
            native_per,
            Common.getRemoteConfigBoolean(native_per)
        )

        set_config(
            this,
            native_security_question,
            Common.getRemoteConfigBoolean(native_security_question)
        )

        set_config(
            this,
            native_set_time_lock,
            Common.getRemoteConfigBoolean(native_set_time_lock)
        )

        set_config(
            this,
            native_theme,
            Common.getRemoteConfigBoolean(native_theme)
        )

        set_config(
            this,
            open_splash,
            Common.getRemoteConfigBoolean(open_splash)
        )

        set_config_string(
            this,
            rate_aoa_inter_splash,
            Common.getRemoteConfigString(rate_aoa_inter_splash)
        )

        set_config(
            this,
            rewarded_theme,
            Common.getRemoteConfigBoolean(rewarded_theme)
        )
        Log.d("zzzzz", "ConfigReward: ${Common.getRemoteConfigBoolean(rewarded_theme)}")
        // Reads the value just stored, so app-resume ads are switched on or off to match the
        // latest remote value.
        if (!get_config(this, appopen_resume)) {
            AppOpenManager.getInstance().disableAppResume()
        } else {
            AppOpenManager.getInstance().enableAppResume()
        }
        val timeInterstitial = get_config_long(this, interstitial_from_start)
        // A negative value leaves DURATION_TO_FIRST_INTER_AD at whatever it held. For example, -1
        // keeps the old value, while 0 or 30000 replaces it.
        if (timeInterstitial >=0) {
            AdsUtils.DURATION_TO_FIRST_INTER_AD = timeInterstitial
        }
        handleOpenApp()
    }

    /**
     * The splash ad is shown only from onReady, after AdmobApi has initialised with the app_id
     * string resource. Both the success and failure branches of the config fetch reach this point.
     */
    private fun handleOpenApp() {
        AdmobApi.getInstance()
            .init(this, "https://203.0.113.10", getString(R.string.app_id), object : ApiCallBack() {
                override fun onReady() {
                    super.onReady()
                    showAdsSplash()
                }
            })
    }

    private fun showAdsSplash() {
        try {
            // An empty stored value is replaced by "30_70" before it is given to AdsSplash.init.
            var rateAoaInterSplash = get_config_string(this, rate_aoa_inter_splash)
            Log.d("AdmobLog", "rateAoaInterSplash: $rateAoaInterSplash")
            if (rateAoaInterSplash.isEmpty()) {
                rateAoaInterSplash = "30_70"
            }
            val isShowOpenSplash: Boolean = get_config(this, open_splash)
            val isShowInterSplash: Boolean = get_config(this, inter_splash)
            // The argument order is inter flag, open flag, then the rate string, so swapping the
            // two booleans would switch which ad type each setting controls.
            adsSplash = AdsSplash.init(isShowInterSplash, isShowOpenSplash, rateAoaInterSplash)
            adsSplash?.let {
                it.showAdsSplashApi(
                    this@SplashVoiceLockActivity,
                    adCallback,
                    mInterCallback
                )
            }
            Log.d("AdmobLog", "isShowOpenSplash: $isShowOpenSplash")
            Log.d("AdmobLog", "isShowInterSplash: $isShowInterSplash")
            Log.d("AdmobLog", "rateAoaInterSplash: $rateAoaInterSplash")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Finishing the splash after starting LanguageActivity means Back from there cannot return to
     * it.
     */
    private fun startNextAct() {
        startActivity(Intent(this, LanguageActivity::class.java))
        finish()
    }

    override fun onResume() {
        super.onResume()
        // Repeats the app-resume exclusion for this class each time the activity resumes, not only
        // at consent time.
        AppOpenManager.getInstance().disableAppResumeWithActivity(javaClass)
        // adsSplash is non-null only after showAdsSplash has run. Before that, resuming does no ad
        // work, and afterwards the splash check is rerun with the same callbacks so it can still
        // lead to startNextAct.
        if (adsSplash != null) {
            adsSplash?.let {
                it.onCheckShowSplashWhenFail(
                    this@SplashVoiceLockActivity,
                    adCallback,
                    mInterCallback
                )
            }
        }
    }

    /**
     * super is not called, so Back cannot close the splash while consent or ads are pending.
     */
    override fun onBackPressed() {
        //do nothing
    }
}
