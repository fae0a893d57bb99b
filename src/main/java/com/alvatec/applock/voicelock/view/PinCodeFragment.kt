/*
 * Runs a two-pass PIN creation screen. A 3-column keypad grid reports taps, each tap edits
 * passwordSetup, and setViewEditText redraws four single-digit boxes from its length. When the
 * fourth digit arrives on the first pass, the entry moves to confirmPassword, isSetupPassword
 * becomes true and input restarts. On the second pass a match stores the PIN and a setup flag in
 * the "Input_data_pin_lock" preferences and leaves the screen, while a mismatch shows the boxes as
 * wrong and posts runnable to clear the entry one second later.
 */
package com.alvatec.applock.voicelock.view

import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import com.google.firebase.analytics.FirebaseAnalytics
import com.alvatec.applock.voicelock.MainActivity
import com.alvatec.applock.voicelock.R
import com.alvatec.applock.voicelock.core.BaseFragment
import com.alvatec.applock.voicelock.sharepreference.PreferenceHelper
import com.alvatec.applock.voicelock.utils.FirebaseAnalyticCustom
import com.alvatec.applock.voicelock.utils.ThemeExt
import com.alvatec.applock.voicelock.utils.Util
import com.alvatec.applock.voicelock.utils.invisible
import com.alvatec.applock.voicelock.utils.setViewEditText
import com.alvatec.applock.voicelock.view.custom.CustomActionBar
import kotlinx.android.synthetic.main.fragment_pin_code.view.*

class PinCodeFragment : BaseFragment() {

    // Digits typed in the current pass. Its length, 0 to 4, picks the branch taken in
    // setViewEditText().
    private var passwordSetup = ""
    // Holds the first-pass PIN, which is compared against the second pass once four digits are
    // entered.
    private var confirmPassword = ""
    // Bound to the main looper, so the delayed runnable touches views on the UI thread.
    private val handler = Handler(Looper.getMainLooper())
    // False during the first entry and true during confirmation. It is not set back to false after
    // a mismatch, so retries stay on the confirmation pass.
    private var isSetupPassword = false
    private lateinit var mAdapter : RecyclerViewPinLock

    private var firebaseAnalytics : FirebaseAnalytics? = null

    // Lazy because requireContext() only works once the fragment is attached. The first read
    // happens during view setup.
    private val prefs by lazy {
        PreferenceHelper.customPreference(requireContext(), "Input_data_pin_lock")
    }

    private val prefsTheme by lazy {
        PreferenceHelper.customPreference(requireContext(), "theme_data")
    }

