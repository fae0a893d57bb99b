/*
 * Shows a preview of a lock-screen theme passed in the arguments as a DataModelTheme under "theme"
 * with an index under "position", and lets the user apply it. onViewCreated calls initAction,
 * which styles the preview views from the model's optional fields and treats some positions
 * specially. The Apply button calls applyTheme, which saves the position to the "theme_data"
 * preferences, pops the back stack, runs onClose, sets the shared check flag and restarts the
 * enabled services. The companion flag check is cleared whenever a preview view is created and set
 * once a theme is applied.
 */
package com.alvatec.applock.voicelock.view

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.amazic.ads.util.Admob
import com.google.firebase.analytics.FirebaseAnalytics
import com.alvatec.applock.voicelock.R
import com.alvatec.applock.voicelock.core.BaseFragment
import com.alvatec.applock.voicelock.model.DataModelTheme
import com.alvatec.applock.voicelock.service.LockAppService
import com.alvatec.applock.voicelock.service.VoiceLockService
import com.alvatec.applock.voicelock.sharepreference.PreferenceHelper
import com.alvatec.applock.voicelock.utils.FirebaseAnalyticCustom
import com.alvatec.applock.voicelock.utils.Util
import com.alvatec.applock.voicelock.view.custom.CustomActionBar

class PreviewThemeFragment : BaseFragment() {
    /**
     * Run by applyTheme after the theme is saved and the back stack popped; when null, nothing is
     * notified.
     */
    var onClose: (() -> Unit)? = null
    private var firebaseAnalytics: FirebaseAnalytics? = null

    /**
     * Lazy, so requireContext runs only on first use in restartService, while the fragment is
     * still attached; holds the switches that say which services are on.
     */
    private val prefsService: SharedPreferences by lazy {
        PreferenceHelper.customPreference(requireContext(), "Input_data")
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        Log.d("CHECK_FRG", "onCreateView: PreviewThemeFragment")
        return inflater.inflate(R.layout.fragment_preview_theme, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initAction()
        // Set after initAction, so the flag reads false from here until applyTheme succeeds.
        check = false

    }

    private fun initAction() {

        // Null when there are no arguments or "theme" is not a DataModelTheme; every styling step
        // guarded by a safe call on it is then skipped.
        val dataModel = arguments?.getSerializable("theme") as? DataModelTheme
        // getInt returns 0 when "position" is missing, so themePosition is null only without
        // arguments, and a missing key reads as theme 0.
        val themePosition: Int? = arguments?.getInt("position")


        dataModel?.bg?.let {
            requireView().findViewById<ConstraintLayout>(R.id.constraint).setBackgroundResource(it)
        }

        // Themes at positions 9 to 13 use their own lock-function assets
        if (themePosition == 9 || themePosition == 10 || themePosition == 11 || themePosition == 12 || themePosition == 13) {
            // Positions 9 and 10 also swap the microphone icon, while 11 to 13 keep the layout's
            // own icon.
            if (themePosition == 9 || themePosition == 10) {
               requireView().findViewById<ImageView>(R.id.imV)
                    .setImageResource(R.drawable.ic_mic_newtheme_hpny)

            }

            requireView().findViewById<ImageView>(R.id.view1Win)
                .setBackgroundResource(R.drawable.bg_viewlock)
            requireView().findViewById<ImageView>(R.id.view2Win)
                .setBackgroundResource(R.drawable.bg_viewlock)
            requireView().findViewById<ImageView>(R.id.view3Win)
                .setBackgroundResource(R.drawable.bg_viewlock)


            requireView().findViewById<ImageView>(R.id.img1).setBackgroundResource(R.drawable.ic_pinlock_hpny)
            requireView().findViewById<ImageView>(R.id.img2).setBackgroundResource(R.drawable.ic_patternlock_hpny)
            requireView().findViewById<ImageView>(R.id.img3).setBackgroundResource(R.drawable.ic_current_time_hpny)
            requireView().findViewById<TextView>(R.id.tvForget).setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.color_FFF3CE
                )
            )

            requireView().findViewById<CustomActionBar>(R.id.action_bar)
                .setBackgroundResource(R.drawable.bg_custom_bar)

            // Sizes the voice background for these positions, where the else branch sets a fixed
            // size instead.
            Util.convertLayoutParam(
                themePosition, requireView().findViewById<ImageView>(R.id.imBackgroundVoice)
            )
        } else {
            // Other themes get a fixed 155 by 120 dp voice background, converted to pixels for the
            // screen density.
            layoutParams(
                Util.convertDpToPixel(155f, context).toInt(),

                Util.convertDpToPixel(120f, context).toInt()
            )
            // Outside positions 9 to 13, colorText tints the forget text; inside that range it
            // keeps the colour set above.
            dataModel?.colorText?.let {
                requireView().findViewById<TextView>(R.id.tvForget)
                    .setTextColor(ContextCompat.getColor(requireContext(), it))
            }
        }



        // The three lock labels are white for every theme.
        requireView().findViewById<TextView>(R.id.tvPinLock).setTextColor(
            ContextCompat.getColor(
                requireContext(),
                R.color.white
            )
        )
        requireView().findViewById<TextView>(R.id.tvPatternLock)
            .setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
        requireView().findViewById<TextView>(R.id.tvtimeLock).setTextColor(ContextCompat.getColor(requireContext(), R.color.white))



