/*
 * Themes the screen from "theme_data", then compares each completed drawing on PatternLockView
 * with the pattern stored in "password_pattern". On a match it logs, pops itself and pushes
 * PatternCodeEstablishFragment. On a mismatch it rewrites the description in red and returns
 * false. The forward button opens ForgetPasswordFragment with KEY_PIN set to FORWARD_PATTERN_LOCK,
 * and back only pops.
 */
package com.alvatec.applock.voicelock.view

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.itsxtt.patternlock.PatternLockView
import com.alvatec.applock.voicelock.MainActivity
import com.alvatec.applock.voicelock.R
import com.alvatec.applock.voicelock.core.BaseFragment
import com.alvatec.applock.voicelock.lockapp.ForgetPasswordFragment
import com.alvatec.applock.voicelock.sharepreference.PreferenceHelper
import com.alvatec.applock.voicelock.utils.FirebaseAnalyticCustom
import com.alvatec.applock.voicelock.utils.Util

/**
 * Asks for the current pattern before it can be changed. The right one replaces this screen with
 * PatternCodeEstablishFragment; a wrong one shows the error look.
 */
class ValidatePatternLockChangeFragment : BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Log.d("CHECK_FRG", "onCreateView: ValidatePatternLockChangeFragment")
        return inflater.inflate(R.layout.fragment_validate_pattern_lock_change, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A null colorTheme from the saved theme keeps the layout's own background.
        val prefsTheme = PreferenceHelper.customPreference(requireContext(), "theme_data")
        Util.getThemeToScreen(PreferenceHelper.getThemeCode(prefsTheme)).colorTheme?.let {
            view.setBackgroundResource(it)
        }
        val tvDescription = view.findViewById<TextView>(R.id.tvDescriptionPatternValidate)
        tvDescription.setText(R.string.draw_old_your_pattern)
        view.findViewById<ImageView>(R.id.tvBackPatternLockValidate).setOnClickListener {
            parentFragmentManager.popBackStack()
        }
        view.findViewById<TextView>(R.id.btnForwardPatten).setOnClickListener {
            // Nothing is popped here first, unlike the success path.
            Util.pushToScreen(ForgetPasswordFragment(), activity as MainActivity, "KEY_PIN", "FORWARD_PATTERN_LOCK")
        }
        view.findViewById<PatternLockView>(R.id.patternViewValidate)
            .setOnPatternListener(object : PatternLockView.OnPatternListener {
                override fun onComplete(ids: ArrayList<Int>): Boolean {
                    // The stored pattern is read on each attempt, so the latest saved value is
                    // compared.
                    val prefsPattern = PreferenceHelper.customPreference(requireContext(), "password_pattern")
                    // Dot ids joined with no separator, the format stored under password_pattern.
                    if (ids.joinToString("") == PreferenceHelper.getPatternPassword(prefsPattern)) {
                        FirebaseAnalyticCustom.logEvent("pattern_lock_change", "")
                        // Popping before the push keeps this check screen from sitting beneath the
                        // new-pattern screen.
                        parentFragmentManager.popBackStack()
                        Util.pushToScreen(PatternCodeEstablishFragment(), activity as MainActivity)
                        return true
                    }
                    // The error text and colour are not reset afterwards; they stay until the view
                    // is recreated or the right pattern is drawn.
                    tvDescription.setText(R.string.wrong_pattern_code)
                    tvDescription.setTextColor(ContextCompat.getColor(requireContext(), R.color.red))
                    // False lets PatternLockView show the drawing as wrong.
                    return false
                }
            })
    }
}
