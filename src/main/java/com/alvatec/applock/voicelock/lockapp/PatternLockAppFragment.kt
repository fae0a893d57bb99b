/*
 * Shows the pattern-lock screen inside the lock activity, styles it from a stored theme code, and
 * checks each drawn pattern against the stored pattern. onCreateView inflates the layout into
 * parentView, and onViewCreated then runs setTheme before wiring the back button and the pattern
 * callback. A match asks the host LockAppActivity to close. A mismatch shows an error text, a red
 * path and an error point image, and a delayed runnable on the shared handler later restores the
 * path and point image. onDestroyView cancels that runnable and asks a BaseActivity host to reload
 * its banner.
 */
package com.alvatec.applock.voicelock.lockapp

import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.fragment.app.Fragment
import com.alvatec.applock.voicelock.R
import com.alvatec.applock.voicelock.model.DataModelTheme
import com.alvatec.applock.voicelock.sharepreference.PreferenceHelper
import com.alvatec.applock.voicelock.utils.Util
import com.alvatec.applock.voicelock.view.BaseActivity
import com.alvatec.applock.voicelock.view.PatternView

class PatternLockAppFragment : Fragment() {

    /**
     * Assigned in onCreateView, and every view lookup here goes through it, so initView and
     * initAction are safe only after onCreateView has run; calling them from onViewCreated ensures
     * that.
     */
    private lateinit var parentView: View
    /**
     * Lazy, so requireContext runs at first read, in setTheme, when the fragment is attached;
     * reading it before attachment would throw IllegalStateException.
     */
    private val prefsTheme: SharedPreferences by lazy {
        PreferenceHelper.customPreference(requireContext(), "theme_data")
    }
    /**
     * Holds the saved pattern, read again on every check rather than cached.
     */
    private val prefsPattern: SharedPreferences by lazy {
        PreferenceHelper.customPreference(requireContext(), "password_pattern")
    }

    /**
     * Carries the delayed reset runnable posted after a wrong pattern; onDestroyView clears its
     * queue.
     */
    private val handler: Handler = Handler()

    /**
     * Returns the same handler instance that verifyPassword posts on, so a caller can post to or
     * cancel that queue.
     */
    fun getHandler(): Handler {
        return handler
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        Log.d("CHECK_FRG","onCreateView:PatternLockAppFragment")
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        parentView =
            inflater.inflate(
                R.layout.layout_window_pattern_lock,
                container,
                false
            )

        return parentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setTheme runs first, so the path colour and images are themed before the pattern
        // callback can change them.
        initView()
        initAction()
    }

    private fun initView() {
        setTheme()
    }
    private fun initAction() {
        // The back icon pops this fragment off the parent's back stack, leaving the lock screen
        // without unlocking.
        parentView.findViewById<ImageView>(R.id.tvBackPatternLockConfirmChangeWindow)
            .setOnClickListener {
               parentFragmentManager.popBackStack()
            }
        verifyPassword()
    }


    private fun verifyPassword() {
        Toast.makeText(
            requireContext(),
            getString(R.string.draw_your_pattern_to_unlock),
            Toast.LENGTH_SHORT
        ).show()
        val txtDescriptionPattern: TextView =
            parentView.findViewById(R.id.tvDescriptionPatternConfirmChangeWindow)
        txtDescriptionPattern.text = getString(R.string.draw_your_pattern_to_unlock)
        val patternView: PatternView =
            parentView.findViewById(R.id.patternViewConfirmChangeWindow)
        // The callback receives the drawn pattern as a string, and a match needs exact string
        // equality with the stored value; a blank result is ignored, with no error shown.
        patternView.setOnCheckPattern { result ->

            val patternPassword: String = PreferenceHelper.getPatternPassword(prefsPattern)
            if (result.isNotBlank()) {

                // The host must be a LockAppActivity; the cast throws ClassCastException for any
                // other host.
                if (result == patternPassword
                ) {
                    (activity as LockAppActivity).closeLockAppActivity()

                } else {
                    // The delayed runnable does not reset this text or its red colour, so the
                    // error message stays after the path is restored.
                    txtDescriptionPattern.text =
                        getString(R.string.wrong_pattern_code)
                    txtDescriptionPattern.setTextColor(
                        ContextCompat.getColorStateList(
                            requireContext(),
                            R.color.color_red_pin
                        )
                    )
                    patternView.setColorPath(R.color.red)
                    if (parentView.context != null) {
                        val drawable: Drawable? = ContextCompat.getDrawable(
                            parentView.context,
                            R.drawable.ic_icon_eclipse_pattern_error
                        )
                        val bitmap: Bitmap? =
                            drawable?.toBitmap()
                        Log.d(
                            "Tag-PT",
                            "set image: ic_icon_eclipse_pattern_error"
                        )
                        patternView.setSelectResource(bitmap!!)
                        // Restore the theme's path colour and point image after the error is shown
                        val runnable = Runnable {
                            patternView.clearPattern()
                            // Maps the stored theme code back to a path colour. For example, code
                            // 4 gives color_FD6D04, codes 0 and 1 share color_EB5005, and codes 9
                            // to 13 share color_EAB734. A code outside -1 to 13 matches no branch,
                            // so the path keeps the red set at the error.
                            when (PreferenceHelper.getThemeCode(prefsTheme)) {
                                -1 -> {
                                    patternView.setColorPath(R.color.color_4668FF)
                                }

                                0 -> {
                                    patternView.setColorPath(R.color.color_EB5005)
                                }

                                1 -> {
                                    patternView.setColorPath(R.color.color_EB5005)

                                }

                                2 -> {
                                    patternView.setColorPath(R.color.color_00FFB4)
                                }

                                3 -> {
                                    patternView.setColorPath(R.color.color_E9D754)
                                }

                                4 -> {
                                    patternView.setColorPath(R.color.color_FD6D04)
                                }

                                5 -> {
                                    patternView.setColorPath(R.color.color_137045)

                                }

                                6 -> {
                                    patternView.setColorPath(R.color.color_815D8A)

                                }

                                7 -> {
                                    patternView.setColorPath(R.color.color_00BDFF)

                                }

                                8 -> {
                                    patternView.setColorPath(R.color.color_A4D498)

                                }

                                9, 10,
                                11, 12,
                                13
                                -> {
                                    patternView.setColorPath(R.color.color_EAB734)
                                }
                            }

                            // Runs inside the delayed runnable; it can only run while the fragment
                            // is attached, because onDestroyView removes pending callbacks first.
                            val drawablePoint: Drawable? = ContextCompat.getDrawable(
                                requireContext(),
                                R.drawable.ic_point
                            )
                            // If the drawable is missing, the error point image set before stays
                            // on the view.
                            if (drawablePoint != null) {
                                val bitmapPoint: Bitmap = drawablePoint.toBitmap()
                                Log.d("Tag-PT", "set image: ic_icon_eclipse_pattern")
                                patternView.setSelectResource(bitmapPoint)
                            }
                        }
                        // The error colour and error image stay for 1000 ms, then the runnable
                        // clears the drawing and restores the themed path colour and the normal
                        // point image. It is posted on the fragment's handler, which onDestroyView
                        // clears.
                        handler.postDelayed(
                            runnable,
                            1000
                        )
                    }


                }
            }
        }
    }

