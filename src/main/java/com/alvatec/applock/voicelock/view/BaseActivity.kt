/*
 * Shared base activity for the app's screens. On create it forces light mode, hides the status and
 * navigation bars, initialises DataLockApp and registers a receiver for package install and remove
 * broadcasts, which it unregisters on destroy. Every time the window regains focus it reapplies
 * full-screen flags. Every time the activity resumes it enables or disables app-open ads for this
 * concrete class, based on a remote-config flag and the user's ad consent. A banner loads once per
 * instance on the first onStart, but only if the subclass layout contains banner_container_view.
 */
package com.alvatec.applock.voicelock.view

import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate

import com.amazic.ads.service.AdmobApi
import com.amazic.ads.util.AdsConsentManager
import com.amazic.ads.util.AppOpenManager
import com.alvatec.applock.voicelock.R
import com.alvatec.applock.voicelock.receiver.MyPackageReceiver
import com.alvatec.applock.voicelock.remote_config.SharePrefRemote
import com.alvatec.applock.voicelock.sharepreference.DataLockApp
import com.alvatec.applock.voicelock.utils.Util

abstract class BaseActivity : AppCompatActivity() {

    /**
     * Makes the banner load only on the first onStart of this instance, not every time the
     * activity returns from the background; a recreated activity starts again at false.
     */
    private var isBannerLoaded = false
    /**
     * One receiver object per activity, so the same instance reaches both registerReceiver and
     * unregisterReceiver.
     */
    private val receiver = MyPackageReceiver()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setDefaultNightMode applies app-wide, not only to this activity.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        // Sets the initial flags; fullScreenImmersive replaces them once the window gains focus.
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
        DataLockApp.init(this)
        // The receiver is registered on each onCreate, so every activity instance adds its own
        // registration, and removes it in onDestroy.
        val filter = IntentFilter()

        // Đăng ký cho sự kiện cài đặt ứng dụng mới
        filter.addAction(Intent.ACTION_PACKAGE_ADDED)

        // Đăng ký cho sự kiện gỡ bỏ ứng dụng
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED)

        // Chỉ nhận các intent có scheme "package"
        filter.addDataScheme("package")

        // Đặt độ ưu tiên cho receiver
        filter.priority = IntentFilter.SYSTEM_HIGH_PRIORITY - 100
        registerReceiver(receiver, filter)
        Log.d("CHECK_ACTIVITY", this::class.java.simpleName)
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(receiver)
    }

    /**
     * Runs every time focus returns, for example after a dialog closes, so the bars are hidden
     * again each time.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            fullScreenImmersive(this.window)
        }
    }

    /**
     * A null window is skipped silently.
     */
    private fun fullScreenImmersive(window: Window?) {
        window?.apply {
            fullScreenImmersive(this.decorView)
        }
    }

    private fun fullScreenImmersive(view: View) {
        // The LAYOUT_ flags let content draw behind the system bars, so the layout does not shift
        // when the bars appear or hide.
        val uiOptions = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN)
        view.systemUiVisibility = uiOptions
    }

    override fun attachBaseContext(newBase: Context?) {
        // A null newBase skips language setup and hands null to ContextWrapper.
        super.attachBaseContext(ContextWrapper(newBase?.let { Util.setUpLanguage(it) }))
    }

    override fun onResume() {
        super.onResume()
        // Decided again on every resume, so a change in remote config or consent takes effect the
        // next time any screen resumes; both checks must pass to enable.
        if (SharePrefRemote.get_config(
                this,
                SharePrefRemote.appopen_resume
            ) && AdsConsentManager.getConsentResult(this)
        ) {
            Log.d("zzzzz", "enable " + this::class.java.simpleName)
            AppOpenManager.getInstance().enableAppResumeWithActivity(this::class.java)
        } else {
            Log.d("zzzzz", "disable " + this::class.java.simpleName)
            AppOpenManager.getInstance().disableAppResumeWithActivity(this::class.java)
        }
    }

    override fun onStart() {
        super.onStart()
        if (!isBannerLoaded) {
            loadBannerIfAvailable()
            isBannerLoaded = true
        }
    }

    /**
     * Shows a shimmer placeholder, then retries; if ads are off, loadBannerIfAvailable empties the
     * container and removes the shimmer too.
     */
    fun reloadBanner() {
        showShimmer()
        loadBannerIfAvailable()

    }

    /**
     * Does nothing on screens without banner_container_view; otherwise it loads a banner only when
     * the banner_all flag and consent both hold, else it clears the container.
     */
    fun loadBannerIfAvailable() {
        val container = findViewById<FrameLayout>(R.id.banner_container_view)
        if (container != null) {
            if (SharePrefRemote.get_config(
                    this,
                    SharePrefRemote.banner_all
                ) && AdsConsentManager.getConsentResult(this)
            ) {
                AdmobApi.getInstance().loadBanner(this)
                Log.d("zzzzz", "load Success")
            } else {
                container.removeAllViews()
                Log.d("zzzzz", "load Failed")
            }
        }
    }

    private fun showShimmer() {
        val container = findViewById<FrameLayout>(R.id.banner_container_view)
        // Clears any earlier banner or shimmer first, so the container holds at most one
        // placeholder.
        container?.removeAllViews()
        if (container != null) {
            val layoutInflater = LayoutInflater.from(this)
            val shimmerView: View =
                layoutInflater.inflate(com.amazic.ads.R.layout.layout_banner, null)
            container.addView(shimmerView)
        }
    }
}
