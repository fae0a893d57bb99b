/*
 * Shows a four-slot PIN entry screen that unlocks the app lock when the typed digits match the
 * stored PIN. The keypad adapter reports pressed positions to verifyPassword, which edits the
 * shared passwordSetup string and calls setViewEditText to redraw the slots. When the fourth digit
 * arrives, setViewEditText compares the entry with the stored PIN and either closes
 * LockAppActivity or marks the slots red and posts runnablePinLock to reset after one second. A
 * theme code read from preferences picks colors and backgrounds throughout: -1 is the default look
 * and 9..13 the newer one.
 */
package com.alvatec.applock.voicelock.lockapp

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import com.alvatec.applock.voicelock.R
import com.alvatec.applock.voicelock.sharepreference.PreferenceHelper
import com.alvatec.applock.voicelock.utils.ThemeExt
import com.alvatec.applock.voicelock.utils.Util
import com.alvatec.applock.voicelock.utils.setViewEditText
import com.alvatec.applock.voicelock.view.BaseActivity
import com.alvatec.applock.voicelock.view.RecyclerViewPinLock
import com.alvatec.applock.voicelock.view.custom.CustomActionBar
import kotlinx.android.synthetic.main.window_pin_lock.view.*

class PinLockAppFragment : Fragment() {

    // Digits typed so far, from zero to four characters; the keypad handler, the redraw and the
    // reset runnable all read or write it.
    private var passwordSetup: String = ""
    // Preference stores are read lazily because requireContext only works once the fragment is
    // attached.
    private val prefsTheme by lazy { PreferenceHelper.customPreference(requireContext(), "theme_data") }
    private val prefsPinLock by lazy { PreferenceHelper.customPreference(requireContext(), "Input_data_pin_lock") }
    // Built on first use in setUpAdapter, with the theme code current at that moment.
    private val adapter by lazy {
        RecyclerViewPinLock(requireContext(), PreferenceHelper.getThemeCode(prefsTheme))
    }

    // Bound to the main looper so the delayed reset runs on the UI thread and can touch views.
    private val handler = Handler(Looper.getMainLooper())

