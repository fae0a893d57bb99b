/*
 * Shows a rating dialog and reacts to the chosen star count. The rating bar listener set up in
 * onResume keeps starCount current and switches the submit button's background. Submit passes
 * through handleSubmit, which first marks the app as rated in the "rate_me_app" preferences. It
 * then sends 1 to 3 stars to a feedback mail chooser and 4 to 5 stars to the store page, while 0
 * stars clears the rated flag again. When checkFinish is true, every button path ends the process,
 * and the 4 to 5 star path waits one second first.
 */
package com.alvatec.applock.voicelock.view

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Resources
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.DialogFragment
import com.amazic.ads.util.AppOpenManager
import com.google.firebase.analytics.FirebaseAnalytics
import com.alvatec.applock.voicelock.MainActivity
import com.alvatec.applock.voicelock.R
import com.alvatec.applock.voicelock.sharepreference.PreferenceHelper
import com.alvatec.applock.voicelock.utils.CommonAds
import com.alvatec.applock.voicelock.utils.FirebaseAnalyticCustom
import com.alvatec.applock.voicelock.utils.SharePrefUtils
import com.alvatec.applock.voicelock.utils.setOnDebounceClickListener
import com.willy.ratingbar.BaseRatingBar
import com.willy.ratingbar.ScaleRatingBar
import kotlin.system.exitProcess

/**
 * The caller sets checkFinish; when it is true, "not now" and every submit branch call
 * exitProcess(0).
 */
class RateUsFragment(var checkFinish: Boolean) : DialogFragment() {
    /**
     * Only the rating listener writes starCount; it stays 0 until that listener first fires.
     */
    private var starCount: Int = 0
    private var firebaseAnalytics: FirebaseAnalytics? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_rate_us, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initAction()
        FirebaseAnalyticCustom.logEvent("rate_show", "")
    }

    private fun initAction() {
        // This is null when the fragment has no context, so each setRate call on it is skipped.
        val preferenceRate: SharedPreferences? = context?.let {
            PreferenceHelper.customPreference(
                it, "rate_me_app"
            )
        }
        requireView().findViewById<AppCompatButton>(R.id.tvSubmit).setOnDebounceClickListener {

            handleSubmit(preferenceRate)
            val bundle = Bundle()
            // For example, 4 stars stores "4star"; the Bundle's toString() text is logged, not the
            // bundle itself.
            bundle.putString("rate star", "${starCount}star")
            FirebaseAnalyticCustom.logEventButton("rate_submit", bundle.toString())
        }

        requireView().findViewById<AppCompatButton>(R.id.tvNotNow).setOnDebounceClickListener {
            dismiss()
            FirebaseAnalyticCustom.logEvent("rate_not_now", "")
            if (checkFinish) {
                exitProcess(0)
            }
        }
    }

    private fun handleSubmit(preferenceRate: SharedPreferences?) {
        // The flag is set before branching, so only the else branch below can undo it.
        preferenceRate?.let { PreferenceHelper.setRate(it, true) }
        // 1 to 3 stars thanks the user and offers a feedback mail. The store page is not opened and
        // the rated flag stays true.
        if (starCount in 1..3) {
            // Both outgoing branches set these before launching another app; the zero-star branch
            // leaves them alone.
            CommonAds.checkResume = true
            AppOpenManager.getInstance()
                .disableAppResumeWithActivity(MainActivity::class.java)
            Toast.makeText(
                requireActivity(),
                requireActivity().getString(R.string.thank_you_for_rating_us),
                Toast.LENGTH_SHORT
            ).show()
            // With checkFinish the process ends here, so sendEmail is never reached on this path.
            if (checkFinish) {
                exitProcess(0)
            }
            sendEmail(starCount)
        }
        else if (starCount in 4..5) {
            CommonAds.checkResume = true
            AppOpenManager.getInstance()
                .disableAppResumeWithActivity(MainActivity::class.java)
            rateUsOnGooglePlay()
            if (this.checkFinish) {
                // The 1000 ms delay gives startActivity in rateUsOnGooglePlay time to hand off
                // before the process exits.
                Handler().postDelayed(
                    {
                        exitProcess(0)
                    },
                    1000
                )

            }
        }

        else {
            // This is reached for 0 stars, and it reverses the true written at the top of
            // handleSubmit.
            preferenceRate?.let { PreferenceHelper.setRate(it, false) }
            if (checkFinish) {
                exitProcess(0)

            }
        }
    }
    private fun rateUsOnGooglePlay() {
        dialog?.dismiss()
        // If the fragment is detached, packageName is null and the URI ends in "null".
        val uri = Uri.parse("market://details?id=" + activity?.packageName)
        val goToMarket = Intent(Intent.ACTION_VIEW, uri)
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            startActivity(goToMarket)
            // The flag is forced only after startActivity succeeds; without a store app the
            // exception is swallowed and the dialog is already gone.
            SharePrefUtils.forceRated(requireActivity())
        } catch (e: ActivityNotFoundException) {

        }
    }
    private fun sendEmail(starCount: Int) {
        dialog?.dismiss()
        val uri = Uri.parse(
            "mailto:feedback@voicelock.example?" +
                    "subject=Review for Voice Lock&" +
                    "body=----Mail content----\nVoice Lock\nRate: $starCount\nContent: "
        )
        // ACTION_SENDTO with a mailto URI limits handlers to mail apps; the body carries the
        // count, for example "Rate: 2".
        val intent = Intent(Intent.ACTION_SENDTO)

        intent.data = uri
        startActivity(Intent.createChooser(intent, "Send Email")
        )
    }
    override fun onStart() {
        super.onStart()
        // The dialog uses system display metrics, so on a 1080 px wide screen it gets 918 px.
        val displayMetrics = Resources.getSystem().displayMetrics
        val width = (Rect(
            0,
            0,
            displayMetrics.widthPixels,
            displayMetrics.heightPixels
        ).width() * 0.85F).toInt()

        dialog?.window?.setLayout(
            width,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // Transparent, so only the layout's own background is drawn.
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog?.window?.setGravity(Gravity.CENTER)

    }
    override fun onResume() {
        super.onResume()
        // Registered before the rating is set below, so the default also goes through this
        // listener and sets starCount and the button style.
        requireView().findViewById<ScaleRatingBar>(R.id.rateBar).setOnRatingChangeListener(BaseRatingBar.OnRatingChangeListener { ratingBar, rating, fromUser ->
            starCount = ratingBar.rating.toInt()
            if (starCount in 1..5) {
                requireView().findViewById<AppCompatButton>(R.id.tvSubmit)
                    .setBackgroundResource(
                        R.drawable.bg_gradient_submit
                    )
            } else {
                // Grey marks a count outside 1..5, which in practice means 0.
                requireView().findViewById<AppCompatButton>(R.id.tvSubmit)
                    .setBackgroundResource(
                        R.drawable.bg_grey_submit
                    )
            }
        })
        // This runs on every resume, so any earlier choice is reset to 5 stars and the gradient
        // button.
        requireView().findViewById<ScaleRatingBar>(R.id.rateBar).rating = 5f
    }
}
