package com.alvatec.applock.voicelock

import android.app.Dialog
import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import com.alvatec.applock.voicelock.sharepreference.PreferenceHelper
import com.alvatec.applock.voicelock.utils.KEY_FRAGMENT
import com.alvatec.applock.voicelock.utils.SETTING_FRAGMENT
import com.alvatec.applock.voicelock.utils.SharePrefUtils
import com.alvatec.applock.voicelock.utils.Util
import com.alvatec.applock.voicelock.view.BaseActivity
import com.alvatec.applock.voicelock.view.RateUsFragment
import com.alvatec.applock.voicelock.view.SecurityQuestionFragment
import com.alvatec.applock.voicelock.view.SettingFragment
import com.alvatec.applock.voicelock.view.VoiceLockFragment

/**
 * Hosts every in-app screen in R.id.content_frame. The first run starts on the security question,
 * later runs on the home screen.
 */
class MainActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        if (savedInstanceState == null) {
            val firstOpen =
                PreferenceHelper.getFirstOpenApp(PreferenceHelper.customPreference(this, "on_boarding"))
            supportFragmentManager.beginTransaction()
                .add(R.id.content_frame, if (firstOpen) SecurityQuestionFragment() else VoiceLockFragment())
                .commit()
            // Reopened by LanguageFragment after a language change made from Settings.
            if (intent.getStringExtra(KEY_FRAGMENT) == SETTING_FRAGMENT) {
                Util.pushToScreen(SettingFragment(), this)
            }
        }
        // Fragments that register their own callback later take precedence over this one.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // The setup screens stay on the back stack under the home, so Back on the home
                // asks to rate or to exit instead of popping.
                if (SharePrefUtils.check(supportFragmentManager.findFragmentById(R.id.content_frame))) {
                    if (PreferenceHelper.isRate(PreferenceHelper.customPreference(this@MainActivity, "rate_me_app"))) {
                        showExitDialog()
                    } else {
                        RateUsFragment(true).show(supportFragmentManager, "RateUsFragment")
                    }
                } else {
                    supportFragmentManager.popBackStack()
                }
            }
        })
    }

    private fun showExitDialog() {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_exit)
        dialog.findViewById<View>(R.id.btnOk).setOnClickListener {
            dialog.dismiss()
            finishAffinity()
        }
        dialog.findViewById<View>(R.id.btnCancel).setOnClickListener { dialog.dismiss() }
        dialog.show()
    }
}
