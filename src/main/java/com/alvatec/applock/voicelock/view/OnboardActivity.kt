/*
 * Runs a three-page onboarding pager with dot indicators and a next button, fills a native ad
 * slot, and preloads the intro interstitial. initAction repaints the dots from the pager's current
 * item, and runs on create, on every page selection and on every resume. On the last page the next
 * button goes through showActivity. That shows the interstitial and then opens MainActivity or
 * PermissionActivity, depending on a stored first-open flag. onResume also turns
 * app-open-on-resume ads on or off for this activity, based on remote config and consent.
 */
package com.alvatec.applock.voicelock.view

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager2.widget.ViewPager2
import com.amazic.ads.callback.InterCallback
import com.amazic.ads.service.AdmobApi
import com.amazic.ads.util.AdsConsentManager
import com.amazic.ads.util.AppOpenManager
import com.facebook.ads.InterstitialAd
import com.google.firebase.analytics.FirebaseAnalytics
import com.alvatec.applock.voicelock.MainActivity
import com.alvatec.applock.voicelock.R
import com.alvatec.applock.voicelock.remote_config.SharePrefRemote
import com.alvatec.applock.voicelock.sharepreference.PreferenceHelper
import com.alvatec.applock.voicelock.utils.AdsUtils
import com.alvatec.applock.voicelock.utils.FirebaseAnalyticCustom
import kotlin.system.exitProcess

class OnboardActivity : AppCompatActivity() {
    private var interstitialAdIntro: InterstitialAd? = null
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    /**
     * initView attaches the adapter and the page listener before initAction paints the dots for
     * the starting page, 0.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.actitvity_onboard)

        initView()
        initAction()
        loadNative()
        AdsUtils.loadInterIntro(this, SharePrefRemote.get_config(this, SharePrefRemote.inter_intro))
    }

    /**
     * Marks the dot for the current page with indi_select and the other two with dotintro. For
     * example, page 1 selects imgdotsIntro2. Any position outside 0..2 leaves the dots unchanged.
     */
    private fun initAction() {
        when (findViewById<ViewPager2>(R.id.view_pager).currentItem) {
            0 -> {
                findViewById<ImageView>(R.id.imgdotsIntro1).setImageResource(R.drawable.indi_select)
                findViewById<ImageView>(R.id.imgdotsIntro2).setImageResource(R.drawable.dotintro)
                findViewById<ImageView>(R.id.imgdotsIntro3).setImageResource(R.drawable.dotintro)
            }

            1 -> {
                findViewById<ImageView>(R.id.imgdotsIntro2).setImageResource(R.drawable.indi_select)
                findViewById<ImageView>(R.id.imgdotsIntro1).setImageResource(R.drawable.dotintro)
                findViewById<ImageView>(R.id.imgdotsIntro3).setImageResource(R.drawable.dotintro)
            }

            2 -> {
                findViewById<ImageView>(R.id.imgdotsIntro3).setImageResource(R.drawable.indi_select)
                findViewById<ImageView>(R.id.imgdotsIntro2).setImageResource(R.drawable.dotintro)
                findViewById<ImageView>(R.id.imgdotsIntro1).setImageResource(R.drawable.dotintro)
            }
        }
    }

    private fun initView() {
        FirebaseAnalyticCustom.logEvent(
            "Onboarding1_view",
            ""
        )
        // The callback handed to the fragments moves the pager forward by one page without
        // animation. Only pages 0 and 1 receive it.
        val adapter = OnboardViewPagerAdapter(this,true) {
            findViewById<ViewPager2>(R.id.view_pager).currentItem =findViewById<ViewPager2>(R.id.view_pager).currentItem + 1
        }

        findViewById<ViewPager2>(R.id.view_pager).adapter = adapter
        findViewById<ViewPager2>(R.id.view_pager).registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels)
            }

            // Keeps the dots in step whether the page changed by swipe, by the button or by a
            // fragment's callback.
            override fun onPageSelected(position: Int) {
                initAction()
            }


        })
        findViewById<ImageView>(R.id.btnGo).setOnClickListener {
            FirebaseAnalyticCustom.logEvent("onboarding1_next_click", "")
            // On pages 0 and 1 the button scrolls to the next page with animation. On page 2 it
            // leaves onboarding.
            if (findViewById<ViewPager2>(R.id.view_pager).currentItem < 2) {
                findViewById<ViewPager2>(R.id.view_pager).setCurrentItem(
                    findViewById<ViewPager2>(R.id.view_pager).currentItem + 1,
                    true
                )
            } else {
                showActivity()
            }
        }

    }

    override fun onStart() {
        super.onStart()

        // This runs in addition to the call in onCreate, so a native load is requested at creation
        // and again on every start.
        loadNative()
    }

    override fun onResume() {
        super.onResume()

        // App-open ads on resume are enabled for this activity only when the remote flag and the
        // consent result are both true. Otherwise they are disabled for it.
        if (SharePrefRemote.get_config(this, SharePrefRemote.appopen_resume) && AdsConsentManager.getConsentResult(this)) {
            Log.d("zzzzz", "enable " + javaClass.simpleName)
            AppOpenManager.getInstance().enableAppResumeWithActivity(javaClass)

        } else {
            Log.d("zzzzz", "disable " + javaClass.simpleName)
            AppOpenManager.getInstance().disableAppResumeWithActivity(javaClass)
        }
        // Repaints the dots to match the page the pager is on after returning to the screen.
        initAction()

    }

    /**
     * Both callbacks route the same way. If the "on_boarding" preference's first-open flag is
     * false, MainActivity opens; otherwise PermissionActivity opens. Then finish removes
     * onboarding from the back stack.
     */
    private fun showActivity() {
        AdsUtils.showInterIntro(this,"inter_intro",object : InterCallback() {
            override fun onNextAction() {
                super.onNextAction()
                if (!PreferenceHelper.getFirstOpenApp(
                        PreferenceHelper.customPreference(
                            this@OnboardActivity,
                            "on_boarding"
                        )
                    )
                ) {
                    Log.d("zzzzz", "no first")
                    val intent = Intent(this@OnboardActivity, MainActivity::class.java)
                    startActivity(intent)
                } else {
                    Log.d("zzzzz", "first")
                    val intent = Intent(this@OnboardActivity, PermissionActivity::class.java)
                    startActivity(intent)
                }
                finish()
            }

            override fun onAdClosedByUser() {
                super.onAdClosedByUser()

                if (!PreferenceHelper.getFirstOpenApp(
                        PreferenceHelper.customPreference(
                            this@OnboardActivity,
                            "on_boarding"
                        )
                    )
                ) {
                    val intent = Intent(this@OnboardActivity, MainActivity::class.java)
                    startActivity(intent)
                } else {
                    val intent = Intent(this@OnboardActivity, PermissionActivity::class.java)
                    startActivity(intent)
                }
                finish()

            }

        })
    }

    /**
     * Fills native_ad_view_onboard with the small intro layout, using the ad IDs listed under
     * "native_intro" and the native_intro remote-config key.
     */
    private fun loadNative(){
        AdsUtils.loadNative(
            this,
            findViewById<FrameLayout>(R.id.native_ad_view_onboard),
            R.layout.ads_native_intro_small,
            AdmobApi.getInstance().getListIDByName("native_intro"),
            SharePrefRemote.native_intro,


        )
    }
    override fun onBackPressed() {
        // Back ends the whole process instead of only closing this screen.
        exitProcess(0)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Reapplied each time the window regains focus, so the bars are hidden again after focus
        // returns.
        if (hasFocus) {
            // Sticky immersive mode with the navigation bar hidden
            window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
        }
    }


}