    // Clears the failed attempt after a mismatch. Redrawing at length 0 puts the cursor back in
    // the first box and resets all four text colours through the helper at 196.
    private val runnable = Runnable {
        passwordSetup = ""
        setViewEditText()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        Log.d("CHECK_FRG", "onCreateView: PinCodeFragment")
        return inflater.inflate(R.layout.fragment_pin_code, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView must run before initAction and setTheme, since both read mAdapter, which
        // setUpAdapter() initializes.
        initView()
        initAction()
        setTheme()
    }

    private fun setTheme() {
        ThemeExt.setThemePinLock(requireContext(), PreferenceHelper.getThemeCode(prefsTheme), mAdapter.dataModel, requireView().tv_description_create,
            requireView().contentPinCode, requireView().imgpinlock, requireView().imglock)

        // A code of -1 takes the default styling: the plain action-bar background, plus the
        // pattern icon on imgpinlock, which is then hidden.
        if (PreferenceHelper.getThemeCode(prefsTheme) != -1) {
            // Theme codes 9..13 use the new-style theme resources
            if (PreferenceHelper.getThemeCode(prefsTheme) in 9..13) {
                requireView().tbPinCode?.background = AppCompatResources.getDrawable(requireContext(), R.drawable.bg_custom_bar)
            } else {
                requireView().tbPinCode?.background =  AppCompatResources.getDrawable(requireContext(), R.drawable.bg_tranparent)
            }
        } else {
            requireView().tbPinCode?.background =  AppCompatResources.getDrawable(requireContext(), R.drawable.bg_custom_action_bar)
            requireView().imgpinlock.setBackgroundResource(R.drawable.ic_icon_frament_pattern_new)
            requireView().imgpinlock.invisible()
        }
    }

    private fun initView() {
        setUpAdapter()
        FirebaseAnalyticCustom.logEvent("pin_code_view", "")
        setViewEditText()
    }

    private fun initAction() {
        // Back pops the back stack and drops any partial entry.
        requireView().tbPinCode.setCustomListener(object : CustomActionBar.CustomActionbarListener {
            override fun back() {
                parentFragmentManager.popBackStack()
            }
        })

        setUpPassword()
    }

    private fun setUpPassword() {

        // This prompt covers the first pass. The confirmation pass replaces it with
        // R.string.enter_pin_code_again.
        setViewForDescription(R.string.create_new_password)

        Toast.makeText(context,getString(R.string.create_new_password), Toast.LENGTH_LONG).show()

        mAdapter.apply {
            // Example: tapping positions 0, 1 and 10 builds "120". Any position other than 0..8
            // and 10 removes the last character.
            setOnItemClicked {
                // Positions 0..8 are digits 1..9, position 10 is 0, anything else deletes
                passwordSetup = if (it in 0..8) {
                    passwordSetup + (it+1).toString()
                } else if (it == 10) {
                    passwordSetup + "0"
                } else {
                    Util.removeLastChar(passwordSetup)
                }

                // Each redraw also performs the four-digit check, so the pass completes on the tap
                // that adds the fourth digit.
                setViewEditText()
            }
        }
    }

    private fun setUpAdapter(){
        // Three columns lay the keypad entries from Util.listNumber out as a grid. The tap
        // positions used in setUpPassword() index into that list.
        requireView().rv_button_pin_lock.layoutManager = GridLayoutManager(requireContext(),3)
        mAdapter = RecyclerViewPinLock(requireContext(), PreferenceHelper.getThemeCode(prefsTheme))
        mAdapter.dataModel = Util.listNumber
        requireView().rv_button_pin_lock.adapter = mAdapter
    }

    private fun setViewEditText() {
        // Boxes before the current length show the typed digits, and the next box shows
        // R.string.line_vertical as a cursor. For example, at length 2, boxes 1 and 2 show digits,
        // box 3 shows the cursor, and box 4 is empty with the helper's default unselected
        // background.
        when (passwordSetup.length) {
            0 -> {
                setViewEditText(requireView().tv_pin_1,getString(R.string.line_vertical), if (PreferenceHelper.getThemeCode(prefsTheme) in 9..13)  R.drawable.bg_selected_ic_pin_new_theme else R.drawable.bg_selected_ic_pin)
                setViewEditText(requireView().tv_pin_2,"")
                setViewEditText(requireView().tv_pin_3,"")
                setViewEditText(requireView().tv_pin_4,"")
            }
            1 -> {
                setViewEditText(requireView().tv_pin_1,passwordSetup[0].toString(), if (PreferenceHelper.getThemeCode(prefsTheme) in 9..13)  R.drawable.bg_selected_ic_pin_new_theme else R.drawable.bg_selected_ic_pin)
                setViewEditText(requireView().tv_pin_2,getString(R.string.line_vertical), if (PreferenceHelper.getThemeCode(prefsTheme) in 9..13)  R.drawable.bg_selected_ic_pin_new_theme else R.drawable.bg_selected_ic_pin)
                setViewEditText(requireView().tv_pin_3,"")
                setViewEditText(requireView().tv_pin_4,"")
            }
            2 -> {
                setViewEditText(requireView().tv_pin_1,passwordSetup[0].toString(), if (PreferenceHelper.getThemeCode(prefsTheme) in 9..13)  R.drawable.bg_selected_ic_pin_new_theme else R.drawable.bg_selected_ic_pin)
                setViewEditText(requireView().tv_pin_2,passwordSetup[1].toString(), if (PreferenceHelper.getThemeCode(prefsTheme) in 9..13)  R.drawable.bg_selected_ic_pin_new_theme else R.drawable.bg_selected_ic_pin)
                setViewEditText(requireView().tv_pin_3,getString(R.string.line_vertical), if (PreferenceHelper.getThemeCode(prefsTheme) in 9..13)  R.drawable.bg_selected_ic_pin_new_theme else R.drawable.bg_selected_ic_pin)
                setViewEditText(requireView().tv_pin_4,"")
            }
            3 -> {
                setViewEditText(requireView().tv_pin_1,passwordSetup[0].toString(), if (PreferenceHelper.getThemeCode(prefsTheme) in 9..13)  R.drawable.bg_selected_ic_pin_new_theme else R.drawable.bg_selected_ic_pin)
                setViewEditText(requireView().tv_pin_2,passwordSetup[1].toString(), if (PreferenceHelper.getThemeCode(prefsTheme) in 9..13)  R.drawable.bg_selected_ic_pin_new_theme else R.drawable.bg_selected_ic_pin)
                setViewEditText(requireView().tv_pin_3,passwordSetup[2].toString(), if (PreferenceHelper.getThemeCode(prefsTheme) in 9..13)  R.drawable.bg_selected_ic_pin_new_theme else R.drawable.bg_selected_ic_pin)
                setViewEditText(requireView().tv_pin_4,getString(R.string.line_vertical), if (PreferenceHelper.getThemeCode(prefsTheme) in 9..13)  R.drawable.bg_selected_ic_pin_new_theme else R.drawable.bg_selected_ic_pin)
            }
            // Four digits end a pass. What happens next depends on whether this is the first entry
            // or the confirmation.
            4 -> {
                if (isSetupPassword) {
                    if (passwordSetup == confirmPassword) {
                        // The PIN and the setup flag are written before the fragment pops itself.
                        // The screen pushed next is chosen by whether arguments were supplied.
                        PreferenceHelper.setInputPinLock(prefs,passwordSetup)
                        PreferenceHelper.setSetupPinLock(prefs,true)
                        Toast.makeText(context,getString(R.string.successful_set_pin_lock), Toast.LENGTH_LONG).show()
                        FirebaseAnalyticCustom.logEvent("pin_code_set_success", "")
                        // Pops this screen first, then pushes the next one. With arguments
                        // present, VoiceLockFragment is pushed only when SDK_INT >= M. With no
                        // arguments, SetupVoiceLockFragment is pushed.
                        this@PinCodeFragment.parentFragmentManager.popBackStack()
                        if (this@PinCodeFragment.arguments != null){
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                Util.pushToScreen(VoiceLockFragment(), activity as MainActivity)
                            }
                        }
                        else {
                            Util.pushToScreen(SetupVoiceLockFragment(), activity as MainActivity)
                        }
                    } else {
                        // On a mismatch the boxes keep the typed digits but get the wrong-state
                        // background, and isCorrect is passed as false.
                        setViewEditText(requireView().tv_pin_1,passwordSetup[0].toString(), if (PreferenceHelper.getThemeCode(prefsTheme) in 9..13)  R.drawable.bg_wrong_ic_pin_new_theme else R.drawable.bg_wrong_ic_pin, false)
                        setViewEditText(requireView().tv_pin_2,passwordSetup[1].toString(), if (PreferenceHelper.getThemeCode(prefsTheme) in 9..13)  R.drawable.bg_wrong_ic_pin_new_theme else R.drawable.bg_wrong_ic_pin, false)
                        setViewEditText(requireView().tv_pin_3,passwordSetup[2].toString(), if (PreferenceHelper.getThemeCode(prefsTheme) in 9..13)  R.drawable.bg_wrong_ic_pin_new_theme else R.drawable.bg_wrong_ic_pin, false)
                        setViewEditText(requireView().tv_pin_4,passwordSetup[3].toString(), if (PreferenceHelper.getThemeCode(prefsTheme) in 9..13)  R.drawable.bg_wrong_ic_pin_new_theme else R.drawable.bg_wrong_ic_pin, false)
                        Toast.makeText(requireContext(),getString(R.string.wrong_pin_code), Toast.LENGTH_LONG).show()
                        setColorText()
                        setViewForDescription(R.string.please_again,R.color.red)
                        // After 1000 ms runnable clears only passwordSetup. confirmPassword is
                        // kept, so the next four digits are checked against the same first-pass
                        // PIN.
                        handler.postDelayed(runnable, 1000L)
                    }
                } else {
                    Toast.makeText(requireContext(),getString(R.string.enter_pin_code_again), Toast.LENGTH_LONG).show()
                    // First pass done. The entry is saved for comparison, the input is emptied,
                    // and the redraw below shows four empty boxes with the cursor in the first.
                    confirmPassword = passwordSetup
                    // The description text is black in the default theme (-1) and white in every
                    // other theme.
                    setViewForDescription(R.string.enter_pin_code_again,  if (PreferenceHelper.getThemeCode(prefsTheme) == -1) R.color.black else R.color.white)
                    isSetupPassword = true
                    passwordSetup = ""
                    setViewEditText()
                }
            }
        }
    }

