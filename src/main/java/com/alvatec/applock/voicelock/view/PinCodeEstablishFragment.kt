/*
 * A fragment that lets the user pick a four-digit PIN on a three-column keypad grid: the PIN is
 * typed once, then typed again to confirm. Each keypad tap changes passwordSetup and then calls
 * setViewEditText(), which redraws the four digit boxes from the current length. At length four it
 * either saves the first entry and starts the confirmation round, or compares the second entry
 * with the first. A match stores the PIN in the "Input_data_pin_lock" preferences, logs an
 * analytics event and pops the fragment, while a mismatch shows the wrong style and clears the
 * entry one second later. The theme code read from "theme_data" picks drawables and colors
 * throughout, with 9..13 using the new-theme variants and -1 using the default look.
 */
package com.alvatec.applock.voicelock.view

import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.analytics.FirebaseAnalytics
import com.alvatec.applock.voicelock.R
import com.alvatec.applock.voicelock.core.BaseFragment
import com.alvatec.applock.voicelock.sharepreference.PreferenceHelper
import com.alvatec.applock.voicelock.utils.FirebaseAnalyticCustom
import com.alvatec.applock.voicelock.utils.ThemeExt
import com.alvatec.applock.voicelock.utils.Util
import com.alvatec.applock.voicelock.utils.invisible
import com.alvatec.applock.voicelock.utils.setViewEditText
import com.alvatec.applock.voicelock.view.custom.CustomActionBar

class PinCodeEstablishFragment : BaseFragment() {
    private var rootView: View? = null
    private var firebaseAnalytics: FirebaseAnalytics? = null
    private lateinit var mAdapter: RecyclerViewPinLock
    /**
     * Digits typed in the current round, as a string. It is cleared after the first round and
     * again by the runnable after a mismatch.
     */
    private var passwordSetup: String = ""
    /**
     * False while the first PIN is being typed. It becomes true once a four-digit first entry has
     * been copied into confirmPassword, and nothing in this fragment sets it back to false.
     */
    private var isSetupPassword: Boolean = false
    /**
     * The first four-digit entry, kept so the second round can be compared with it.
     */
    private var confirmPassword: String = ""
    private val prefs: SharedPreferences by lazy {
        PreferenceHelper.customPreference(requireContext(), "Input_data_pin_lock")
    }
    private val prefsTheme: SharedPreferences by lazy {
        PreferenceHelper.customPreference(requireContext(), "theme_data")
    }
    /**
     * Posts to the main looper so the delayed reset touches views on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Runs one second after a mismatch. It empties the typed digits and redraws, so the boxes
     * return to the first-box cursor while the confirmation round stays active.
     */
    private val runnable = Runnable {
        passwordSetup = ""
        setViewEditText()
    }

