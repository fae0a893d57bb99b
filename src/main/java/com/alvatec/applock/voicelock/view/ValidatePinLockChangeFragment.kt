/*
 * Builds a three-column keypad from Util.listNumber, styles it with ThemeExt and collects taps
 * into passwordSetup. The four boxes are redrawn through setPinBoxes after each change. At four
 * digits, checkPassword compares the entry with the PIN in "Input_data_pin_lock". A wrong PIN
 * posts a one-second reset on the main Handler. onDestroyView removes that reset so it never calls
 * requireView after the view is gone.
 */
package com.alvatec.applock.voicelock.view

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alvatec.applock.voicelock.MainActivity
import com.alvatec.applock.voicelock.R
import com.alvatec.applock.voicelock.core.BaseFragment
import com.alvatec.applock.voicelock.lockapp.ForgetPasswordFragment
import com.alvatec.applock.voicelock.sharepreference.PreferenceHelper
import com.alvatec.applock.voicelock.utils.FirebaseAnalyticCustom
import com.alvatec.applock.voicelock.utils.ThemeExt
import com.alvatec.applock.voicelock.utils.Util
import com.alvatec.applock.voicelock.utils.setViewEditText
import com.alvatec.applock.voicelock.view.custom.CustomActionBar

/**
 * Asks for the current PIN before it can be changed. The right four digits replace this screen
 * with PinCodeEstablishFragment; wrong ones stay red for one second and are then cleared.
 */
class ValidatePinLockChangeFragment : BaseFragment() {

