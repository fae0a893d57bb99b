/*
 * Shows the thank-you layout as a DialogFragment and records in "rate_me_app" that it has been
 * shown.
 */
package com.alvatec.applock.voicelock.view.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.alvatec.applock.voicelock.R
import com.alvatec.applock.voicelock.sharepreference.PreferenceHelper

/**
 * Thanks the user once after rating: showing it marks the dialog as shown in "rate_me_app".
 */
class RateSuccessDialog(private val onClose: () -> Unit = {}) : DialogFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.dialog_rate_success, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Written each time the view is created, before any tap, so the flag is set even if the
        // dialog is closed by back or an outside touch.
        PreferenceHelper.setShowDialogSuccess(
            PreferenceHelper.customPreference(requireContext(), "rate_me_app"), true
        )
        // Only this button runs onClose; other ways of closing the dialog skip it.
        view.findViewById<TextView>(R.id.btn_dismiss).setOnClickListener {
            dismiss()
            onClose.invoke()
        }
    }
}