    /**
     * Hands the theme code and views to ThemeExt and then chooses the action bar background. It
     * reads mAdapter.dataModel, so it has to run after setUpAdapter has initialised mAdapter.
     */
    private fun setTheme() {
        ThemeExt.setThemePinLock(
            requireContext(),
            PreferenceHelper.getThemeCode(prefsTheme),
            mAdapter.dataModel,
            requireView().findViewById(R.id.tv_description_create),
            requireView().findViewById(R.id.contentPinCode),
            requireView().findViewById(R.id.imgpinlock),
            requireView().findViewById(R.id.imglock)
        )
        if (PreferenceHelper.getThemeCode(prefsTheme) != -1) {
            // Codes 9..13 get bg_custom_bar, and any other code except -1 gets a transparent bar.
            // For example, code 11 uses bg_custom_bar and code 4 uses bg_tranparent.
            if (PreferenceHelper.getThemeCode(prefsTheme) in 9..13) {
                requireView().findViewById<CustomActionBar>(R.id.tbPinCodeEstablish)
                    ?.background = AppCompatResources.getDrawable(requireContext(), R.drawable.bg_custom_bar)
            } else {
                requireView().findViewById<CustomActionBar>(R.id.tbPinCodeEstablish)
                    ?.background = AppCompatResources.getDrawable(requireContext(), R.drawable.bg_tranparent)
            }
        } else {
            // Theme code -1 is the default look: it gets its own action bar background and a new
            // image resource on imgpinlock before invisible() is applied to that view.
            requireView().findViewById<CustomActionBar>(R.id.tbPinCodeEstablish)?.background =
                AppCompatResources.getDrawable(requireContext(), R.drawable.bg_custom_action_bar)
            requireView().findViewById<ImageView>(R.id.imgpinlock)
                .setBackgroundResource(R.drawable.ic_icon_frament_pattern_new)
            requireView().findViewById<ImageView>(R.id.imgpinlock).invisible()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Log.d("CHECK_FRG", "onCreateView: PinCodeEstablishFragment")
        // The inflated view is kept in rootView so the first-round branch can later pass it to
        // reloadBanner.
        rootView = inflater.inflate(R.layout.fragment_pincode_establish, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The order matters: setUpAdapter creates mAdapter, setUpPassword then attaches the tap
        // listener to it, and setTheme reads its dataModel.
        initView()
        initAction()
        setTheme()
    }

    private fun initView() {
        setUpAdapter()
        setViewEditText()
    }

    private fun initAction() {
        requireView().findViewById<CustomActionBar>(R.id.tbPinCodeEstablish)
            .setCustomListener(object : CustomActionBar.CustomActionbarListener {
                override fun back() {
                    // The back arrow pops the fragment without saving anything, so a half-typed or
                    // first-round PIN is discarded.
                    parentFragmentManager.popBackStack()
                }
            })
        // The keypad listener is attached here, after the adapter exists. Attaching it earlier
        // would touch an uninitialised lateinit field.
        setUpPassword()
    }

    private fun setUpAdapter() {
        val rvButton: RecyclerView = requireView().findViewById(R.id.rv_button_pin_lock)
        // Three columns lay Util.listNumber out in rows of three, and the position mapping in
        // setUpPassword depends on that order.
        rvButton.layoutManager = GridLayoutManager(this.requireContext(), 3)
        mAdapter = RecyclerViewPinLock(this.requireContext(), PreferenceHelper.getThemeCode(prefsTheme))
        mAdapter.dataModel = Util.listNumber
        requireView().findViewById<RecyclerView>(R.id.rv_button_pin_lock).adapter = mAdapter
    }

    private fun setUpPassword() {
        // The prompt for the first round is shown before any tap can arrive.
        setViewForDescription(R.string.enter_new_password)
        // Positions 0-8 are digits 1-9, position 10 is 0, any other position deletes the last digit
        mAdapter.setOnItemClicked { position ->
            if (position >= 0 && position < 9) {
                // An Int appended to a String adds its decimal text. For example, position 2
                // appends "3", so "14" becomes "143".
                passwordSetup += (position + 1)
            } else if (position == 10) {
                passwordSetup += "0"
            } else {
                passwordSetup = Util.removeLastChar(passwordSetup)
            }
            // Every tap, including a delete, ends in a redraw, and the redraw is also where a
            // completed four-digit entry gets checked.
            setViewEditText()
        }
    }

    /**
     * Turns the text of all four boxes red. On a mismatch it is called after the boxes are
     * redrawn, because the per-box helper sets its own text color and would otherwise override the
     * red.
     */
    private fun setColorText() {
        listOf(
            requireView().findViewById<AppCompatEditText>(R.id.tv_pin_1),
            requireView().findViewById<AppCompatEditText>(R.id.tv_pin_2),
            requireView().findViewById<AppCompatEditText>(R.id.tv_pin_3),
            requireView().findViewById<AppCompatEditText>(R.id.tv_pin_4)
        ).forEach {
            it.setTextColor(ContextCompat.getColor(requireContext(), R.color.red))
        }
    }

    /**
     * Sets the prompt text. colorId is only used when isError is true. Otherwise the text is black
     * for theme -1 and white for every other theme code, so the default R.color.black argument has
     * no effect on its own.
     */
    private fun setViewForDescription(
        stringId: Int, colorId: Int = R.color.black, isError: Boolean? = false
    ) {
        requireView().findViewById<AppCompatTextView>(R.id.tv_description_create)
            .setText(stringId)
        requireView().findViewById<AppCompatTextView>(R.id.tv_description_create)
            .setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    if (isError == true) colorId else if (PreferenceHelper.getThemeCode(prefsTheme) == -1) R.color.black else R.color.white
                )
            )
    }

