/*
 * Runs a four-digit PIN pad that must match the stored timer PIN before SetTimerLockFragment
 * opens. Keypad taps from RecyclerViewPinLock change passwordSetup, and the no-argument
 * setViewEditText() redraws the four boxes from its length. At four digits it compares the entry
 * with Util.passCurrentTime. On a mismatch it shows the boxes in the wrong style and posts a
 * runnable that clears the entry one second later. The theme code in the "theme_data" preferences
 * picks drawables and colours throughout: -1 selects the default look, and codes 9 to 13 select a
 * separate "new theme" drawable set. onViewCreated must call initView before initAction and
 * setTheme, because both read mAdapter.
 */
package com.alvatec.applock.voicelock.view

import android.content.Context
import android.net.ConnectivityManager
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
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import com.alvatec.applock.voicelock.MainActivity
import com.alvatec.applock.voicelock.R
import com.alvatec.applock.voicelock.core.BaseFragment
import com.alvatec.applock.voicelock.sharepreference.PreferenceHelper
import com.alvatec.applock.voicelock.utils.ThemeExt
import com.alvatec.applock.voicelock.utils.Util
import com.alvatec.applock.voicelock.utils.setViewEditText
import com.alvatec.applock.voicelock.view.custom.CustomActionBar
import kotlinx.android.synthetic.main.fragment_confirm_timer_pin.*

class ConfirmTimerPinFragment : BaseFragment() {

    // Digits typed so far, kept as a string. Its length picks the branch in setViewEditText(), so
    // "" shows a cursor in the first box and "1234" triggers the check.
    private var passwordSetup = ""
    // Assigned in initView. setTheme and the click listener in setUpPassword both need it, so
    // reading it earlier throws UninitializedPropertyAccessException.
    private lateinit var mAdapter: RecyclerViewPinLock
    // Lazy, because requireContext() throws until the fragment is attached; both preference files
    // are opened on first use.
    private val prefsTimerPin by lazy { PreferenceHelper.customPreference(requireContext(), "time_pin") }
    private val prefsTheme by lazy { PreferenceHelper.customPreference(requireContext(), "theme_data") }
    // Posts on the main looper, so the delayed reset runs on the UI thread that owns the PIN
    // views.
    private val handler = Handler(Looper.getMainLooper())
    // Wrong-PIN reset: it empties the entry and redraws, which puts the cursor back in box one and
    // clears the other three.
    private val runnable = Runnable {
        passwordSetup = ""
        setViewEditText()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        Log.d("CHECK_FRG","onCreateView: ConfirmTimerPinFragment")
        return inflater.inflate(R.layout.fragment_confirm_timer_pin, container, false)
    }