    // Clears the entered PIN and the error message after a wrong attempt.
    private val runnablePinLock = Runnable {
        passwordSetup = ""
        // Redraws the slots as empty, with the cursor in the first slot.
        setViewEditText()
        setViewForDescription(R.string.enter_pin_code_to_unlock)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Log.d("CHECK_FRG", "onCreateView:PinLockAppFragment")
        return inflater.inflate(R.layout.window_pin_lock, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView attaches the adapter and draws the empty slots before initAction registers the
        // key handling.
        initView()
        initAction()
    }

    private fun initView() {
        setUpAdapter()
        setTheme()
        setViewEditText()
    }

    private fun initAction() {
        // Any theme other than the default -1 gets a white back button and title; codes 10 to 13
        // also get the custom bar background.
        if (PreferenceHelper.getThemeCode(prefsTheme) != -1) {
            requireView().action_bar.btnBack.setColorFilter(
                ContextCompat.getColor(requireContext(), R.color.white)
            )
            requireView().action_bar.tvTitle.setTextColor(
                ResourcesCompat.getColor(
                    requireContext().resources,
                    R.color.white,
                    requireContext().theme
                )
            )
            if (PreferenceHelper.getThemeCode(prefsTheme) in 10..13) {
                requireView().action_bar.setBackgroundResource(R.drawable.bg_custom_bar)
            }
        } else {
            requireView().action_bar.btnBack.setColorFilter(
                ContextCompat.getColor(requireContext(), R.color.blue_start)
            )
            requireView().action_bar.tvTitle.setTextColor(
                ResourcesCompat.getColor(
                    requireContext().resources,
                    R.color.color_4668FF,
                    requireContext().theme
                )
            )
        }
        // Back pops this fragment from the back stack instead of finishing the activity.
        requireView().action_bar.setCustomListener(object : CustomActionBar.CustomActionbarListener {
            override fun back() {
                parentFragmentManager.popBackStack()
            }
        })
        verifyPassword()
    }

    private fun verifyPassword() {
        // Positions 0-8 are the digits 1-9, position 10 is 0, anything else deletes the last digit.
        // Keys are ignored while a wrong four-digit PIN is shown, until runnablePinLock clears it.
        adapter.setOnItemClicked {
            if (passwordSetup.length == 4) return@setOnItemClicked
            if (it in 0..8) {
                passwordSetup += "${it.inc()}"
            } else if (it == 10) {
                passwordSetup += "0"
            } else {
                passwordSetup = Util.removeLastChar(passwordSetup)
            }
            // Redraws after every key. Reaching four characters here also triggers the PIN check
            // inside setViewEditText.
            setViewEditText()
        }
    }

    private fun setUpAdapter() {
        // With three columns, positions 9, 10 and 11 form the bottom row; 10 is the zero key, and
        // both 9 and 11 take the delete branch in verifyPassword.
        requireView().rv_button_pin_lock.layoutManager =
            GridLayoutManager(requireContext(), 3)
        adapter.dataModel = Util.listNumber
        requireView().rv_button_pin_lock.adapter = adapter
    }

    // ThemeExt applies the base styling first, and the checks below override parts of it for the
    // default theme and for codes 9 and 10.
    private fun setTheme() {
        ThemeExt.setThemePinLock(
            requireContext(),
            PreferenceHelper.getThemeCode(prefsTheme),
            adapter.dataModel,
            requireView().tv_description_create,
            requireView().contentPinCodeWindow,
            requireView().iv_pin_lock,
            requireView().imVPinlockConfirmChangeWindow
        )
        if (PreferenceHelper.getThemeCode(prefsTheme) == -1) {
            Util.layoutParam(149f, 149f, requireContext(), requireView().iv_pin_lock)
            requireView().iv_pin_lock.setBackgroundResource(R.drawable.ic_screen_pin_lock)
        }
        // Only codes 9 and 10 switch the bar and description to white here; other new-theme codes
        // keep what ThemeExt set.
        if (PreferenceHelper.getThemeCode(prefsTheme) == 9 || PreferenceHelper.getThemeCode(prefsTheme) == 10) {
            requireView().action_bar.colorTitle = R.color.white
            requireView().action_bar.colorTintButton = R.color.white
            requireView().tv_description_create.setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.white
                )
            )
        }
    }

    // Each filled slot shows its digit, the next slot shows the vertical-line cursor with the
    // selected background, and the rest stay empty and unselected. For example, with "47" typed,
    // slot 1 shows 4, slot 2 shows 7, slot 3 shows the cursor and slot 4 is blank.
    private fun setViewEditText() {
        when (passwordSetup.length) {
            0 -> {
                requireView().tv_pin_1.setViewEditText(
                    getString(R.string.line_vertical),
                    if (PreferenceHelper.getThemeCode(prefsTheme) in 9..13) R.drawable.bg_selected_ic_pin_new_theme
                    else R.drawable.bg_selected_ic_pin
                )
                requireView().tv_pin_2.setViewEditText()
                requireView().tv_pin_3.setViewEditText()
                requireView().tv_pin_4.setViewEditText()
            }
            1 -> {
                requireView().tv_pin_1.setViewEditText(
                    passwordSetup[0].toString(),
                    if (PreferenceHelper.getThemeCode(prefsTheme) in 9..13) R.drawable.bg_selected_ic_pin_new_theme
                    else R.drawable.bg_selected_ic_pin
                )
                requireView().tv_pin_2.setViewEditText(getString(R.string.line_vertical),
                    if (PreferenceHelper.getThemeCode(prefsTheme) in 9..13) R.drawable.bg_selected_ic_pin_new_theme
                    else R.drawable.bg_selected_ic_pin
                )
                requireView().tv_pin_3.setViewEditText()
                requireView().tv_pin_4.setViewEditText()
            }
            2 -> {
                requireView().tv_pin_1.setViewEditText(
                    passwordSetup[0].toString(),
                    if (PreferenceHelper.getThemeCode(prefsTheme) in 9..13) R.drawable.bg_selected_ic_pin_new_theme
                    else R.drawable.bg_selected_ic_pin
                )
                requireView().tv_pin_2.setViewEditText(
                    passwordSetup[1].toString(),
                    if (PreferenceHelper.getThemeCode(prefsTheme) in 9..13) R.drawable.bg_selected_ic_pin_new_theme
                    else R.drawable.bg_selected_ic_pin
                )
                requireView().tv_pin_3.setViewEditText(getString(R.string.line_vertical),
                    if (PreferenceHelper.getThemeCode(prefsTheme) in 9..13) R.drawable.bg_selected_ic_pin_new_theme
                    else R.drawable.bg_selected_ic_pin
                )
                requireView().tv_pin_4.setViewEditText()
            }
            3 -> {
                requireView().tv_pin_1.setViewEditText(
                    passwordSetup[0].toString(),
                    if (PreferenceHelper.getThemeCode(prefsTheme) in 9..13) R.drawable.bg_selected_ic_pin_new_theme
                    else R.drawable.bg_selected_ic_pin
                )
                requireView().tv_pin_2.setViewEditText(
                    passwordSetup[1].toString(),
                    if (PreferenceHelper.getThemeCode(prefsTheme) in 9..13) R.drawable.bg_selected_ic_pin_new_theme
                    else R.drawable.bg_selected_ic_pin
                )
                requireView().tv_pin_3.setViewEditText(
                    passwordSetup[2].toString(),
                    if (PreferenceHelper.getThemeCode(prefsTheme) in 9..13) R.drawable.bg_selected_ic_pin_new_theme
                    else R.drawable.bg_selected_ic_pin
                )
                requireView().tv_pin_4.setViewEditText(
                    getString(R.string.line_vertical),
                    if (PreferenceHelper.getThemeCode(prefsTheme) in 9..13) R.drawable.bg_selected_ic_pin_new_theme
                    else R.drawable.bg_selected_ic_pin
                )
            }
            4 -> {
                // A match closes the host activity. The cast requires the host to be
                // LockAppActivity, otherwise it throws ClassCastException.
                if (passwordSetup == PreferenceHelper.getInputPinLock(prefsPinLock)) {
                    (activity as LockAppActivity).closeLockAppActivity()
                } else {
                    // On a mismatch all four digits stay visible with the wrong-state background
                    // and isCorrect set to false.
                    requireView().tv_pin_1.setViewEditText(
                        passwordSetup[0].toString(),
                        if (PreferenceHelper.getThemeCode(prefsTheme) in 9..13) R.drawable.bg_wrong_ic_pin_new_theme
                        else R.drawable.bg_wrong_ic_pin,
                        false
                    )
                    requireView().tv_pin_2.setViewEditText(
                        passwordSetup[1].toString(),
                        if (PreferenceHelper.getThemeCode(prefsTheme) in 9..13) R.drawable.bg_wrong_ic_pin_new_theme
                        else R.drawable.bg_wrong_ic_pin,
                        false
                    )
                    requireView().tv_pin_3.setViewEditText(
                        passwordSetup[2].toString(),
                        if (PreferenceHelper.getThemeCode(prefsTheme) in 9..13) R.drawable.bg_wrong_ic_pin_new_theme
                        else R.drawable.bg_wrong_ic_pin,
                        false
                    )
                    requireView().tv_pin_4.setViewEditText(
                        passwordSetup[3].toString(),
                        if (PreferenceHelper.getThemeCode(prefsTheme) in 9..13) R.drawable.bg_wrong_ic_pin_new_theme
                        else R.drawable.bg_wrong_ic_pin,
                        false
                    )
                    // Must run after the slot redraws above, because the setViewEditText extension
                    // sets its own theme text color, which would replace the red.
                    setColorText()
                    setViewForDescription(R.string.please_try_again_pin_code, R.color.red, isError = true)
                    // The reset fires after 1000 ms. Until then passwordSetup stays at length
                    // four, so verifyPassword ignores every key.
                    handler.postDelayed(runnablePinLock, 1000)
                }
            }
        }
    }

    // Defaults give an empty, unselected slot in the correct state. The four-argument call inside
    // resolves to the imported helper, not to this three-parameter member, so it does not recurse;
    // theme text colors are applied after it.
    private fun EditText.setViewEditText(
        value: String = "",
        background: Int = if (PreferenceHelper.getThemeCode(prefsTheme) in 9..13) R.drawable.bg_unselect_ic_pin_new_theme
        else R.drawable.bg_unselect_ic_pin,
        isCorrect: Boolean = true,
    ) {
        setViewEditText(value, background, isCorrect, requireContext())
        // Only new-theme codes 9 to 13 also recolor the hint; other themes keep the helper's hint
        // color.
        if (PreferenceHelper.getThemeCode(prefsTheme) in 9..13) {
            setTextColor(ContextCompat.getColor(requireContext(), R.color.color_FFF3CE))
            setHintTextColor(ContextCompat.getColor(requireContext(), R.color.color_FFF3CE))
        } else {
            setTextColor(ContextCompat.getColor(requireContext(), R.color.color_edit_text_pin_lock))
        }
    }

    // Paints all four slot digits red to signal the wrong PIN.
    private fun setColorText() {
        requireView().tv_pin_1.setTextColor(ContextCompat.getColor(requireContext(), R.color.red))
        requireView().tv_pin_2.setTextColor(ContextCompat.getColor(requireContext(), R.color.red))
        requireView().tv_pin_3.setTextColor(ContextCompat.getColor(requireContext(), R.color.red))
        requireView().tv_pin_4.setTextColor(ContextCompat.getColor(requireContext(), R.color.red))
    }

    // The color argument is used only when isError is true. Otherwise the text is black for the
    // default theme -1 and white for any other code. A null isError counts as not an error.
    private fun setViewForDescription(
        string: Int,
        color: Int = R.color.black,
        tvDescription: TextView = requireView().tv_description_create,
        isError: Boolean? = false
    ) {
        tvDescription.setText(string)
        tvDescription.setTextColor(
            ContextCompat.getColor(
                requireContext(),
                if (isError != true) {
                    if (PreferenceHelper.getThemeCode(prefsTheme) == -1) R.color.black else R.color.white
                } else color
            )
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removes a pending reset so it cannot call requireView after the view is gone, which
        // would throw IllegalStateException.
        handler.removeCallbacks(runnablePinLock)
        // The banner is reloaded only when the host extends BaseActivity.
        if (requireActivity() is BaseActivity) {
            (requireActivity() as BaseActivity).reloadBanner()
        }
    }

}
