/*
 * Themes the screen from "theme_data" and shows a pattern pad for the new pattern. The first
 * completed drawing is written to "password_pattern" and the pattern lock is marked as set up.
 * This screen then gives way to the confirm screen. The new pattern is not drawn twice here;
 * whatever is drawn first is stored.
 */
package com.alvatec.applock.voicelock.view

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.itsxtt.patternlock.PatternLockView
import com.alvatec.applock.voicelock.MainActivity
import com.alvatec.applock.voicelock.R
import com.alvatec.applock.voicelock.core.BaseFragment
import com.alvatec.applock.voicelock.sharepreference.PreferenceHelper
import com.alvatec.applock.voicelock.utils.FirebaseAnalyticCustom
import com.alvatec.applock.voicelock.utils.Util

/**
 * Draws the new pattern after the old one was checked. It is saved at once, because
 * ConfirmEstablishFragment, which replaces this screen, compares the redraw with the stored pattern.
 */
class PatternCodeEstablishFragment : BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Log.d("CHECK_FRG", "onCreateView: PatternCodeEstablishFragment")
        return inflater.inflate(R.layout.fragment_pattern_code_establish, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The saved theme code picks a theme; a null colorTheme leaves the layout's own
        // background.
        val prefsTheme = PreferenceHelper.customPreference(requireContext(), "theme_data")
        Util.getThemeToScreen(PreferenceHelper.getThemeCode(prefsTheme)).colorTheme?.let {
            view.setBackgroundResource(it)
        }
        view.findViewById<TextView>(R.id.tvDescriptionPatternEstablish)
            .setText(R.string.draw_new_your_pattern_to_change)
        view.findViewById<ImageView>(R.id.tvBackPatternLockEstablish).setOnClickListener {
            // Back only pops this screen, so no pattern is written.
            parentFragmentManager.popBackStack()
        }
        view.findViewById<PatternLockView>(R.id.patternViewEstablish)
            .setOnPatternListener(object : PatternLockView.OnPatternListener {
                override fun onComplete(ids: ArrayList<Int>): Boolean {
                    val prefsPattern = PreferenceHelper.customPreference(requireContext(), "password_pattern")
                    // Same format as the other pattern screens: ids [0, 4, 8] are stored as "048".
                    PreferenceHelper.setPatternPassword(prefsPattern, ids.joinToString(""))
                    PreferenceHelper.setSetupPatternLock(prefsPattern, true)
                    FirebaseAnalyticCustom.logEvent("pattern_lock_change_success", "")
                    // This screen is popped before ConfirmEstablishFragment is pushed, so it is
                    // not kept beneath the confirm screen.
                    parentFragmentManager.popBackStack()
                    Util.pushToScreen(ConfirmEstablishFragment(), activity as MainActivity)
                    // True tells PatternLockView that the drawing is accepted; the validation
                    // screens return false to show it as wrong.
                    return true
                }
            })
    }
}
