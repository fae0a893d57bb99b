/*
 * Decides whether interstitial and native ads are shown, using a remote-config flag, a consent
 * result and a minimum time since openAppTime. loadInterIntro stores a loaded interstitial in
 * mInterstitialAd, and showInterIntro later passes that stored ad to Admob.showInterAds, so the
 * load should run first. showInter has the same checks but hands display to AdmobApi.showInterAll,
 * with no stored ad. Both show methods pass every callback of their inner InterCallback on to the
 * caller's callback, and any check that blocks the ad calls only onNextAction. loadNative adds a
 * hidden ad view to the container and shows it 500 ms after the ad loads.
 */
package com.alvatec.applock.voicelock.utils

import android.app.Activity
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.amazic.ads.callback.InterCallback
import com.amazic.ads.callback.NativeCallback
import com.amazic.ads.service.AdmobApi
import com.amazic.ads.util.Admob
import com.amazic.ads.util.AdsConsentManager
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.alvatec.applock.voicelock.remote_config.SharePrefRemote
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object AdsUtils {
    /**
     * Set only by a successful loadInterIntro and never cleared here, so it stays null until the
     * first load succeeds.
     */
    private var mInterstitialAd: InterstitialAd? = null
    /**
     * Set when the object is first accessed and can be reassigned; the show methods measure the
     * wait before the first interstitial from this value.
     */
    var openAppTime = System.currentTimeMillis()
    /**
     * Minimum milliseconds after openAppTime before an interstitial may show; with 0 the time
     * check never blocks (unless the clock goes backwards).
     */
    var DURATION_TO_FIRST_INTER_AD: Long = 0

    /**
     * When state is false or consent is missing, nothing loads and mInterstitialAd keeps its
     * earlier value.
     */
    fun loadInterIntro(activity: Activity, state: Boolean = true) {
        if (!state) return
        if (AdsConsentManager.getConsentResult(activity)) {
            Admob.getInstance().loadInterAdsFloor(activity, AdmobApi.getInstance().listIDInterIntro, object :
                InterCallback() {
                    override fun onAdLoadSuccess(interstitialAd: InterstitialAd) {
                        super.onAdLoadSuccess(interstitialAd)
                        mInterstitialAd = interstitialAd
                    }

                    // Neither this override nor the failure override below changes the stored ad,
                    // so after a failed load any earlier ad stays in place.
                    override fun onAdLoaded() {
                        super.onAdLoaded()
                    }

                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        super.onAdFailedToLoad(loadAdError)
                    }
                })
        }
    }

    /**
     * The checks run in a fixed order: remote config, then elapsed time, then consent; each
     * blocked path calls onNextAction once on the caller's callback so its flow can go on.
     */
    fun showInterIntro(activity: Activity, remoteConfigKey: String, interCallback: InterCallback) {
        if (!SharePrefRemote.get_config(activity, remoteConfigKey)) {
            interCallback.onNextAction()
            Log.d("CHECK_INTER", "inter cannot show because remote config is off")
            return
        }
        val currentTime = System.currentTimeMillis()
        // Example: openAppTime 10000, DURATION_TO_FIRST_INTER_AD 30000 and current time 25000 give
        // 15000 < 30000, so the ad is skipped.
        if ((currentTime - openAppTime) < DURATION_TO_FIRST_INTER_AD) {
            interCallback.onNextAction()
            Log.d("CHECK_INTER", "inter cannot show because duration to first inter ad is not enough")
            return
        }

        if (AdsConsentManager.getConsentResult(activity)) {
            // mInterstitialAd is passed as it is, which may be null if loadInterIntro never
            // succeeded.
            Admob.getInstance().showInterAds(activity, mInterstitialAd, object : InterCallback() {
                override fun onNextAction() {
                    super.onNextAction()
                    interCallback.onNextAction()
                }

                override fun onAdImpression() {
                    super.onAdImpression()
                    interCallback.onAdImpression()
                }

                override fun onInterDismiss() {
                    super.onInterDismiss()
                    interCallback.onInterDismiss()
                }

                override fun onAdLoadSuccess(interstitialAd: InterstitialAd) {
                    super.onAdLoadSuccess(interstitialAd)
                    interCallback.onAdLoadSuccess(interstitialAd)
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    super.onAdFailedToLoad(loadAdError)
                    interCallback.onAdFailedToLoad(loadAdError)
                }

                override fun onAdClicked() {
                    super.onAdClicked()
                    interCallback.onAdClicked()
                }

                override fun onAdFailedToShow(adError: AdError) {
                    super.onAdFailedToShow(adError)
                    interCallback.onAdFailedToShow(adError)
                }

                override fun onAdClosedByUser() {
                    super.onAdClosedByUser()
                    interCallback.onAdClosedByUser()
                }

                override fun onAdClosed() {
                    super.onAdClosed()
                    interCallback.onAdClosed()
                }
            })
        } else {
            // Without consent the caller continues as if the ad had closed.
            interCallback.onNextAction()
        }
    }

    /**
     * Same checks as showInterIntro, but no ad stored in this object is involved;
     * AdmobApi.showInterAll does the showing.
     */
    fun showInter(activity: Activity, remoteConfigKey: String, interCallback: InterCallback) {
        Log.d("CHECK_INTER", "check inter")
        if (!SharePrefRemote.get_config(activity, remoteConfigKey)) {
            interCallback.onNextAction()
            Log.d("CHECK_INTER", "inter cannot show because remote config is off")
            return
        }
        val currentTime = System.currentTimeMillis()
        if ((currentTime - openAppTime) < DURATION_TO_FIRST_INTER_AD) {
            interCallback.onNextAction()
            Log.d("CHECK_INTER", "inter cannot show because duration to first inter ad is not enough")
            return
        }
        Log.d("CHECK_INTER", "show inter")

        if (AdsConsentManager.getConsentResult(activity)) {
            AdmobApi.getInstance().showInterAll(activity, object : InterCallback() {
                override fun onNextAction() {
                    super.onNextAction()
                    interCallback.onNextAction()
                }

                override fun onAdImpression() {
                    super.onAdImpression()
                    interCallback.onAdImpression()
                }

                override fun onInterDismiss() {
                    super.onInterDismiss()
                    interCallback.onInterDismiss()
                }

                override fun onAdLoadSuccess(interstitialAd: InterstitialAd) {
                    super.onAdLoadSuccess(interstitialAd)
                    interCallback.onAdLoadSuccess(interstitialAd)
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    super.onAdFailedToLoad(loadAdError)
                    interCallback.onAdFailedToLoad(loadAdError)
                }

                override fun onAdClicked() {
                    super.onAdClicked()
                    interCallback.onAdClicked()
                }

                override fun onAdFailedToShow(adError: AdError) {
                    super.onAdFailedToShow(adError)
                    interCallback.onAdFailedToShow(adError)
                }

                override fun onAdClosedByUser() {
                    super.onAdClosedByUser()
                    interCallback.onAdClosedByUser()
                }

                override fun onAdClosed() {
                    super.onAdClosed()
                    interCallback.onAdClosed()
                }
            })
        } else {
            interCallback.onNextAction()
        }
    }

    /**
     * A null remoteConfigKey always clears the container and loads nothing; a non-null key also
     * needs the config flag on and consent given.
     */
    fun loadNative(activity: Activity, frAds: FrameLayout, layoutId: Int, listId: List<String>, remoteConfigKey: String?) {
        if (remoteConfigKey != null) {
            if (!SharePrefRemote.get_config(activity, remoteConfigKey) || !AdsConsentManager.getConsentResult(activity)) {
                frAds.removeAllViews()
                return
            }
        } else {
            frAds.removeAllViews()
            return
        }
        try {

            // If the layout's root is not a NativeAdView, the cast throws and the catch below
            // hides and empties the container.
            val adView = LayoutInflater.from(activity)
                .inflate(layoutId, null) as NativeAdView
            //keep the ad view invisible while the ad loads
            adView.visibility = View.INVISIBLE
            //add the hidden ad view to the container
            frAds.addView(adView)
            // The hidden view is already in frAds before loading starts, so each call adds one
            // child at once.
            Admob.getInstance().loadNativeAd(activity, listId, object : NativeCallback() {

                override fun onNativeAdLoaded(nativeAd: NativeAd) {
                    //push data ads to view
                    Admob.getInstance().pushAdsToViewCustom(nativeAd, adView)
                    // The wait and the view changes below run on the main thread, after the data
                    // has been pushed into adView.
                    MainScope().launch {
                        delay(500)
                        //remove old ads if contain more
                        if (frAds.childCount > 1) {
                            frAds.removeViewAt(0)
                        }
                        //show view ads after 500ms, and the container an earlier failure hid
                        adView.visibility = View.VISIBLE
                        frAds.visibility = View.VISIBLE
                    }
                    Log.d("zzzzz", "Load native Success")
                }

                override fun onAdFailedToLoad() {
                    // Hiding the container here is undone at the next successful load, which sets
                    // frAds visible again.
                    frAds.visibility = View.GONE
                    frAds.removeAllViews()
                    Log.d("zzzzz", "Load native Fail")
                }
            })

        } catch (e: Exception) {
            // Catches failures from the inflate, the cast, addView or starting the load, and
            // leaves the container empty and gone.
            frAds.visibility = View.GONE
            frAds.removeAllViews()
        }
    }

}