    /**
     * Digits typed so far; its length drives both the box drawing and the four-digit check.
     */
    private var passwordSetup = ""
    /**
     * Set in onViewCreated before the keypad can deliver any click.
     */
    private lateinit var mAdapter: RecyclerViewPinLock
    private val prefs by lazy { PreferenceHelper.customPreference(requireContext(), "Input_data_pin_lock") }
    private val prefsTheme by lazy { PreferenceHelper.customPreference(requireContext(), "theme_data") }
    /**
     * Bound to the main looper so the reset runs on the UI thread that owns the boxes.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Clears the wrong entry and redraws four empty boxes with the marker in the first.
     */
    private val runnable = Runnable {
        passwordSetup = ""
        setViewEditText()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Log.d("CHECK_FRG", "onCreateView: ValidatePinLockChangeFragment")
        return inflater.inflate(R.layout.fragment_validate_pin_lock_change, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A code of -1 keeps the default look here: no action bar background change and black
        // description text.
        val themeCode = PreferenceHelper.getThemeCode(prefsTheme)
        val rvButton: RecyclerView = view.findViewById(R.id.rv_button_pin_lock)
        rvButton.layoutManager = GridLayoutManager(requireContext(), 3)
        mAdapter = RecyclerViewPinLock(requireContext(), themeCode)
        // The same list object is handed to ThemeExt below, so the keys are styled on the models
        // the adapter binds.
        mAdapter.dataModel = Util.listNumber
        rvButton.adapter = mAdapter
        val actionBar = view.findViewById<CustomActionBar>(R.id.tbValidatePinLockChange)
        ThemeExt.setThemePinLock(
            requireContext(), themeCode, mAdapter.dataModel,
            view.findViewById(R.id.tv_description_create), view.findViewById(R.id.contentPinCode),
            view.findViewById(R.id.imgpinlock), view.findViewById(R.id.imglock),
            actionBar, view.findViewById(R.id.btnForward)
        )
        // Codes 9 to 13 get bg_custom_bar and any other set code a transparent bar; the same range
        // selects the new-theme box drawables in setPinBoxes.
        if (themeCode != -1) {
            actionBar.background = AppCompatResources.getDrawable(
                requireContext(),
                if (themeCode in 9..13) R.drawable.bg_custom_bar else R.drawable.bg_tranparent
            )
        }
        actionBar.setCustomListener(object : CustomActionBar.CustomActionbarListener {
            override fun back() {
                parentFragmentManager.popBackStack()
            }
        })
        view.findViewById<TextView>(R.id.btnForward).setOnClickListener {
            Util.pushToScreen(ForgetPasswordFragment(), activity as MainActivity, "KEY_PIN", "FORWARD_PIN_LOCK")
        }
        // The description starts as the request for the old PIN, coloured by setViewForDescription
        // from the theme.
        setViewForDescription(R.string.enter_old_password)
        // Positions 0-8 are digits 1-9, position 10 is 0, any other position deletes the last digit.
        mAdapter.setOnItemClicked { position ->
            passwordSetup = when (position) {
                in 0..8 -> passwordSetup + (position + 1)
                // E.g. taps at positions 0, 4, 8 and 10 build "1", "15", "159" and then "1590".
                10 -> passwordSetup + "0"
                else -> Util.removeLastChar(passwordSetup)
            }
            // Lengths above 4 leave the boxes as they are until the pending reset clears them.
            when (passwordSetup.length) {
                in 0..3 -> setViewEditText()
                // The fourth digit skips the plain redraw; checkPassword draws either the next
                // screen or the red boxes.
                4 -> checkPassword()
            }
        }
        setViewEditText()
    }

    private fun checkPassword() {
        // Compared as strings, so leading zeros count: "0123" matches only "0123".
        if (passwordSetup == PreferenceHelper.getInputPinLock(prefs)) {
            FirebaseAnalyticCustom.logEvent("pin_code_change", "")
            // This check screen leaves the back stack, so back from the new PIN skips it.
            parentFragmentManager.popBackStack()
            Util.pushToScreen(PinCodeEstablishFragment(), activity as MainActivity)
        } else {
            // The boxes turn red while passwordSetup still holds the four wrong digits.
            setViewEditText(false)
            Toast.makeText(requireContext(), getString(R.string.wrong_pin_code), Toast.LENGTH_LONG).show()
            setViewForDescription(R.string.please_try_again_pin_code, R.color.red, true)
            // Taps made during this second keep appending, and the reset then clears them all; the
            // red description is not restored by the reset.
            handler.postDelayed(runnable, 1000L)
        }
    }

    /**
     * The theme code is read again on each call, so the box drawables follow the current
     * "theme_data" value.
     */
    private fun setViewEditText(isCorrect: Boolean = true) {
        setPinBoxes(
            listOf(R.id.tv_pin_1, R.id.tv_pin_2, R.id.tv_pin_3, R.id.tv_pin_4).map { requireView().findViewById<EditText>(it) },
            passwordSetup, PreferenceHelper.getThemeCode(prefsTheme), isCorrect
        )
    }

    /**
     * colorId applies only when isError is set; otherwise the text is black for theme code -1 and
     * white for any other code.
     */
    private fun setViewForDescription(stringId: Int, colorId: Int = R.color.black, isError: Boolean = false) {
        val tvDescription = requireView().findViewById<TextView>(R.id.tv_description_create)
        tvDescription.setText(stringId)
        tvDescription.setTextColor(
            ContextCompat.getColor(
                requireContext(),
                if (isError) colorId else if (PreferenceHelper.getThemeCode(prefsTheme) == -1) R.color.black else R.color.white
            )
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        handler.removeCallbacks(runnable)
    }
}

/**
 * Draws four PIN boxes: typed digits and the line_vertical marker in the next box get the selected
 * background, later boxes the unselected one, and a wrong PIN turns all four red. Also used by the
 * lock window of VoiceLockService.
 */
internal fun setPinBoxes(boxes: List<EditText>, password: String, themeCode: Int, isCorrect: Boolean) {
    // Same 9 to 13 range that picks the action bar background in ValidatePinLockChangeFragment.
    val newTheme = themeCode in 9..13
    boxes.forEachIndexed { index, editText ->
        val background = when {
            !isCorrect -> if (newTheme) R.drawable.bg_wrong_ic_pin_new_theme else R.drawable.bg_wrong_ic_pin
            // index <= length selects the typed boxes and the next empty one; e.g. with "15",
            // boxes 0 to 2 are selected and box 3 is not, and with four digits all four are
            // selected.
            index <= password.length -> if (newTheme) R.drawable.bg_selected_ic_pin_new_theme else R.drawable.bg_selected_ic_pin
            else -> if (newTheme) R.drawable.bg_unselect_ic_pin_new_theme else R.drawable.bg_unselect_ic_pin
        }
        // The box at index length shows line_vertical as the next-input marker, and later boxes
        // stay blank; with four digits no marker is shown.
        val value = password.getOrNull(index)?.toString()
            ?: if (index == password.length) editText.context.getString(R.string.line_vertical) else ""
        editText.setViewEditText(value, background, isCorrect, editText.context)
        // Set after setViewEditText, so these colours are the ones that remain.
        editText.setTextColor(
            ContextCompat.getColor(
                editText.context,
                if (!isCorrect) R.color.red else if (newTheme) R.color.color_FFF3CE else R.color.color_edit_text_pin_lock
            )
        )
    }
}
