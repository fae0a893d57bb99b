/*
 * Shows a four-box numeric keypad that unlocks the lock screen when the typed digits equal
 * Util.passCurrentTime and a timer PIN is enabled in the "time_pin" preferences. A
 * RecyclerViewPinLock grid reports key positions to verifyPassword, which edits the shared
 * passwordSetup string and then calls setViewTimerPin to redraw the four boxes. Reaching four
 * digits triggers the check: a match closes LockAppActivity, while a miss paints the boxes red,
 * shows a retry message and posts runnableTimerPin on the main-thread handler to reset after one
 * second. The theme code read from "theme_data" picks colors and drawables throughout, with -1 as
 * the default theme and 9..13 as a separate drawable set.
 */
package com.alvatec.applock.voicelock.lockapp

import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alvatec.applock.voicelock.R
import com.alvatec.applock.voicelock.sharepreference.PreferenceHelper
import com.alvatec.applock.voicelock.utils.FirebaseAnalyticCustom
import com.alvatec.applock.voicelock.utils.ThemeExt
import com.alvatec.applock.voicelock.utils.Util
import com.alvatec.applock.voicelock.utils.setViewEditText
import com.alvatec.applock.voicelock.view.BaseActivity
import com.alvatec.applock.voicelock.view.RecyclerViewPinLock
import com.alvatec.applock.voicelock.view.custom.CustomActionBar

class TimerLockAppFragment : Fragment(){

    /**
     * Lazy so requireContext is first called after the fragment is attached; the theme code is
     * re-read from these preferences on almost every redraw.
     */
    private val prefsTheme: SharedPreferences by lazy {
        PreferenceHelper.customPreference(requireContext(), "theme_data")
    }

    /**
     * Read only through PreferenceHelper.isSetTimerPin, once four digits have been entered.
     */
    private val prefsTimerPin: SharedPreferences by lazy {
        PreferenceHelper.customPreference(requireContext(), "time_pin")
    }

    /**
     * Reassigned by every setViewTimerPin pass; setColorText reads all four, which is only reached
     * after the length-4 branch has just assigned them.
     */
    private lateinit var tvTimerPin1: EditText
    private lateinit var tvTimerPin2: EditText
    private lateinit var tvTimerPin3: EditText
    private lateinit var tvTimerPin4: EditText
    /**
     * Bound to the main looper so runnableTimerPin touches views on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    // Clears the entered PIN and the error message after a wrong attempt
    private val runnableTimerPin: Runnable = Runnable {
        passwordSetup = ""
        setViewTimerPin()
        setViewForDescription(R.string.enter_timer_pin_to_unlock, tvDescription = requireView().findViewById(R.id.tv_description_create_timer))
    }


    /**
     * The theme code is passed in once at creation, so this adapter keeps the theme it was built
     * with for the life of the fragment.
     */
    private val adapter: RecyclerViewPinLock by lazy {
        RecyclerViewPinLock(requireContext(), PreferenceHelper.getThemeCode(prefsTheme))
    }

    /**
     * Digits typed so far, from 0 to 4 characters; verifyPassword grows or shrinks it and
     * runnableTimerPin empties it.
     */
    private var passwordSetup: String = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        Log.d("CHECK_FRG", "onCreateView: TimerLockAppFragment")
        return inflater.inflate(R.layout.window_timer_pin, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // initView runs first because it builds the adapter and its key list, which initAction
        // then hooks into through verifyPassword.
        initView()
        initAction()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops a pending reset; otherwise the runnable would call requireView after the view is
        // gone, which throws IllegalStateException.
        handler.removeCallbacks(runnableTimerPin)

        // Only a BaseActivity host has its banner reloaded; other hosts are left untouched.
        if (requireActivity() is BaseActivity) {
            val baseActivity = requireActivity() as BaseActivity
            baseActivity.reloadBanner()
        }
    }

    private fun initView() {
        // setUpAdapter must come before setTheme, since setTheme passes adapter.dataModel, which
        // setUpAdapter fills with Util.listNumber.
        setUpAdapter()
        setTheme()
        setViewTimerPin()
        FirebaseAnalyticCustom.logEvent("time_lock_view","")
    }