    // Draws one box. The default background is the unselected drawable for the active theme style.
    // After the extension call, the text colour is forced from the theme, so red text set by
    // setColorText() lasts only until the next redraw. The hint colour is changed only for theme
    // codes 9..13.
    private fun setViewEditText(
        editText: EditText,
        value: String = "", background: Int = if (PreferenceHelper.getThemeCode(prefsTheme) in 9..13)  R.drawable.bg_unselect_ic_pin_new_theme else R.drawable.bg_unselect_ic_pin,
        isCorrect: Boolean = true,
    ) {
        editText.setViewEditText(value,background, isCorrect, requireContext())

        if (PreferenceHelper.getThemeCode(prefsTheme) in 9..13) {
            editText.setTextColor(ContextCompat.getColor(requireContext(),R.color.color_FFF3CE))
            editText.setHintTextColor(ContextCompat.getColor(requireContext(),R.color.color_FFF3CE))
        } else {
            editText.setTextColor(ContextCompat.getColor(requireContext(),R.color.color_edit_text_pin_lock))
        }
    }

    // Paints all four boxes' text red as mismatch feedback, on top of the wrong-state backgrounds.
    private fun setColorText() {
        listOf(requireView().tv_pin_1,requireView().tv_pin_2,requireView().tv_pin_3,requireView().tv_pin_4).forEach { editTex ->
            editTex.setTextColor(ContextCompat.getColor(requireContext(), R.color.red))
        }
    }

    // The colour defaults to black. Callers pass red for a mismatch, or a theme-dependent colour
    // for the confirmation prompt.
    private fun setViewForDescription(string: Int, color : Int = R.color.black) {
        requireView().tv_description_create.setText(string)
        requireView().tv_description_create.setTextColor(ContextCompat.getColor(requireContext(), color))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels a pending clear. Otherwise it could fire after the view is gone, and
        // requireView() would then throw IllegalStateException.
        handler.removeCallbacks(runnable)
    }
}