    /**
     * Styles the screen in one of two ways, chosen by the stored theme code: any code other than
     * -1 goes through Util.setThemePatternView with white back icon and title, and -1 goes through
     * Util.setOriginalPatternScreen with blue_start back icon and title.
     */
    private fun setTheme() {
        val layoutBg: ConstraintLayout = parentView.findViewById(
            R.id.layoutBackgroundWindowConfirmChangePattern
        )
        val txtDescriptionPattern: TextView = parentView.findViewById(
            R.id.tvDescriptionPatternConfirmChangeWindow
        )
        val imBack: ImageView = parentView.findViewById(
            R.id.tvBackPatternLockConfirmChangeWindow
        )
        val imBackgroundPattern: ImageView =
            parentView.findViewById(R.id.imBackgroundVoicePatternConfirmChangeWindow)
        val imVPattern: ImageView = parentView.findViewById(R.id.imVPatternConfirmChangeWindow)
        val patternView =
            parentView.findViewById<PatternView>(R.id.patternViewConfirmChangeWindow)
        val abLockApp =
            parentView.findViewById<ConstraintLayout>(R.id.action_barAppLock)

        // Built from the theme code before the branch, though only the themed branch passes it on.
        val dataModelTheme: DataModelTheme =
            Util.getThemeToScreen(PreferenceHelper.getThemeCode(prefsTheme))
        if (PreferenceHelper.getThemeCode(
                prefsTheme
            ) != -1
        ) {
            Util.setThemePatternView(
                layoutBg, txtDescriptionPattern, imBack, imBackgroundPattern, imVPattern,
                dataModelTheme, requireContext(), patternView, null,
                PreferenceHelper.getThemeCode(prefsTheme)
            )
            imBack.setColorFilter(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.white
                )
            )
            // Reads the title through the fragment's view, which is the parentView returned from
            // onCreateView.
            val txtTitle = view!!.findViewById<TextView>(R.id.tvDescriptionPatternConfirm1)
            txtTitle.setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
            val theme = PreferenceHelper.getThemeCode(prefsTheme)
            // Only codes 10 to 13 also replace the action bar background with bg_custom_bar.
            if (theme in 10..13) {
                abLockApp.setBackgroundResource(R.drawable.bg_custom_bar)
            }
        } else {
            // Default look for code -1: the action bar takes the pin-window colour, and the
            // pattern background image is resized and given the unthemed pattern drawable.
            Util.setOriginalPatternScreen(
                imBackgroundPattern, txtDescriptionPattern, patternView, layoutBg,
                requireContext()
            )
            abLockApp.setBackgroundResource(R.color.color_bg_window_pin)
            Util.layoutParam(149f, 149f, parentView.context, imBackgroundPattern)
            imBackgroundPattern.setBackgroundResource(R.drawable.ic_patternlock_unscreen)
            imBack.setColorFilter(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.blue_start
                )
            )
            val txtTitle = view!!.findViewById<TextView>(R.id.tvDescriptionPatternConfirm1)
            txtTitle.setTextColor(ContextCompat.getColor(requireContext(), R.color.blue_start))
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // A null token removes every pending callback and message, so the reset runnable cannot
        // touch the destroyed patternView or call requireContext after detachment.
        handler.removeCallbacksAndMessages(null)
        val activity = requireActivity()
        // Only a BaseActivity host has its banner reloaded; other hosts are left untouched.
        if (activity is BaseActivity) {
            activity.reloadBanner()
        }
    }
}
