/*
 * Confirms a pattern by asking the user to redraw it and comparing it with the stored one. On each
 * resume it sets the background from the saved theme. The pattern listener joins the drawn cell
 * ids into one string and compares it with the stored pattern password. A match shows a success
 * toast and pops the back stack, while a mismatch shows an error toast and keeps the screen open
 * so the user can try again. The back button also pops the stack.
 */
package com.alvatec.applock.voicelock.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout

import com.itsxtt.patternlock.PatternLockView
import com.alvatec.applock.voicelock.R
import com.alvatec.applock.voicelock.core.BaseFragment
import com.alvatec.applock.voicelock.sharepreference.PreferenceHelper
import com.alvatec.applock.voicelock.utils.Util

class ConfirmEstablishFragment : BaseFragment() {

    /**
     * Applied on each resume rather than once, so a theme change made on another screen shows on
     * return.
     */
    override fun onResume() {
        super.onResume()
        setTheme()
    }

    private fun setTheme() {
        // If the fragment has no context, it returns early and leaves the background untouched.
        val prefsThemeData =
            PreferenceHelper.customPreference(context ?: return, "theme_data")
        val theme = Util.getThemeToScreen(PreferenceHelper.getThemeCode(prefsThemeData))
        // A null colorTheme keeps the layout's default background.
        theme.colorTheme?.let {
            requireView().findViewById<ConstraintLayout>(R.id.content5)
                .setBackgroundResource(it)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_confirm_establish, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initAction()
    }

    private fun initAction() {
        requireView().findViewById<PatternLockView>(R.id.patternViewConfirmEstablish)
            .setOnPatternListener(object : PatternLockView.OnPatternListener {
                // Joins ids with no separator: for example, cells [0, 1, 2, 5] become "0125".
                override fun onComplete(ids: ArrayList<Int>): Boolean {
                    var results = ""
                    for (x in ids) {
                        results +=  x.toString()
                    }
                    // Without a context, password ends up null, and null never equals the drawn
                    // string, so the wrong-password branch runs.
                    val prefsPassPattern = context?.let {
                        PreferenceHelper.customPreference(
                            it,
                            "password_pattern"
                        )
                    }
                    val password = prefsPassPattern?.let { PreferenceHelper.getPatternPassword(it) }
                    // Plain string equality, so a match needs the stored value to be in the same
                    // joined-digit form.
                    if (password == results) {
                        Toast.makeText(context, getString(R.string.pattern_successful_change), Toast.LENGTH_LONG).show()
                        // Safe calls skip the pop if the fragment is already detached.
                        activity?.supportFragmentManager?.popBackStack()
                    }else{
                        Toast.makeText(context, getString(R.string.wrong_password), Toast.LENGTH_LONG).show()
                    }
                    return true
                }
            })
        requireView().findViewById<ImageView>(R.id.tvBackConfirm).setOnClickListener {
            requireActivity().supportFragmentManager.popBackStack()
        }
    }

}
