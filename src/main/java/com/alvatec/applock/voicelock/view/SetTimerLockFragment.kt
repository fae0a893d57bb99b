/*
 * Lets the user confirm or turn off a timed PIN lock by storing a boolean in the "time_pin"
 * preferences and then leaving the screen. onViewCreated sets things up in a fixed order: initView
 * reads the stored flag to label the left button, initAction attaches the button and toolbar
 * handlers, then a native ad loads and a note dialog appears. When the user confirms, the fragment
 * either stores the flag and closes or opens SetupVoiceLockFragment, depending on whether it was
 * given arguments.
 */
package com.alvatec.applock.voicelock.view

import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import com.amazic.ads.service.AdmobApi
import com.alvatec.applock.voicelock.MainActivity
import com.alvatec.applock.voicelock.R
import com.alvatec.applock.voicelock.core.BaseFragment
import com.alvatec.applock.voicelock.remote_config.SharePrefRemote
import com.alvatec.applock.voicelock.sharepreference.PreferenceHelper
import com.alvatec.applock.voicelock.utils.AdsUtils
import com.alvatec.applock.voicelock.utils.FirebaseAnalyticCustom
import com.alvatec.applock.voicelock.utils.Util
import com.alvatec.applock.voicelock.utils.setSpannableText
import com.alvatec.applock.voicelock.view.custom.CustomActionBar

class SetTimerLockFragment : BaseFragment() {

    /**
     * Lazy so that requireContext() runs only on first use in initView, after the fragment is
     * attached, rather than at construction when there is no context yet.
     */
    private val prefs: SharedPreferences by lazy {
        PreferenceHelper.customPreference(
            requireContext(),
            "time_pin"
        )
    }


    /**
     * Fills the native_ad_view container with the ad ids listed under "native_set_time_lock",
     * gated by the remote value SharePrefRemote.native_set_time_lock.
     */
    private fun loadNative(view: View) {
        AdsUtils.loadNative(
            requireActivity(),
            view.findViewById<FrameLayout>(R.id.native_ad_view),
            R.layout.ads_native_intro_small_button_above,
            AdmobApi.getInstance().getListIDByName("native_set_time_lock"),
            SharePrefRemote.native_set_time_lock
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Log.d("CHECK_FRG", "onCreateView: SetTimerLockFragment")
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_set_timer_lock, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initAction()
        loadNative(view)
        // Shows the note_timer_pin text, which initView also places in tvDes, as a dialog every
        // time the view is created.
        Util.showAlertDialog(requireContext(), R.string.note_timer_pin)

    }

    private fun initAction() {
        requireView().findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            cancelPinTimer()
        }
        requireView().findViewById<TextView>(R.id.tvOk).setOnClickListener {
            setPinTimer()
        }
        requireView().findViewById<CustomActionBar>(R.id.toolbarSetTime)
            .setCustomListener(object : CustomActionBar.CustomActionbarListener {
                override fun back() {
                    parentFragmentManager.popBackStack()
                }

            })
    }

    /**
     * Clears the stored flag, so the next visit labels the button Cancel again, then pops the
     * activity's back stack and shows a toast.
     */
    private fun cancelPinTimer() {
        PreferenceHelper.setSetTimerPin(prefs, false)
        activity?.supportFragmentManager?.popBackStack()
        Toast.makeText(
            requireContext(),
            getString(R.string.you_clicked_on_cancel),
            Toast.LENGTH_LONG
        ).show()

    }

    /**
     * With arguments present, the flag is stored as true and two pops are queued, first on the
     * parent manager and then on the activity's. When those are the same manager, two entries are
     * removed. Without arguments, only the parent pop happens, the flag is not written here, and
     * SetupVoiceLockFragment is pushed through Util.pushToScreen with "key" and "isSetTimerPin".
     */
    private fun setPinTimer() {
        Toast.makeText(
            requireContext(),
            getString(R.string.successfully_set_time_lock),
            Toast.LENGTH_LONG
        ).show()
        parentFragmentManager.popBackStack()
        if (arguments != null) {
            PreferenceHelper.setSetTimerPin(prefs, true)
            requireActivity().supportFragmentManager.popBackStack()
        } else {
            Util.pushToScreen(
                SetupVoiceLockFragment(),
                activity as MainActivity,
                "key",
                "isSetTimerPin"
            )
        }
        FirebaseAnalyticCustom.logEvent("time_lock_ok_click", "")
    }

    private fun initView() {
        FirebaseAnalyticCustom.logEvent("time_lock_view", "")
        // A stored true means a timer lock is already on, so the left button reads OFF in upper
        // case instead of Cancel; either label still runs cancelPinTimer, which clears the flag.
        if (!PreferenceHelper.isSetTimerPin(prefs)) {
            requireView().findViewById<TextView>(R.id.tvCancel).text = getString(R.string.cancel)
        } else {
            requireView().findViewById<TextView>(R.id.tvCancel).text =
                getString(R.string.off).uppercase()
        }
        // The app language code from the "data_language_app" preferences is passed to
        // setSpannableText along with the note text for tvDes.
        val sharedPrefs: SharedPreferences =
            PreferenceHelper.customPreference(requireContext(), "data_language_app")
        setSpannableText(
            requireView().findViewById(R.id.tvDes),
            requireActivity().resources.getString(R.string.note_timer_pin),
            PreferenceHelper.getCodeLanguage(sharedPrefs).toString()
        )
    }
}
