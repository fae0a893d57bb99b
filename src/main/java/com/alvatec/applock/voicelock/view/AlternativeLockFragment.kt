/*
 * Lets the user choose an alternative lock type: PIN, pattern or current time. Each tap first runs
 * an interstitial ad flow and then pushes the matching setup fragment onto MainActivity. A native
 * ad is loaded into a frame once the view exists, and analytics events record the screen view and
 * each choice. The toolbar back button and the system back press both close the whole task instead
 * of returning to earlier screens. initAction must run after inflation because it finds its
 * controls through requireView.
 */
package com.alvatec.applock.voicelock.view

import android.widget.FrameLayout
import android.widget.ImageView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import com.amazic.ads.callback.InterCallback
import com.amazic.ads.service.AdmobApi
import com.alvatec.applock.voicelock.MainActivity
import com.alvatec.applock.voicelock.R
import com.alvatec.applock.voicelock.core.BaseFragment
import com.alvatec.applock.voicelock.remote_config.SharePrefRemote
import com.alvatec.applock.voicelock.utils.AdsUtils
import com.alvatec.applock.voicelock.utils.FirebaseAnalyticCustom
import com.alvatec.applock.voicelock.utils.Util
import com.alvatec.applock.voicelock.utils.setOnDebounceClickListener
import com.alvatec.applock.voicelock.view.custom.CustomActionBar

class AlternativeLockFragment : BaseFragment() {
    /**
     * Assigned in onViewCreated just before loadNative reads it; reading it earlier throws because
     * it is lateinit.
     */
    lateinit var frAds: FrameLayout

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Registered before the view is returned, against the view lifecycle, so the callback is
        // removed when the view is destroyed.
        setOnBackPressed()
        return inflater.inflate(R.layout.fragment_alternative_lock, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initAction()
        frAds = view.findViewById(R.id.native_ad_view)
        loadNative()
    }

    private fun initAction() {
        requireView().findViewById<CustomActionBar>(R.id.toolbarAlternativeLock)
            .setCustomListener(object : CustomActionBar.CustomActionbarListener {
                override fun back() {
                    requireActivity().finishAffinity()
                }
            })
        requireView().findViewById<ImageView>(R.id.btnPinLock).setOnDebounceClickListener {
            AdsUtils.showInter(
                requireActivity(),
                SharePrefRemote.inter_alternative,
                object : InterCallback() {
                    // Navigation waits for onNextAction from the ad callback, so the PIN screen
                    // opens only once the interstitial flow hands control back.
                    override fun onNextAction() {
                        super.onNextAction()
                        Util.pushToScreen(
                            PinCodeFragment(),
                            activity as MainActivity
                        )
                    }
                })
            // Logged right after the ad flow is started, not when the next screen actually opens.
            FirebaseAnalyticCustom.logEvent("alte_lock_pin_choose", "")

        }

        requireView().findViewById<ImageView>(R.id.btnPatternLock).setOnDebounceClickListener {
            AdsUtils.showInter(
                requireActivity(),
                SharePrefRemote.inter_alternative,
                object : InterCallback() {
                    override fun onNextAction() {
                        super.onNextAction()
                        Util.pushToScreen(
                            PatternLockFragment(),
                            activity as MainActivity
                        )
                    }
                })
            FirebaseAnalyticCustom.logEvent("alte_lock_pattern_choose", "")
        }

        requireView().findViewById<ImageView>(R.id.btnCurrentTime).setOnDebounceClickListener {
            AdsUtils.showInter(
                requireActivity(),
                SharePrefRemote.inter_alternative,
                object : InterCallback() {
                    override fun onNextAction() {
                        super.onNextAction()
                        Util.pushToScreen(
                            SetTimerLockFragment(),
                            activity as MainActivity
                        )
                    }
                })
            FirebaseAnalyticCustom.logEvent("alte_lock_current_choose", "")
        }
        // Logged each time the view is created, so returning to this screen after its view is
        // rebuilt counts again.
        FirebaseAnalyticCustom.logEvent("alte_lock_view", "")
    }

    private fun loadNative() {
        // Ad unit ids are looked up by name and passed, with the native_alternative remote flag,
        // to AdsUtils together with the ad layout and target frame.
        val id = AdmobApi.getInstance().getListIDByName("native_alternative");
        AdsUtils.loadNative(
            requireActivity(), frAds, R.layout.ads_alter_native,
            id,
            SharePrefRemote.native_alternative
        )
    }

    private fun setOnBackPressed() {
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner, object : OnBackPressedCallback(true) {
                // The first press disables the callback, so the else branch is reached only on a
                // later call while disabled. Both branches call finishAffinity, which finishes
                // this activity and those below it in the task.
                override fun handleOnBackPressed() {
                    if (isEnabled) {
                        isEnabled = false
                        requireActivity().finishAffinity()
                    } else {
                        requireActivity().finishAffinity()
                    }
                }
            })
    }
}
