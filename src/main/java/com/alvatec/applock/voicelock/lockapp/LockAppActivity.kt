/*
 * Activity that hosts the lock screen. It shows VoiceLockAppFragment in frame_lock_app, sets the
 * status bar style from the saved theme code on each resume, and hides the navigation bar again on
 * every focus change. Fragments end it through closeLockAppActivity, which hands the KEY extra to
 * DataLockApp before finishing.
 */
package com.alvatec.applock.voicelock.lockapp

import android.annotation.SuppressLint
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.View

import com.alvatec.applock.voicelock.R
import com.alvatec.applock.voicelock.router.Navigator
import com.alvatec.applock.voicelock.sharepreference.DataLockApp
import com.alvatec.applock.voicelock.sharepreference.PreferenceHelper
import com.alvatec.applock.voicelock.utils.Util
import com.alvatec.applock.voicelock.view.BaseActivity

class LockAppActivity : BaseActivity() {
    /**
     * The lazy delegate opens the theme preferences on first use in onResume, when the context is
     * already attached.
     */
    private val prefsTheme: SharedPreferences by lazy {
        PreferenceHelper.customPreference(this, "theme_data")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lock_app)
        initView()
        Navigator.build(this)
        val actionCloseSystemDialogs = IntentFilter()
        actionCloseSystemDialogs.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
    }

    override fun onResume() {
        super.onResume()
        // theme code -1 means the light theme
        if(PreferenceHelper.getThemeCode(prefsTheme) == -1) {
            Util.lightStatusBar(window, true)
        } else {
            Util.lightStatusBar(window, false)
        }
    }

    private fun initView() {
        // The first fragment also goes on the back stack, so a back press pops it before the
        // activity handles back itself.
        supportFragmentManager.beginTransaction()
            .replace(R.id.frame_lock_app, VoiceLockAppFragment()).addToBackStack(null)
            .commit()
    }

    fun closeLockAppActivity() {
        // The launching intent must carry a "KEY" string extra. Without one, !! throws
        // NullPointerException before finish runs.
        val extra = intent.getStringExtra("KEY")!!
        DataLockApp.setTmpApp(extra)
        Log.d("Tag-PT", "closeLockAppActivity: $extra")
        finish()
    }

    @SuppressLint("UnsafeIntentLaunch")
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Reapplied on each focus change, so the navigation bar hides again whenever it has been
        // shown. Sticky immersive lets a swipe reveal the bars only for a short time.
        window.decorView.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
    }
}