    private fun initAction() {
        // Any non-default theme gets a white back button and title; codes 10..13 also get the bar
        // background, while code 9 keeps its own.
        if (PreferenceHelper.getThemeCode(prefsTheme) != -1) {
            requireView().findViewById<CustomActionBar>(R.id.action_bar_timer_pin).apply {
                btnBack.apply {
                    setColorFilter(ContextCompat.getColor(requireContext(), R.color.white))
                }
                tvTitle.apply {
                    setTextColor(
                        ResourcesCompat.getColor(
                            requireContext().resources,
                            R.color.white,
                            requireContext().theme
                        )
                    )
                }
                if (PreferenceHelper.getThemeCode(prefsTheme) in 10..13) {
                    setBackgroundResource(R.drawable.bg_custom_bar)
                }
            }
        } else {
            requireView().findViewById<CustomActionBar>(R.id.action_bar_timer_pin).apply {
                btnBack.apply {
                    setColorFilter(ContextCompat.getColor(requireContext(), R.color.blue_start))
                }
                tvTitle.apply {
                    setTextColor(
                        ResourcesCompat.getColor(
                            requireContext().resources,
                            R.color.color_4668FF,
                            requireContext().theme
                        )
                    )
                }
            }
        }
        // Back pops this fragment from the parent's back stack instead of closing the host
        // activity.
        requireView().findViewById<CustomActionBar>(R.id.action_bar_timer_pin)
            .setCustomListener(object : CustomActionBar.CustomActionbarListener {
                override fun back() {
                    parentFragmentManager.popBackStack()
                }
            })
        // Registers the key handler once per created view.
        verifyPassword()
    }

    private fun verifyPassword() {
        // Positions 0..8 are digits 1..9, position 10 is 0, anything else deletes. Keys are
        // ignored while a wrong four-digit entry is shown, until runnableTimerPin clears it.
        adapter.setOnItemClicked {
            if (passwordSetup.length == 4) return@setOnItemClicked
            // Example: position 4 appends "5"; position 10 appends the Int 0, which string
            // concatenation turns into "0". Every other position, such as 9 or 11, removes the
            // last digit.
            if (it in 0..8) passwordSetup += (it + 1).toString()
            else if (it == 10) passwordSetup += 0
            else passwordSetup = Util.removeLastChar(passwordSetup)
            // Redrawing after every key is also what runs the PIN check, because the length-4 case
            // of setViewTimerPin does the comparison.
            setViewTimerPin()
        }
    }

    private fun setUpAdapter() {
        requireView().findViewById<RecyclerView>(R.id.rv_button_timer_pin).apply {
            // Three columns, so with verifyPassword's mapping positions 0..8 form the 1-9 digit
            // rows.
            layoutManager = GridLayoutManager(requireContext(), 3)
            // The key list is set before the adapter is attached so the first bind already has
            // data.
            this@TimerLockAppFragment.adapter.dataModel = Util.listNumber
            adapter = this@TimerLockAppFragment.adapter
        }
    }

