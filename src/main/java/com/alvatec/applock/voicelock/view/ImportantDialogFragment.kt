/*
 * Shows a confirmation dialog after a voice password is recorded, with the stored input in its
 * text. When the view exists, initAction fills the text and wires the submit button. On submit,
 * the dialog runs onClose, updates preference flags and opens the voice lock screen. onStart sets
 * the window size each time the dialog becomes visible.
 */
package com.alvatec.applock.voicelock.view

import android.content.res.Resources
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment

import com.google.firebase.analytics.FirebaseAnalytics
import com.alvatec.applock.voicelock.MainActivity
import com.alvatec.applock.voicelock.R
import com.alvatec.applock.voicelock.sharepreference.PreferenceHelper
import com.alvatec.applock.voicelock.utils.FirebaseAnalyticCustom
import com.alvatec.applock.voicelock.utils.Util

class ImportantDialogFragment : DialogFragment() {
    private var firebaseAnalytics: FirebaseAnalytics? = null
    /**
     * Runs first in the submit handler, before any preference change or navigation. A null value
     * skips it.
     */
    var onClose: (() -> Unit)? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Only outside touches are blocked here. Other dismissal behaviour is left at the dialog's
        // defaults.
        dialog?.setCanceledOnTouchOutside(false)
        return inflater.inflate(R.layout.custom_dialog_important, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initAction()
    }

    private fun initAction() {
        // This is null when the fragment has no context, and then the text below is formatted with
        // a null argument.
        val preferences = context?.let { PreferenceHelper.customPreference(it, "Input_data") }
        FirebaseAnalyticCustom.logEvent("voice_lock_record_success", "")

        requireView().findViewById<TextView>(R.id.tv2).text = getString(
            R.string.report_input,
            preferences?.let { PreferenceHelper.getInput(it) }
        )
        requireView().findViewById<AppCompatButton>(R.id.btnSubmitImportant).setOnClickListener {
            onClose?.invoke()

            // This is the "on_boarding" store, not the "Input_data" one read above.
            val preferences = PreferenceHelper.customPreference(requireContext(), "on_boarding")
            Toast.makeText(
                requireContext(), getString(R.string.successful_set_voice_password), Toast.LENGTH_LONG
            )
                .show()
            // The flag is cleared only if it is still true, so later submits leave it unchanged.
            if (PreferenceHelper.getFirstOpenApp(preferences)) {
                PreferenceHelper.setFirstOpenApp(preferences, false)

            }
            dismiss()
            // This runs only when the arguments hold "key" equal to "isSetTimerPin". Missing
            // arguments fall back to "" and skip it.
            if (arguments?.getString("key", "") == "isSetTimerPin") {
                PreferenceHelper.setSetTimerPin(PreferenceHelper.customPreference(requireContext(), "time_pin"), true)
            }
            val fragment: Fragment = VoiceLockFragment()


            // The host activity must be a MainActivity, or this cast throws.
            Util.pushToScreen(fragment, activity as MainActivity)


            FirebaseAnalyticCustom.logEvent("voice_lock_ok_click", "")
            FirebaseAnalyticCustom.logEvent("voice_lock_change_success", "")
        }
    }


    override fun onStart() {
        super.onStart()
        val displayRectangle = Rect()
        // System resources give the whole display's metrics, not the metrics of the activity
        // window.
        val displayMetrics = Resources.getSystem().displayMetrics
        displayMetrics.let { displayRectangle.set(0, 0, it.widthPixels, displayMetrics.heightPixels) }

        // dialog takes 85% of the screen width
        val dialogWidth = displayRectangle.width() * 0.85f

        // On a 1080 px wide display the width is 918 px, and the height follows the content.
        dialog?.window?.setLayout(
            dialogWidth.toInt(),
            WindowManager.LayoutParams.WRAP_CONTENT
        )
        // The transparent window background leaves only the inflated layout's own drawing visible.
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
    }
}
