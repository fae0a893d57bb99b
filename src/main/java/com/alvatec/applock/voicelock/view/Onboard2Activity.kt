/*
 * Runs the onboarding pager, starting at page index 2, and loads a native intro ad into a frame
 * under it. The adapter's callback moves the pager forward one page. If the ad fails to load or
 * the request throws, the frame is hidden and emptied. Pressing Back ends the whole process.
 */
package com.alvatec.applock.voicelock.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.viewpager2.widget.ViewPager2
import com.amazic.ads.callback.NativeCallback
import com.amazic.ads.service.AdmobApi
import com.amazic.ads.util.Admob
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.alvatec.applock.voicelock.R

class Onboard2Activity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.actitvity_onboard)
        initView()
        loadNative()
    }

    private fun initView() {
        // Each time the adapter calls this, the transformer is applied again and the pager moves
        // one page on, for example from 2 to 3. ViewPager2 keeps the index inside the adapter's
        // range.
        val onboardViewPagerAdapter = OnboardViewPagerAdapter(this, false) {
            findViewById<ViewPager2>(R.id.view_pager).setPageTransformer(
                ZoomOutPageTransformer()
            )
            findViewById<ViewPager2>(R.id.view_pager).setCurrentItem(
                findViewById<ViewPager2>(
                    R.id.view_pager
                ).currentItem + 1
            )
        }
        findViewById<ViewPager2>(R.id.view_pager).setPageTransformer(ZoomOutPageTransformer())
        findViewById<ViewPager2>(R.id.view_pager).adapter = onboardViewPagerAdapter
        // This skips the first pages. ViewPager2 clamps the index if there are fewer items.
        findViewById<ViewPager2>(R.id.view_pager).setCurrentItem(2)
    }

    override fun onBackPressed() {
        // This ends the process instead of finishing the activity.
        System.exit(0)
    }

    private fun loadNative() {
        val frAds: FrameLayout = findViewById(R.id.native_ad_view)
        try {
            Admob.getInstance().loadNativeAd(
                this,
                AdmobApi.getInstance().listIDNativeIntro,
                object : NativeCallback() {
                    override fun onNativeAdLoaded(nativeAd: NativeAd) {
                        val adView = LayoutInflater.from(this@Onboard2Activity)
                            .inflate(R.layout.ads_native_intro_small, null) as NativeAdView
                        // Clearing the frame first leaves exactly one ad view in it.
                        frAds.removeAllViews()
                        frAds.addView(adView)
                        Admob.getInstance().pushAdsToViewCustom(nativeAd, adView)
                    }

                    override fun onAdFailedToLoad() {
                        frAds.visibility = View.GONE
                        frAds.removeAllViews()
                    }
                })
        } catch (exception: Exception) {
            frAds.visibility = View.GONE
            frAds.removeAllViews()
        }
    }

}