    private fun setTheme() {
        // ThemeExt styles the key list and the description, container, image and icon views; the
        // lines below then override some of those choices per theme.
        ThemeExt.setThemePinLock(
            requireContext(),
            PreferenceHelper.getThemeCode(prefsTheme),
            adapter.dataModel,
            requireView().findViewById(R.id.tv_description_create_timer),
            requireView().findViewById(R.id.contentPinCodeTimer),
            requireView().findViewById(R.id.iv_timer_pin),
            requireView().findViewById(R.id.ic_lockpin)
        )
        if (PreferenceHelper.getThemeCode(prefsTheme) != -1) {
            // Codes 9 and 10 switch the bar colors to white, swap the lock icon and whiten the
            // description text.
            if (PreferenceHelper.getThemeCode(prefsTheme) == 9 || PreferenceHelper.getThemeCode(
                    prefsTheme
                ) == 10
            ) {
                requireView().findViewById<CustomActionBar>(R.id.action_bar_timer_pin)
                    .colorTitle = R.color.white
                requireView().findViewById<CustomActionBar>(R.id.action_bar_timer_pin)
                    .colorTintButton = R.color.white
                requireView().findViewById<AppCompatImageView>(R.id.ic_lockpin)
                    .setBackgroundResource(R.drawable.ic_current_time_hpny_2)
                requireView().findViewById<AppCompatTextView>(R.id.tv_description_create_timer)
                    .setTextColor(
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.white
                        )
                    )
            }
        } else {
            // For the default theme only, the clock image is resized to 149 by 149 and given its
            // own drawable.
            Util.layoutParam(
                149f,
                149f,
                requireContext(),
                requireView().findViewById(R.id.iv_timer_pin)
            )
            requireView().findViewById<AppCompatImageView>(R.id.iv_timer_pin)
                .setBackgroundResource(R.drawable.ic_current_time_lock)
        }
    }

    private fun setViewTimerPin() {
        // Each case re-finds the four boxes, fills the digits typed so far, puts the line_vertical
        // marker in the next box and leaves later boxes at the unselected default. Example: "72"
        // shows "7", "2", the marker, then an empty box.
        when (passwordSetup.length) {
            0 -> {
                tvTimerPin1 = requireView().findViewById(R.id.tv_timer_1)
                tvTimerPin1.setViewEditText(
                    getString(R.string.line_vertical),
                    if (PreferenceHelper.getThemeCode(prefsTheme) in 9..13) R.drawable.bg_selected_ic_pin_new_theme else R.drawable.bg_selected_ic_pin
                )
                tvTimerPin2 = requireView().findViewById(R.id.tv_timer_2)
                tvTimerPin2.setViewEditText()
                tvTimerPin3 = requireView().findViewById(R.id.tv_timer_3)
                tvTimerPin3.setViewEditText()
                tvTimerPin4 = requireView().findViewById(R.id.tv_timer_4)
                tvTimerPin4.setViewEditText()
            }
            1 -> {
                tvTimerPin1 = requireView().findViewById(R.id.tv_timer_1)
                tvTimerPin1.setViewEditText(
                    passwordSetup[0].toString(),
                    if (PreferenceHelper.getThemeCode(prefsTheme) in 9..13) R.drawable.bg_selected_ic_pin_new_theme else R.drawable.bg_selected_ic_pin
                )
                tvTimerPin2 = requireView().findViewById(R.id.tv_timer_2)
                tvTimerPin2.setViewEditText(
                    getString(R.string.line_vertical),
                    if (PreferenceHelper.getThemeCode(prefsTheme) in 9..13) R.drawable.bg_selected_ic_pin_new_theme else R.drawable.bg_selected_ic_pin
                )
                tvTimerPin3 = requireView().findViewById(R.id.tv_timer_3)
                tvTimerPin3.setViewEditText()
                tvTimerPin4 = requireView().findViewById(R.id.tv_timer_4)
                tvTimerPin4.setViewEditText()
            }
            2 -> {
                tvTimerPin1 = requireView().findViewById(R.id.tv_timer_1)
                tvTimerPin1.setViewEditText(
                    passwordSetup[0].toString(),
                    if (PreferenceHelper.getThemeCode(prefsTheme) in 9..13) R.drawable.bg_selected_ic_pin_new_theme else R.drawable.bg_selected_ic_pin
                )
                tvTimerPin2 = requireView().findViewById(R.id.tv_timer_2)
                tvTimerPin2.setViewEditText(
                    passwordSetup[1].toString(),
                    if (PreferenceHelper.getThemeCode(prefsTheme) in 9..13) R.drawable.bg_selected_ic_pin_new_theme else R.drawable.bg_selected_ic_pin
                )
                tvTimerPin3 = requireView().findViewById(R.id.tv_timer_3)
                tvTimerPin3.setViewEditText(
                    getString(R.string.line_vertical),
                    if (PreferenceHelper.getThemeCode(prefsTheme) in 9..13) R.drawable.bg_selected_ic_pin_new_theme else R.drawable.bg_selected_ic_pin
                )
                tvTimerPin4 = requireView().findViewById(R.id.tv_timer_4)
                tvTimerPin4.setViewEditText()
            }
            3 -> {
                tvTimerPin1 = requireView().findViewById(R.id.tv_timer_1)
                tvTimerPin1.setViewEditText(
                    passwordSetup[0].toString(),
                    if (PreferenceHelper.getThemeCode(prefsTheme) in 9..13) R.drawable.bg_selected_ic_pin_new_theme else R.drawable.bg_selected_ic_pin
                )
                tvTimerPin2 = requireView().findViewById(R.id.tv_timer_2)
                tvTimerPin2.setViewEditText(
                    passwordSetup[1].toString(),
                    if (PreferenceHelper.getThemeCode(prefsTheme) in 9..13) R.drawable.bg_selected_ic_pin_new_theme else R.drawable.bg_selected_ic_pin
                )
                tvTimerPin3 = requireView().findViewById(R.id.tv_timer_3)
                tvTimerPin3.setViewEditText(
                    passwordSetup[2].toString(),
                    if (PreferenceHelper.getThemeCode(prefsTheme) in 9..13) R.drawable.bg_selected_ic_pin_new_theme else R.drawable.bg_selected_ic_pin
                )
                tvTimerPin4 = requireView().findViewById(R.id.tv_timer_4)
                tvTimerPin4.setViewEditText(
                    getString(R.string.line_vertical),
                    if (PreferenceHelper.getThemeCode(prefsTheme) in 9..13) R.drawable.bg_selected_ic_pin_new_theme else R.drawable.bg_selected_ic_pin
                )
            }
            4 -> {
                // Both tests must pass, so a matching entry still fails when no timer PIN is set;
                // the cast requires the host to be a LockAppActivity.
                if (passwordSetup == Util.passCurrentTime && PreferenceHelper.isSetTimerPin(
                        prefsTimerPin
                    )
                ) {
                    (activity as LockAppActivity).closeLockAppActivity()
                } else {
                    // A wrong entry keeps the digits visible but with the wrong-state backgrounds
                    // and isCorrect false.
                    tvTimerPin1 = requireView().findViewById(R.id.tv_timer_1)
                    tvTimerPin1.setViewEditText(
                        passwordSetup[0].toString(),
                        if (PreferenceHelper.getThemeCode(prefsTheme) in 9..13) R.drawable.bg_wrong_ic_pin_new_theme else R.drawable.bg_wrong_ic_pin,
                        false
                    )
                    tvTimerPin2 = requireView().findViewById(R.id.tv_timer_2)
                    tvTimerPin2.setViewEditText(
                        passwordSetup[1].toString(),
                        if (PreferenceHelper.getThemeCode(prefsTheme) in 9..13) R.drawable.bg_wrong_ic_pin_new_theme else R.drawable.bg_wrong_ic_pin,
                        false
                    )
                    tvTimerPin3 = requireView().findViewById(R.id.tv_timer_3)
                    tvTimerPin3.setViewEditText(
                        passwordSetup[2].toString(),
                        if (PreferenceHelper.getThemeCode(prefsTheme) in 9..13) R.drawable.bg_wrong_ic_pin_new_theme else R.drawable.bg_wrong_ic_pin,
                        false
                    )
                    tvTimerPin4 = requireView().findViewById(R.id.tv_timer_4)
                    tvTimerPin4.setViewEditText(
                        passwordSetup[3].toString(),
                        if (PreferenceHelper.getThemeCode(prefsTheme) in 9..13) R.drawable.bg_wrong_ic_pin_new_theme else R.drawable.bg_wrong_ic_pin,
                        false
                    )
                    // Must follow the four setViewEditText calls, because each of them sets its
                    // own text color, which this red overrides.
                    setColorText()
                    setViewForDescription(
                        R.string.please_try_again_pin_code,
                        R.color.red,
                        requireView().findViewById(R.id.tv_description_create_timer),
                        true
                    )
                    // One second later runnableTimerPin empties the entry and restores the prompt;
                    // until then passwordSetup stays at four digits, so key presses are ignored.
                    handler.postDelayed(runnableTimerPin, 1000L)
                }
            }
        }
    }

    /**
     * Wraps the imported four-argument setViewEditText with theme-aware defaults: empty text, the
     * unselected background and isCorrect true. Afterwards it forces the text color, and for
     * themes 9..13 also the hint color and the icDotLockApp tint.
     */
    private fun EditText.setViewEditText(
        value: String = "",
        background: Int = if (PreferenceHelper.getThemeCode(prefsTheme) in 9..13) R.drawable.bg_unselect_ic_pin_new_theme else R.drawable.bg_unselect_ic_pin,
        isCorrect: Boolean = true
    ) {
        this.setViewEditText(value, background, isCorrect, requireContext())
        if (PreferenceHelper.getThemeCode(prefsTheme) in 9..13) {
            setTextColor(ContextCompat.getColor(requireContext(), R.color.color_FFF3CE))
            // This shared icon is retinted on every box update, always to the same color.
            requireView().findViewById<AppCompatImageView>(R.id.icDotLockApp).imageTintList =
                ContextCompat.getColorStateList(requireContext(), R.color.color_FFF3CE)
            this.setHintTextColor(ContextCompat.getColor(requireContext(), R.color.color_FFF3CE))
        } else {
            setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.color_edit_text_pin_lock
                )
            )
        }
    }

    /**
     * Overrides the theme text color on all four boxes to mark a wrong entry.
     */
    private fun setColorText() {
        listOf(
            tvTimerPin1,
            tvTimerPin2,
            tvTimerPin3,
            tvTimerPin4,
        ).forEach { e ->
            e.setTextColor(ContextCompat.getColor(requireContext(), R.color.red))
        }
    }

    /**
     * colorId is used only when isError is true; otherwise the text is black for the default theme
     * and white for every other theme. Example: the reset runnable passes isError false, so with
     * theme -1 the prompt returns to black.
     */
    private fun setViewForDescription(
        stringId: Int,
        colorId: Int = R.color.black,
        tvDescription: TextView,
        isError: Boolean = false
    ) {
        tvDescription.setText(stringId)
        tvDescription.setTextColor(
            ContextCompat.getColor(
                requireContext(), if (isError) colorId else {
                    if (PreferenceHelper.getThemeCode(
                            prefsTheme
                        ) == -1
                    ) R.color.black else R.color.white
                }
            )
        )
    }
}