    // Order matters: initView creates mAdapter before initAction installs its listener and
    // setTheme themes its data.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initAction()
        setTheme()
    }

    // activeNetworkInfo is deprecated, hence the suppression. The result is true only when an
    // active network exists and reports itself connected.
    @Suppress("DEPRECATION")
    private fun isNetworkConnected(): Boolean {
        val cm = requireActivity().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return cm.activeNetworkInfo != null && cm.activeNetworkInfo!!.isConnected
    }

    private fun initAction() {
        // The action bar's back callback pops this fragment off the back stack without running any
        // PIN check.
        requireView().findViewById<CustomActionBar>(R.id.tbConfirmTimerPin).setCustomListener(object : CustomActionBar.CustomActionbarListener {
            override fun back() {
                parentFragmentManager.popBackStack()
            }
        })

        // Sets the prompt text and wires the keypad to the entry string.
        setUpPassword()
    }

    private fun setTheme() {
        // ThemeExt styles the keypad data and the header views for the current code; the lines
        // below then override specific pieces.
        ThemeExt.setThemePinLock(
            requireContext(),
            PreferenceHelper.getThemeCode(prefsTheme),
            mAdapter.dataModel,
            tv_description_create,
            content_current_time,
            imgpinlock,
            imglock
        )
        // Any theme other than -1 gets the custom bar background. The default theme instead
        // restores the clock image and the plain action-bar background.
        if (PreferenceHelper.getThemeCode(prefsTheme) != -1) {
            tbConfirmTimerPin?.background =
                AppCompatResources.getDrawable(requireContext(), R.drawable.bg_custom_bar)
        } else {
            imgpinlock.setImageDrawable(ContextCompat.getDrawable(requireContext(),
                R.drawable.clock_timmer_pin))
            tbConfirmTimerPin?.background =
                AppCompatResources.getDrawable(requireContext(), R.drawable.bg_custom_action_bar)
        }
        // Codes 9 and 10 replace the lock icon background after ThemeExt has run, so this override
        // wins.
        if (PreferenceHelper.getThemeCode(prefsTheme) == 9 || PreferenceHelper.getThemeCode(prefsTheme) == 10) {
            imglock.setBackgroundResource(R.drawable.ic_timer_lock_theme_10)
        }

    }

    private fun initView() {
        // Three columns lay the keypad out as a phone-style grid; the adapter receives the theme
        // code so it can style its own buttons.
        rv_button_pin_lock.layoutManager = GridLayoutManager(context, 3)
        mAdapter = RecyclerViewPinLock(context, PreferenceHelper.getThemeCode(prefsTheme))
        mAdapter.dataModel = Util.listNumber
        rv_button_pin_lock.adapter = mAdapter
        // The initial draw with an empty entry shows the cursor in the first box.
        setViewEditText()
    }

    private fun setUpPassword() {
        setViewForDescription(R.string.enter_timer_pin_to_unlock)
        Toast.makeText(context, getString(R.string.enter_timer_pin_to_unlock), Toast.LENGTH_LONG).show()
        // Index mapping: indexes 0 to 8 append digits 1 to 9, so index 4 appends "5". Index 10
        // appends "0". Any other index deletes the last character through Util.removeLastChar.
        // Every tap then redraws the boxes.
        mAdapter.setOnItemClicked {
            when (it) {
                in 0..8 -> {
                    passwordSetup += (it + 1).toString()
                }
                10 -> {
                    // String plus Int concatenates, so this appends the character "0".
                    passwordSetup += 0
                }
                else -> {
                    passwordSetup = Util.removeLastChar(passwordSetup)
                }
            }
            setViewEditText()
        }
    }

    private fun setViewEditText() {
        // For lengths 0 to 3, boxes already filled show their digit in the selected style, the
        // next box shows the line_vertical cursor, and the rest use the unselected defaults. For
        // example, "37" gives box1 "3", box2 "7", box3 cursor and box4 empty.
        when (passwordSetup.length) {
            0 -> {
                setViewEditText(tv_pin_1, getString(R.string.line_vertical),
                    if (9 <= PreferenceHelper.getThemeCode(prefsTheme) && PreferenceHelper.getThemeCode(prefsTheme) < 14) {
                        R.drawable.bg_selected_ic_pin_new_theme
                    } else {
                        R.drawable.bg_selected_ic_pin
                    })
                setViewEditText(tv_pin_2)
                setViewEditText(tv_pin_3)
                setViewEditText(tv_pin_4)
            }
            1 -> {
                setViewEditText(tv_pin_1, passwordSetup[0].toString(),
                    if (9 <= PreferenceHelper.getThemeCode(prefsTheme) && PreferenceHelper.getThemeCode(prefsTheme) < 14) {
                        R.drawable.bg_selected_ic_pin_new_theme
                    } else {
                        R.drawable.bg_selected_ic_pin
                    })
                setViewEditText(tv_pin_2, getString(R.string.line_vertical),
                    if (9 <= PreferenceHelper.getThemeCode(prefsTheme) && PreferenceHelper.getThemeCode(prefsTheme) < 14) {
                        R.drawable.bg_selected_ic_pin_new_theme
                    } else {
                        R.drawable.bg_selected_ic_pin
                    })
                setViewEditText(tv_pin_3)
                setViewEditText(tv_pin_4)
            }
            2 -> {
                setViewEditText(tv_pin_1, passwordSetup[0].toString(),
                    if (9 <= PreferenceHelper.getThemeCode(prefsTheme) && PreferenceHelper.getThemeCode(prefsTheme) < 14) {
                        R.drawable.bg_selected_ic_pin_new_theme
                    } else {
                        R.drawable.bg_selected_ic_pin
                    })
                setViewEditText(tv_pin_2, passwordSetup[1].toString(),
                    if (9 <= PreferenceHelper.getThemeCode(prefsTheme) && PreferenceHelper.getThemeCode(prefsTheme) < 14) {
                        R.drawable.bg_selected_ic_pin_new_theme
                    } else {
                        R.drawable.bg_selected_ic_pin
                    })
                setViewEditText(tv_pin_3, getString(R.string.line_vertical),
                    if (9 <= PreferenceHelper.getThemeCode(prefsTheme) && PreferenceHelper.getThemeCode(prefsTheme) < 14) {
                        R.drawable.bg_selected_ic_pin_new_theme
                    } else {
                        R.drawable.bg_selected_ic_pin
                    })
                setViewEditText(tv_pin_4)
            }
            3 -> {
                setViewEditText(tv_pin_1, passwordSetup[0].toString(),
                    if (9 <= PreferenceHelper.getThemeCode(prefsTheme) && PreferenceHelper.getThemeCode(prefsTheme) < 14) {
                        R.drawable.bg_selected_ic_pin_new_theme
                    } else {
                        R.drawable.bg_selected_ic_pin
                    })
                setViewEditText(tv_pin_2, passwordSetup[1].toString(),
                    if (9 <= PreferenceHelper.getThemeCode(prefsTheme) && PreferenceHelper.getThemeCode(prefsTheme) < 14) {
                        R.drawable.bg_selected_ic_pin_new_theme
                    } else {
                        R.drawable.bg_selected_ic_pin
                    })
                setViewEditText(tv_pin_3, passwordSetup[2].toString(),
                    if (9 <= PreferenceHelper.getThemeCode(prefsTheme) && PreferenceHelper.getThemeCode(prefsTheme) < 14) {
                        R.drawable.bg_selected_ic_pin_new_theme
                    } else {
                        R.drawable.bg_selected_ic_pin
                    })
                setViewEditText(tv_pin_4, getString(R.string.line_vertical),
                    if (9 <= PreferenceHelper.getThemeCode(prefsTheme) && PreferenceHelper.getThemeCode(prefsTheme) < 14) {
                        R.drawable.bg_selected_ic_pin_new_theme
                    } else {
                        R.drawable.bg_selected_ic_pin
                    })
            }
            4 -> {
                // Success requires both the timer-PIN flag and an exact string match with
                // Util.passCurrentTime. This fragment is popped first, then SetTimerLockFragment
                // is pushed with where_from set to "from_home". activity!! throws if the fragment
                // is detached.
                if (PreferenceHelper.isSetTimerPin(prefsTimerPin) && passwordSetup == Util.passCurrentTime) {
                    parentFragmentManager.popBackStack()
                    Util.pushToScreen(SetTimerLockFragment(), activity!! as MainActivity, "where_from", "from_home")

                } else {
                    // isCorrect is passed as false so the shared extension draws each digit box in
                    // its wrong state.
                    setViewEditText(tv_pin_1, passwordSetup[0].toString(),
                        if (9 <= PreferenceHelper.getThemeCode(prefsTheme) && PreferenceHelper.getThemeCode(
                                prefsTheme
                            ) < 14) R.drawable.bg_wrong_ic_pin_new_theme else R.drawable.bg_wrong_ic_pin, false)
                    setViewEditText(tv_pin_2, passwordSetup[1].toString(),
                        if (9 <= PreferenceHelper.getThemeCode(prefsTheme) && PreferenceHelper.getThemeCode(
                                prefsTheme
                            ) < 14) R.drawable.bg_wrong_ic_pin_new_theme else R.drawable.bg_wrong_ic_pin, false)
                    setViewEditText(tv_pin_3, passwordSetup[2].toString(),
                        if (9 <= PreferenceHelper.getThemeCode(prefsTheme) && PreferenceHelper.getThemeCode(
                                prefsTheme
                            ) < 14) R.drawable.bg_wrong_ic_pin_new_theme else R.drawable.bg_wrong_ic_pin, false)
                    setViewEditText(tv_pin_4, passwordSetup[3].toString(),
                        if (9 <= PreferenceHelper.getThemeCode(prefsTheme) && PreferenceHelper.getThemeCode(
                                prefsTheme
                            ) < 14) R.drawable.bg_wrong_ic_pin_new_theme else R.drawable.bg_wrong_ic_pin, false)
                    Toast.makeText(context, getString(R.string.wrong_pin_code_timer), Toast.LENGTH_SHORT).show()
                    // Runs after the four setViewEditText calls because those set their own text
                    // colour; this turns all four digits red.
                    setColorText()
                    // isError set to true makes setViewForDescription use red instead of the
                    // theme's black or white.
                    setViewForDescription(R.string.wrong_pin_code_timer, R.color.red, true)
                    // After one second the runnable clears the four digits so the user can retry.
                    handler.postDelayed(runnable, 1000)
                }
            }
        }
    }

    // By default the box is drawn empty with the unselected drawable for the theme. For codes 9 to
    // 13 this also sets text and hint colours and tints imgTopUp, redoing that on every box
    // redraw.
    private fun setViewEditText(editText: EditText, data: String = "",
                                rBackground: Int = if (9 <= PreferenceHelper.getThemeCode(prefsTheme)
                                    && PreferenceHelper.getThemeCode(prefsTheme) < 14) R.drawable.bg_unselect_ic_pin_new_theme else R.drawable.bg_unselect_ic_pin,
                                isCorrect: Boolean = true) {
        editText.setViewEditText(data, rBackground, isCorrect, requireContext())
        if (9 <= PreferenceHelper.getThemeCode(prefsTheme) && PreferenceHelper.getThemeCode(prefsTheme) < 14) {
            editText.setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.color_FFF3CE
                )
            )
            requireView().findViewById<ImageView>(R.id.imgTopUp).imageTintList =
                ContextCompat.getColorStateList(requireContext(), R.color.color_FFF3CE)
            editText.setHintTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.color_FFF3CE
                )
            )
        } else {
            // Outside codes 9 to 13 only the text colour is set; the hint colour is left
            // unchanged.
            editText.setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.color_edit_text_pin_lock
                )
            )
        }

    }

    // Paints all four digit boxes red; the next redraw resets their colour through
    // setViewEditText.
    private fun setColorText() {
        (listOf(tv_pin_1, tv_pin_2, tv_pin_3, tv_pin_4)).forEach {
            it.setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.red
                )
            )
        }
    }

    // The colour rule depends on isError. With isError true the given colour is used. With false
    // or null the text is black for theme -1 and white for any other code, so the color argument
    // is ignored.
    private fun setViewForDescription(stringId: Int, color: Int = R.color.black, isError: Boolean? = false) {
        tv_description_create.setText(stringId)
        tv_description_create.setTextColor(
            ContextCompat.getColor(
                requireContext(),
                if (isError == true) {
                    color
                } else if (PreferenceHelper.getThemeCode(prefsTheme) == -1) {
                    R.color.black
                } else {
                    R.color.white
                }
            )
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels a pending reset so it cannot touch the PIN views after they are destroyed, which
        // would happen if the user leaves within a second of a wrong PIN.
        handler.removeCallbacks(runnable)
    }

}