    /**
     * Redraws the boxes from passwordSetup.length. Filled boxes show their digit on the selected
     * background, the next box shows the line_vertical marker, and later boxes are empty with the
     * unselected default. For example, "47" shows 4, 7, the marker, then an empty box.
     */
    private fun setViewEditText() {
        when (passwordSetup.length) {
            0 -> {
                setViewEditText(
                    requireView().findViewById(R.id.tv_pin_1),
                    getString(R.string.line_vertical),
                    background = if (PreferenceHelper.getThemeCode(prefsTheme) in 9..13) {
                        R.drawable.bg_selected_ic_pin_new_theme
                    } else {
                        R.drawable.bg_selected_ic_pin
                    }
                )
                setViewEditText(requireView().findViewById(R.id.tv_pin_2), "")
                setViewEditText(requireView().findViewById(R.id.tv_pin_3), "")
                setViewEditText(requireView().findViewById(R.id.tv_pin_4), "")
            }

            1 -> {
                setViewEditText(
                    requireView().findViewById(R.id.tv_pin_1),
                    passwordSetup[0].toString(),
                    background = if (PreferenceHelper.getThemeCode(prefsTheme) in 9..13) {
                        R.drawable.bg_selected_ic_pin_new_theme
                    } else {
                        R.drawable.bg_selected_ic_pin
                    }
                )
                setViewEditText(
                    requireView().findViewById(R.id.tv_pin_2), getString(R.string.line_vertical),
                    background = if (PreferenceHelper.getThemeCode(prefsTheme) in 9..13) {
                        R.drawable.bg_selected_ic_pin_new_theme
                    } else {
                        R.drawable.bg_selected_ic_pin
                    }
                )
                setViewEditText(requireView().findViewById(R.id.tv_pin_3), "")
                setViewEditText(requireView().findViewById(R.id.tv_pin_4), "")
            }

            2 -> {
                setViewEditText(
                    requireView().findViewById(R.id.tv_pin_1),
                    passwordSetup[0].toString(),
                    background = if (PreferenceHelper.getThemeCode(prefsTheme) in 9..13) {
                        R.drawable.bg_selected_ic_pin_new_theme
                    } else {
                        R.drawable.bg_selected_ic_pin
                    }
                )
                setViewEditText(
                    requireView().findViewById(R.id.tv_pin_2),
                    passwordSetup[1].toString(),
                    background = if (PreferenceHelper.getThemeCode(prefsTheme) in 9..13) {
                        R.drawable.bg_selected_ic_pin_new_theme
                    } else {
                        R.drawable.bg_selected_ic_pin
                    }
                )
                setViewEditText(
                    requireView().findViewById(R.id.tv_pin_3), getString(R.string.line_vertical),
                    background = if (PreferenceHelper.getThemeCode(prefsTheme) in 9..13) {
                        R.drawable.bg_selected_ic_pin_new_theme
                    } else {
                        R.drawable.bg_selected_ic_pin
                    }
                )
                setViewEditText(requireView().findViewById(R.id.tv_pin_4), "")
            }

            3 -> {
                setViewEditText(
                    requireView().findViewById(R.id.tv_pin_1),
                    passwordSetup[0].toString(),
                    background = if (PreferenceHelper.getThemeCode(prefsTheme) in 9..13) {
                        R.drawable.bg_selected_ic_pin_new_theme
                    } else {
                        R.drawable.bg_selected_ic_pin
                    }
                )
                setViewEditText(
                    requireView().findViewById(R.id.tv_pin_2),
                    passwordSetup[1].toString(),
                    background = if (PreferenceHelper.getThemeCode(prefsTheme) in 9..13) {
                        R.drawable.bg_selected_ic_pin_new_theme
                    } else {
                        R.drawable.bg_selected_ic_pin
                    }
                )
                setViewEditText(
                    requireView().findViewById(R.id.tv_pin_3),
                    passwordSetup[2].toString(),
                    background = if (PreferenceHelper.getThemeCode(prefsTheme) in 9..13) {
                        R.drawable.bg_selected_ic_pin_new_theme
                    } else {
                        R.drawable.bg_selected_ic_pin
                    }
                )
                setViewEditText(
                    requireView().findViewById(R.id.tv_pin_4), getString(R.string.line_vertical),
                    background = if (PreferenceHelper.getThemeCode(prefsTheme) in 9..13) {
                        R.drawable.bg_selected_ic_pin_new_theme
                    } else {
                        R.drawable.bg_selected_ic_pin
                    }
                )
            }

            // A length of four ends the current round. Whether this is the first entry or the
            // confirmation depends on isSetupPassword.
            4 -> {
                if (isSetupPassword) {
                    // Mismatch branch. All four boxes get the wrong background and isCorrect =
                    // false, and they keep showing the typed digits.
                    if (passwordSetup != confirmPassword) {
                        setViewEditText(
                            requireView().findViewById(R.id.tv_pin_1), passwordSetup[0].toString(),
                            background = if (PreferenceHelper.getThemeCode(prefsTheme) in 9..13) {
                                R.drawable.bg_wrong_ic_pin_new_theme
                            } else {
                                R.drawable.bg_wrong_ic_pin
                            },
                            isCorrect = false
                        )
                        setViewEditText(
                            requireView().findViewById(R.id.tv_pin_2), passwordSetup[1].toString(),
                            background = if (PreferenceHelper.getThemeCode(prefsTheme) in 9..13) {
                                R.drawable.bg_wrong_ic_pin_new_theme
                            } else {
                                R.drawable.bg_wrong_ic_pin
                            },
                            isCorrect = false
                        )
                        setViewEditText(
                            requireView().findViewById(R.id.tv_pin_3), passwordSetup[2].toString(),
                            background = if (PreferenceHelper.getThemeCode(prefsTheme) in 9..13) {
                                R.drawable.bg_wrong_ic_pin_new_theme
                            } else {
                                R.drawable.bg_wrong_ic_pin
                            },
                            isCorrect = false
                        )
                        setViewEditText(
                            requireView().findViewById(R.id.tv_pin_4), passwordSetup[3].toString(),
                            background = if (PreferenceHelper.getThemeCode(prefsTheme) in 9..13) {
                                R.drawable.bg_wrong_ic_pin_new_theme
                            } else {
                                R.drawable.bg_wrong_ic_pin
                            },
                            isCorrect = false
                        )
                        Toast.makeText(
                            requireContext(),
                            getString(R.string.wrong_pin_code),
                            Toast.LENGTH_LONG
                        ).show()
                        setColorText()
                        // The red color is applied only because isError is passed as true.
                        setViewForDescription(R.string.please_again, R.color.red, true)
                        // Clears the entry after 1000 ms. Until then the wrong digits stay
                        // visible, so the user can see the failed attempt.
                        handler.postDelayed(runnable, 1000L)
                    } else {
                        // A match stores the typed string as it is through
                        // PreferenceHelper.setInputPinLock under the pin-lock preferences.
                        PreferenceHelper.setInputPinLock(prefs, passwordSetup)

                        Toast.makeText(
                            context, getString(R.string.successful_set_pin_lock), Toast.LENGTH_LONG
                        ).show()

                        FirebaseAnalyticCustom.logEvent("pin_code_change_success", "")
                        // Leaving the fragment right after saving ends the flow. No further redraw
                        // of the boxes happens.
                        parentFragmentManager.popBackStack()
                    }
                } else {
                    // First-round branch. The typed PIN becomes the value the next round must
                    // match.
                    Toast.makeText(
                        requireContext(), getString(R.string.enter_pin_code_again), Toast.LENGTH_LONG
                    ).show()
                    // The copy has to be taken before passwordSetup is cleared below, or the
                    // confirmation would be compared against an empty string.
                    confirmPassword = passwordSetup
                    setViewForDescription(R.string.enter_pin_code_again)
                    isSetupPassword = true
                    passwordSetup = ""
                    // With passwordSetup now empty, this call takes the length-0 case and puts the
                    // cursor back in the first box for the confirmation round.
                    setViewEditText()
                    // reloadBanner only runs when rootView was set in onCreateView.
                    this.rootView?.let { reloadBanner(it) }
                }
            }
        }
    }

