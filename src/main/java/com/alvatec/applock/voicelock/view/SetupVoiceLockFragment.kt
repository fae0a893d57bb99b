/*
 * Lets the user record a spoken phrase as the voice password. Tapping the mic checks that speech
 * recognition exists, switches the screen to its recording look and starts the system recognizer
 * with request code 102. The answer comes back through onActivityResult, which saves the first
 * recognized phrase in the "Input_data" preferences, marks voice setup as done and opens
 * ImportantDialogFragment with a "key" argument. onResume puts the idle icon, text and image back
 * each time the fragment resumes.
 */
package com.alvatec.applock.voicelock.view

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.os.Bundle
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.bumptech.glide.Glide
import com.google.firebase.analytics.FirebaseAnalytics
import com.alvatec.applock.voicelock.R
import com.alvatec.applock.voicelock.core.BaseFragment
import com.alvatec.applock.voicelock.sharepreference.PreferenceHelper
import com.alvatec.applock.voicelock.utils.FirebaseAnalyticCustom
import com.alvatec.applock.voicelock.utils.setOnDebounceClickListener
import com.alvatec.applock.voicelock.view.custom.CustomActionBar
import java.util.Locale

class SetupVoiceLockFragment : BaseFragment() {
    private var firebaseAnalytics: FirebaseAnalytics? = null
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Log.d("CHECK_FRG", "onCreateView: SetupVoiceLockFragment")
        return inflater.inflate(R.layout.fragment_setup_voice_lock, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initAction()
    }

    /**
     * Runs from onViewCreated because both listeners look up their views through requireView,
     * which throws before the view exists.
     */
    private fun initAction() {

        FirebaseAnalyticCustom.logEvent("voice_lock_view","")

        requireView().findViewById<CustomActionBar>(R.id.action_bar)
            .setCustomListener(object : CustomActionBar.CustomActionbarListener {
                override fun back() {
                    parentFragmentManager.popBackStack()
                }
            })

        // recorder
        val btnMic = requireView().findViewById<AppCompatImageView>(R.id.btn_mic_setup)
        btnMic.setOnDebounceClickListener {
            // askSpeakInput sets the recording visuals only when the recognizer opens. onResume puts
            // back the idle state when the recognizer activity returns.
            askSpeakInput()
            FirebaseAnalyticCustom.logEvent("voice_lock_record","")
        }
        Log.d("TAG", "initAction: setup")

    }


    /**
     * With no recognition service, only a toast is shown and the screen stays idle. Otherwise the
     * recording look is set first, then the free-form recognizer is launched with the default
     * locale as a language tag, such as "en-US".
     */
    private fun askSpeakInput() {
        if (!SpeechRecognizer.isRecognitionAvailable(requireContext())) {
            Toast.makeText(
                requireContext(),
                context?.getString(R.string.did_not_understand),
                Toast.LENGTH_LONG
            ).show()
        } else {
            changeAnimation()
            val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
            intent.putExtra(
                RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM
            )
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.speech_prompt))
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag())
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.please_speak_something))
            // 102 must match the request code checked in onActivityResult, or the result would be
            // ignored.
            startActivityForResult(intent, 102)//REQ_CODE_SPEECH_INPUT
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled recognitions and results for other request codes change nothing here, and
        // onResume still resets the screen.
        if (requestCode == 102 && resultCode == RESULT_OK) {
            val result: ArrayList<String>? =
                data?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
            val resultContent = result?.get(0).toString()
            //SP
            val sharedPrefs = context?.let { PreferenceHelper.customPreference(it, "Input_data") }
            val tvDescriptionSetup =
                requireView().findViewById<AppCompatTextView>(R.id.tv_description_setup)
            tvDescriptionSetup.text = getString(R.string.create_n_new_voice_password)

            sharedPrefs?.let { PreferenceHelper.setInput(it, resultContent) }
            sharedPrefs?.let { PreferenceHelper.setSetupVoiceLock(it, true) }

            // Tạo Bundle chứa biến key
            val key = "isSetTimerPin"
            val bundle = Bundle()
            // If arguments exist but hold no "key", the default "isSetTimerPin" is passed on. If
            // arguments is null, the whole expression is null and a null "key" is stored.
            bundle.putString("key", arguments?.getString("key", key))

            // Khởi tạo ImportantDialogFragment và truyền Bundle
            val dialog = ImportantDialogFragment()
            dialog.arguments = bundle
            // The dialog is shown on the activity's fragment manager, not this fragment's, and is
            // skipped when there is no activity.
            activity?.supportFragmentManager?.let {
                dialog.show(
                    it,
                    "ImportantDialogFragment"
                )
            }

        }
    }

    /**
     * Only the default true branch acts: the pause icon, the recording text and gif_record played
     * by Glide as an animated GIF. A false call changes nothing, so the idle look comes only from
     * onResume.
     */
    private fun changeAnimation(isRecording: Boolean = true) {
        if (isRecording) {
            val btnMic = requireView().findViewById<AppCompatImageView>(R.id.btn_mic_setup)
            val tvDescriptionSetup = requireView().findViewById<AppCompatTextView>(R.id.tv_description_setup)
            val ivGif = requireView().findViewById<ImageView>(R.id.ivGifSetup)

            btnMic.setImageDrawable(
                AppCompatResources.getDrawable(
                    requireContext(),
                    R.drawable.btn_pause
                )
            )
            tvDescriptionSetup.text = getString(R.string.recording)

            // Load the GIF using Glide
            Glide.with(this).asGif().load(R.drawable.gif_record).into(ivGif)
        }
    }

    /**
     * Runs on first display and whenever the recognizer activity closes. Setting a plain
     * gif_record drawable here replaces the animation Glide started.
     */
    override fun onResume() {
        super.onResume()
        val btnMic = requireView().findViewById<AppCompatImageView>(R.id.btn_mic_setup)
        val tvDescriptionSetup = requireView().findViewById<AppCompatTextView>(R.id.tv_description_setup)
        val ivGif = requireView().findViewById<ImageView>(R.id.ivGifSetup)

        btnMic.setImageDrawable(
            AppCompatResources.getDrawable(
                requireContext(),
                R.drawable.btn_mic
            )
        )
        tvDescriptionSetup.text = getString(R.string.create_n_new_voice_password)

        ivGif.setImageDrawable(
            AppCompatResources.getDrawable(
                requireContext(),
                R.drawable.gif_record
            )
        )

    }
}
