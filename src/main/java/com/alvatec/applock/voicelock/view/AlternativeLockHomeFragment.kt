/*
 * Shows a menu of three lock types (PIN, pattern and time-based PIN) and, under them, a native ad.
 * onCreateView inflates the layout, then onViewCreated wires the click handlers before it finds
 * the ad frame and loads the ad into it. Each handler logs analytics and checks a saved preference
 * to see whether that lock already exists. If it does, the handler opens a screen that validates
 * the existing lock before any change is made. If not, it opens the first-time setup screen and
 * passes it the where_from/from_home pair.
 */
package com.alvatec.applock.voicelock.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout

import com.amazic.ads.service.AdmobApi
import com.alvatec.applock.voicelock.MainActivity
import com.alvatec.applock.voicelock.R
import com.alvatec.applock.voicelock.core.BaseFragment
import com.alvatec.applock.voicelock.remote_config.SharePrefRemote
import com.alvatec.applock.voicelock.sharepreference.PreferenceHelper
import com.alvatec.applock.voicelock.utils.AdsUtils
import com.alvatec.applock.voicelock.utils.FirebaseAnalyticCustom
import com.alvatec.applock.voicelock.utils.Util

class AlternativeLockHomeFragment : BaseFragment() {
    private var rootView: View? = null
    /**
     * Created on first access, which happens inside a click handler while the fragment is
     * attached, so requireActivity() succeeds there; reading it before attach would throw.
     */
    private val prefsPinCode by lazy {
        PreferenceHelper.customPreference(
            requireActivity(),
            "Input_data_pin_lock"
        )
    }
    private val prefsPatternPassword by lazy {
        PreferenceHelper.customPreference(
            requireActivity(),
            "password_pattern"
        )
    }
    private val prefsTimerPin by lazy {
        PreferenceHelper.customPreference(
            requireActivity(),
            "time_pin"
        )
    }
    /**
     * Assigned in onViewCreated just before loadNative reads it; calling loadNative any earlier
     * would throw UninitializedPropertyAccessException.
     */
    lateinit var frAds: FrameLayout
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_alternative_lock_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // requireView() inside initAction works here because onCreateView has already returned the
        // inflated view.
        initAction()
        frAds = view.findViewById(R.id.native_ad_view_1)
        loadNative()
    }

    /**
     * Passes the ad unit IDs that AdmobApi lists under the name "native_alternative", together
     * with the remote-config value SharePrefRemote.native_alternative, so AdsUtils fills frAds
     * with the ads_alter_native layout.
     */
    private fun loadNative() {
        AdsUtils.loadNative(
            requireActivity(),
            frAds,
            R.layout.ads_alter_native,
            AdmobApi.getInstance().getListIDByName("native_alternative"),
            SharePrefRemote.native_alternative
        )
    }


    private fun initAction() {
        requireView().findViewById<ImageButton>(R.id.btnBack)
            .setOnClickListener { parentFragmentManager.popBackStack() }
        requireView().findViewById<LinearLayout>(R.id.btnPinLock).setOnClickListener {
            openPinCodeSetting()
        }
        requireView().findViewById<LinearLayout>(R.id.btnPatternLock).setOnClickListener {
            openPatternLockSetting()
        }
        requireView().findViewById<LinearLayout>(R.id.btnCurrentTime).setOnClickListener {
            openTimeLockSetting()
        }
    }


    /**
     * Logs two analytics events, then routes by stored state: an existing PIN leads to
     * ValidatePinLockChangeFragment, otherwise PinCodeFragment opens with the where_from/from_home
     * extra. The cast throws ClassCastException if the host activity is not MainActivity.
     */
    private fun openPinCodeSetting() {
        FirebaseAnalyticCustom.logEventButton(
            "click_button_pin_lock",
            "button_pin_lock"
        )
        FirebaseAnalyticCustom.logEvent("home_pin_lock_click", "")
        if (PreferenceHelper.isSetupPinLock(prefsPinCode)) {
            Util.pushToScreen(ValidatePinLockChangeFragment(), requireActivity() as MainActivity)
        } else {
            Util.pushToScreen(
                PinCodeFragment(),
                requireActivity() as MainActivity,
                "where_from",
                "from_home"
            )
        }
    }

    /**
     * Follows the same routing as the PIN flow, but keyed on the stored pattern and logging only
     * one event.
     */
    private fun openPatternLockSetting() {
        FirebaseAnalyticCustom.logEvent("home_pattern_lock_click", "")
        if (PreferenceHelper.isSetupPatternLock(prefsPatternPassword)) {
            Util.pushToScreen(
                ValidatePatternLockChangeFragment(),
                requireActivity() as MainActivity
            )
        } else {
            Util.pushToScreen(
                PatternLockFragment(),
                requireActivity() as MainActivity,
                "where_from",
                "from_home"
            )
        }
    }

    /**
     * Follows the same routing for the time-based PIN: ConfirmTimerPinFragment if one is set,
     * otherwise SetTimerLockFragment.
     */
    private fun openTimeLockSetting() {
        FirebaseAnalyticCustom.logEvent("home_current_time_click", "")
        if (PreferenceHelper.isSetTimerPin(prefsTimerPin)) {
            Util.pushToScreen(ConfirmTimerPinFragment(), requireActivity() as MainActivity)
        } else {
            Util.pushToScreen(
                SetTimerLockFragment(),
                requireActivity() as MainActivity,
                "where_from",
                "from_home"
            )
        }
    }


}