        Admob.getInstance().setOpenActivityAfterShowInterAds(false)
        requireView().findViewById<TextView>(R.id.btnApply).setOnClickListener {
            applyTheme()
        }
        requireView().findViewById<CustomActionBar>(R.id.action_bar)
            .setCustomListener(object : CustomActionBar.CustomActionbarListener {
                override fun back() {
                    parentFragmentManager.popBackStack()
                }
            })

        // Read after the position branch, so for positions 9 to 13 these are the bg_viewlock
        // drawables set above.
        val view1Win = requireView().findViewById<ImageView>(R.id.view1Win).background
        val view2Win = requireView().findViewById<ImageView>(R.id.view2Win).background
        val view3Win = requireView().findViewById<ImageView>(R.id.view3Win).background

        dataModel?.bgFunction?.let {

            val tintColor = ContextCompat.getColor(requireContext(), it)
            // mutate gives each drawable its own state, so the tint does not carry over to other
            // views sharing the same resource.
            view1Win.mutate().setTint(tintColor)
            view2Win.mutate().setTint(tintColor)
            view3Win.mutate().setTint(tintColor)

        }

        dataModel?.colorVoice?.let {
            requireView().findViewById<ImageView>(R.id.imV)
                .setColorFilter(ContextCompat.getColor(requireContext(), it))
        }

        // When imVoice is set, it replaces the voice background image, and the size set earlier
        // stays.
        dataModel?.imVoice.let {
            it?.let {
                requireView().findViewById<ImageView>(R.id.imBackgroundVoice)
                    .setBackgroundResource(it)
            }
        }

        // One font for both texts; for position 7, fontTextForget then overrides it on tvForget.
        dataModel?.fontText?.let {
            requireView().findViewById<TextView>(R.id.tvSpeak).typeface =
                ResourcesCompat.getFont(requireContext(), it)
            requireView().findViewById<TextView>(R.id.tvForget).typeface =
                ResourcesCompat.getFont(requireContext(), it)
        }

        if(themePosition == 7)dataModel?.fontTextForget?.let {
            requireView().findViewById<TextView>(R.id.tvForget).typeface =
                ResourcesCompat.getFont(requireContext(), it)
        }

        // Applied to tvSpeak for every theme, unlike tvForget, which gets colorText only outside
        // positions 9 to 13.
        dataModel?.colorText?.let {
            requireView().findViewById<TextView>(R.id.tvSpeak)
                .setTextColor(ContextCompat.getColor(requireContext(), it))
        }
        // Sizes are in sp, so they follow the user's font scale.
        dataModel?.sizeText1?.let {
            requireView().findViewById<TextView>(R.id.tvSpeak).setTextSize(TypedValue.COMPLEX_UNIT_SP, it.toFloat())
        }
        dataModel?.sizeText2?.let {

            requireView().findViewById<TextView>(R.id.tvForget).setTextSize(TypedValue.COMPLEX_UNIT_SP, it.toFloat())
        }


    }

    /**
     * Sets the voice background's size in pixels; the safe calls make this a no-op when the view
     * has no layout params, and assigning them back makes the view lay out again.
     */
    private fun layoutParams(newWidth: Int, newHeight: Int) {
        val imageView = requireView().findViewById<ImageView>(R.id.imBackgroundVoice)
        val layoutParams = imageView?.layoutParams
        layoutParams?.width = newWidth
        layoutParams?.height = newHeight
        requireView().findViewById<ImageView>(R.id.imBackgroundVoice)?.layoutParams = layoutParams
    }

    private fun applyTheme() {
        try {
            // getInt gives 0 for a missing "position", so -1 is stored only when there are no
            // arguments at all.
            val themePosition: Int? = arguments?.getInt("position")
            val themePref =
                context?.let { PreferenceHelper.customPreference(it, "theme_data") }
            themePref?.let {
                // The same position is saved both as the theme code and as the pin-button theme.
                PreferenceHelper.setThemeCode(themePref, themePosition ?: -1)
            }
            themePref?.let {
                PreferenceHelper.setThemePinButton(themePref, themePosition ?: -1)
            }
            // Pops the activity's fragment manager, whereas the back action pops
            // parentFragmentManager.
            requireActivity().supportFragmentManager.popBackStack()
            onClose?.invoke()
            check = true
            restartService()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        FirebaseAnalyticCustom.logEvent("theme_apply_click", "")

    }


    // Restarts the services that are switched on so they use the applied theme
    private fun restartService() {
        val intentService = Intent(requireContext(), VoiceLockService::class.java)
        // Only services whose switch is on in prefsService are restarted; a service that is off
        // stays stopped.
        if (PreferenceHelper.getOnService(prefsService)) {
            requireContext().stopService(intentService)
            requireContext().startService(intentService)
            requireContext().stopService(intentService)
            requireContext().startService(intentService)
        }
        val intentLockApp = Intent(requireContext(), LockAppService::class.java)
        if (PreferenceHelper.getOnServiceLockApp(prefsService)) {
            requireContext().stopService(intentLockApp)
            requireContext().startService(intentLockApp)
            requireContext().stopService(intentLockApp)
            requireContext().startService(intentLockApp)
        }
    }

    companion object {
        /**
         * Shared by all instances: false after a preview view is created, true after applyTheme
         * gets past onClose.
         */
        var check: Boolean = false
    }

}
