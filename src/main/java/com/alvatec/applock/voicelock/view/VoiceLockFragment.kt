/*
 * Wires the home screen. Two switches each start or stop one service and store their state, and
 * the other buttons push fragments into MainActivity or start the media and fake-icon activities.
 * A switch turned on first runs missingPermissionScreen. If that returns a settings intent, the
 * switch is turned back off and the user is sent there instead of the service starting. Both
 * helpers find views through requireView, which works because they are called from onViewCreated,
 * after the view exists.
 */
package com.alvatec.applock.voicelock.view

import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Process
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import com.amazic.ads.service.AdmobApi
import com.amazic.ads.util.AppOpenManager
import com.alvatec.applock.voicelock.MainActivity
import com.alvatec.applock.voicelock.R
import com.alvatec.applock.voicelock.core.BaseFragment
import com.alvatec.applock.voicelock.remote_config.SharePrefRemote
import com.alvatec.applock.voicelock.service.LockAppService
import com.alvatec.applock.voicelock.service.VoiceLockService
import com.alvatec.applock.voicelock.sharepreference.PreferenceHelper
import com.alvatec.applock.voicelock.utils.AdsUtils
import com.alvatec.applock.voicelock.utils.FirebaseAnalyticCustom
import com.alvatec.applock.voicelock.utils.Util
import com.alvatec.applock.voicelock.view.language.LanguageFragment

/**
 * Home screen: switches the voice lock screen and the app lock on or off, and opens every other
 * screen of the app.
 */
class VoiceLockFragment : BaseFragment() {

    // Both switch flags live in "Input_data", where PreviewThemeFragment reads them.
    private val prefsService by lazy {
        // Lazy, so requireContext only runs on first use, after the fragment is attached.
        PreferenceHelper.customPreference(requireContext(), "Input_data")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_voice_lock, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The voice lock asks only for the overlay permission; the app lock in the next call also
        // needs usage access.
        initSwitch(
            R.id.switchMaterial, VoiceLockService::class.java, false, "home_lock_screen_on",
            PreferenceHelper.getOnService(prefsService)
        ) { PreferenceHelper.setOnService(prefsService, it) }
        initSwitch(
            R.id.switchMaterialAppLock, LockAppService::class.java, true, "home_app_lock_on",
            PreferenceHelper.getOnServiceLockApp(prefsService)
        ) { PreferenceHelper.setOnServiceLockApp(prefsService, it) }

        // Each lambda builds a new fragment on every tap. A null event skips the analytics log.
        openOnClick(R.id.tvChange, "home_voice_lock_click") { ValidateVoiceLockChangeFragment() }
        openOnClick(R.id.btn_alternative, null) { AlternativeLockHomeFragment() }
        openOnClick(R.id.tvAppLock, "home_app_lock_click") { AppLockScreenFragment() }
        openOnClick(R.id.imgTheme, "home_themes_click") { ThemeFragment() }
        openOnClick(R.id.btn_setting, "home_setting_click") { SettingFragment() }
        openOnClick(R.id.btn_language, "home_language_click") { LanguageFragment() }
        openOnClick(R.id.btnTutorial, null) { TutorialFragment() }
        // With no extra, VideoImageActivity2 opens the picture folders; the "media" = "video"
        // extra below makes it open the video folders.
        view.findViewById<View>(R.id.btn_wall).setOnClickListener {
            startActivity(Intent(requireContext(), VideoImageActivity2::class.java))
        }
        view.findViewById<View>(R.id.imgVideo).setOnClickListener {
            startActivity(Intent(requireContext(), VideoImageActivity2::class.java).putExtra("media", "video"))
        }
        view.findViewById<View>(R.id.imgFakeIcon).setOnClickListener {
            startActivity(Intent(requireContext(), FakeIconActivity::class.java))
        }

        AdsUtils.loadNative(
            requireActivity(),
            view.findViewById(R.id.native_ad_view),
            R.layout.ads_native_home_small,
            AdmobApi.getInstance().getListIDByName("native_home"),
            SharePrefRemote.native_home
        )
        FirebaseAnalyticCustom.logEvent("home_view", "")
    }

    private fun openOnClick(id: Int, event: String?, screen: () -> Fragment) {
        requireView().findViewById<View>(id).setOnClickListener {
            // The cast requires a MainActivity host.
            Util.pushToScreen(screen(), activity as MainActivity)
            event?.let { FirebaseAnalyticCustom.logEvent(it, "") }
        }
    }

    /**
     * Turning a switch on starts its service only when the permissions it needs are granted;
     * otherwise the switch goes back off and the settings screen for the missing one opens.
     */
    private fun initSwitch(
        id: Int,
        service: Class<*>,
        needsUsageAccess: Boolean,
        event: String,
        isOn: Boolean,
        save: (Boolean) -> Unit
    ) {
        val switch = requireView().findViewById<SwitchCompat>(id)
        // Restored before the listener is attached, so showing the saved state starts or stops no
        // service.
        switch.isChecked = isOn
        switch.setOnCheckedChangeListener { _, isChecked ->
            val permissionScreen = if (isChecked) missingPermissionScreen(needsUsageAccess) else null
            if (permissionScreen != null) {
                // This re-enters the listener with isChecked false, which stops the service and
                // saves false. E.g. turning the app lock on without usage access ends with the
                // switch off, false stored, and the usage-access settings screen open.
                switch.isChecked = false
                // Tells the ads library's AppOpenManager to skip its resume handling for
                // MainActivity before leaving for the settings screen.
                AppOpenManager.getInstance().disableAppResumeWithActivity(MainActivity::class.java)
                startActivity(permissionScreen)
            } else {
                val intent = Intent(requireContext(), service)
                if (isChecked) {
                    requireContext().startService(intent)
                    FirebaseAnalyticCustom.logEvent(event, "")
                } else {
                    requireContext().stopService(intent)
                }
                // Runs for both the user's change and the forced reset above, so a refused turn-on
                // is stored as false.
                save(isChecked)
            }
        }
    }

    /**
     * Overlay is checked before usage access. With both missing, the first attempt opens the
     * overlay screen and a second attempt the usage-access screen. Below API 23 the overlay check
     * is skipped. Any usage-stats mode other than MODE_ALLOWED, MODE_DEFAULT included, counts as
     * missing, and null means nothing is missing.
     */
    private fun missingPermissionScreen(needsUsageAccess: Boolean): Intent? {
        val context = requireContext()
        val appOps = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
            Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.packageName))
        } else if (needsUsageAccess && appOps.checkOpNoThrow(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.packageName
            ) != AppOpsManager.MODE_ALLOWED
        ) {
            Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS)
        } else {
            null
        }
    }
}
