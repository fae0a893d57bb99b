/*
 * Runs a two-step pattern setup on PatternLockView. The first drawing is held in firstPattern, and
 * the second must equal it. Only then is the pattern written to "password_pattern" together with
 * the set-up flag. The screen takes its background and text colour from the "theme_data" theme,
 * and the next screen is pushed right after this one is popped.
 */
package com.alvatec.applock.voicelock.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.itsxtt.patternlock.PatternLockView
import com.alvatec.applock.voicelock.MainActivity
import com.alvatec.applock.voicelock.R
import com.alvatec.applock.voicelock.core.BaseFragment
import com.alvatec.applock.voicelock.sharepreference.PreferenceHelper
import com.alvatec.applock.voicelock.utils.FirebaseAnalyticCustom
import com.alvatec.applock.voicelock.utils.Util

/**
 * Pattern setup: the pattern is drawn twice and saved when both match. Like PinCodeFragment, it
 * goes on to the voice setup, or back to the home when opened with arguments.
 */
class PatternLockFragment : BaseFragment() {

    /**
     * Empty means the next drawing is the first one; once set, it stays for the life of this
     * fragment instance.
     */
    private var firstPattern = ""

    /**
     * Lazy because requireContext needs the fragment attached; it is first read only when the
     * second drawing matches.
     */
    private val prefs by lazy {
        PreferenceHelper.customPreference(requireContext(), "password_pattern")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_pattern_lock, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val tvDescription = view.findViewById<TextView>(R.id.tvDescriptionPattern)
        tvDescription.setText(R.string.create_new_your_pattern)
        val theme = Util.getThemeToScreen(
            PreferenceHelper.getThemeCode(PreferenceHelper.customPreference(requireContext(), "theme_data"))
        )
        // A null bg or colorText keeps the layout's default background or text colour.
        theme.bg?.let { view.setBackgroundResource(it) }
        theme.colorText?.let { tvDescription.setTextColor(ContextCompat.getColor(requireContext(), it)) }

        view.findViewById<ImageView>(R.id.tvBackPatternLock).setOnClickListener {
            parentFragmentManager.popBackStack()
        }
        view.findViewById<PatternLockView>(R.id.patternView)
            .setOnPatternListener(object : PatternLockView.OnPatternListener {
                override fun onComplete(ids: ArrayList<Int>): Boolean {
                    // Stored as the dot ids joined with no separator, e.g. "048", as the readers
                    // expect.
                    val pattern = ids.joinToString("")
                    // First drawing: nothing is checked, it is only remembered. E.g. "048" is
                    // held; drawing "048" next saves it, while "047" shows the wrong-pattern
                    // toast.
                    if (firstPattern.isEmpty()) {
                        firstPattern = pattern
                        tvDescription.setText(R.string.draw_pattern_again)
                        FirebaseAnalyticCustom.logEvent("pattern_lock_set", "")
                        return true
                    }
                    // A mismatch keeps the first pattern, so the user retries the second drawing.
                    if (pattern != firstPattern) {
                        Toast.makeText(requireContext(), getString(R.string.wrong_pattern_code), Toast.LENGTH_LONG).show()
                        // False lets PatternLockView show the drawing as wrong.
                        return false
                    }
                    PreferenceHelper.setPatternPassword(prefs, pattern)
                    PreferenceHelper.setSetupPatternLock(prefs, true)
                    Toast.makeText(requireContext(), getString(R.string.successful_set_pattern_lock), Toast.LENGTH_LONG).show()
                    FirebaseAnalyticCustom.logEvent("pattern_lock_set_success", "")
                    parentFragmentManager.popBackStack()
                    // Any arguments bundle, even an empty one, leads to VoiceLockFragment; with
                    // none, SetupVoiceLockFragment follows.
                    Util.pushToScreen(
                        if (arguments != null) VoiceLockFragment() else SetupVoiceLockFragment(),
                        activity as MainActivity
                    )
                    return true
                }
            })
        // Logged once per view creation, after the listeners are in place.
        FirebaseAnalyticCustom.logEvent("pattern_lock_view", "")
    }
}