    /**
     * Draws one box. value defaults to empty and background to the unselected style for the
     * current theme, which is why the empty boxes in the length cases pass only the view.
     */
    private fun setViewEditText(
        editText: EditText, value: String = "",
        background: Int = if (PreferenceHelper.getThemeCode(prefsTheme) in 9..13) {
            R.drawable.bg_unselect_ic_pin_new_theme
        } else {
            R.drawable.bg_unselect_ic_pin
        },
        isCorrect: Boolean = true,
    ) {
        // The extension in utils applies the value, background and correctness flag. The text
        // color below is set after it, so this color is the one the box ends up with.
        editText.setViewEditText(value, background, isCorrect, requireContext())
        // Themes 9..13 use color_FFF3CE for both text and hint. Every other theme only sets the
        // text color to color_edit_text_pin_lock.
        if (PreferenceHelper.getThemeCode(prefsTheme) in 9..13) {
            editText.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_FFF3CE))
            editText.setHintTextColor(ContextCompat.getColor(requireContext(), R.color.color_FFF3CE))
        } else {
            editText.setTextColor(
                ContextCompat.getColor(requireContext(), R.color.color_edit_text_pin_lock)
            )
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels a pending reset so the runnable cannot call requireView() after the view is
        // destroyed. requireView() throws an IllegalStateException once the fragment has no view.
        handler.removeCallbacks(runnable)
    }
}
