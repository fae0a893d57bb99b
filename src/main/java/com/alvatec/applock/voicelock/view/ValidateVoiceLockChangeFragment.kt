/*
 * Checks a spoken phrase against a stored one before the user may change a lock setting. The mic
 * button starts the system speech recognizer and switches the screen to a recording look. The
 * recognized text comes back through onActivityResult. On a match, this screen is popped and the
 * next screen is chosen from the "Lock" argument. On a mismatch, descriptionId keeps the
 * wrong-password text, and onResume puts it back together with the idle mic icon whenever the
 * recognizer closes.
 */
package com.alvatec.applock.voicelock.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.bumptech.glide.Glide
import com.alvatec.applock.voicelock.MainActivity
import com.alvatec.applock.voicelock.R
import com.alvatec.applock.voicelock.core.BaseFragment
import com.alvatec.applock.voicelock.lockapp.ForgetPasswordFragment
import com.alvatec.applock.voicelock.sharepreference.PreferenceHelper
import com.alvatec.applock.voicelock.utils.Util
import com.alvatec.applock.voicelock.view.custom.CustomActionBar

import java.util.Locale

/**
 * Needs to be hosted by MainActivity, because the navigation calls cast activity to it and would
 * throw under any other host.
 */
class ValidateVoiceLockChangeFragment : BaseFragment() {
    // The description onResume shows: the idle prompt, or the wrong-password message of a result
    // delivered just before the resume.
    private var descriptionId = R.string.tap_on_mic_n_conf

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Log.d("CHECK_FRG", "onCreateView: ValidateVoiceLockChangeFragment")
        return inflater.inflate(R.layout.fragment_validate_voice_lock_change, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initAction()
    }

    private fun initAction() {
        // The UI switches to recording when the recognizer opens, so it shows until this
        // fragment resumes.
        requireView().findViewById<AppCompatImageView>(R.id.btn_mic_validate).setOnClickListener {
            // Resets any earlier wrong-password message, so that the resume after this attempt
            // shows the idle prompt unless the new result fails too.
            descriptionId = R.string.tap_on_mic_n_conf
            askSpeakInput()
        }
        requireView().findViewById<CustomActionBar>(R.id.action_bar).setCustomListener(
            object : CustomActionBar.CustomActionbarListener {
                override fun back() {
                    // Back uses the parent manager's stack, so it returns to whichever screen
                    // pushed this one.
                    parentFragmentManager.popBackStack()
                }
            }
        )
        requireView().findViewById<TextView>(R.id.btnForward).setOnClickListener{
            Util.pushToScreen(ForgetPasswordFragment(), activity as MainActivity, "KEY_PIN", "FORWARD_VOICE_LOCK")
        }
        Log.d("TAG", "initAction: validate")
    }

    private fun askSpeakInput() {
        // Without a recognition service, only a toast is shown and the mic stays idle.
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
            // The request code 102 must match the check in onActivityResult. Any other code, or a
            // cancelled recognizer, is ignored there.
            startActivityForResult(intent, 102)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 102 && resultCode == Activity.RESULT_OK) {
            val result = data?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
            // Only the first hypothesis is compared; the recognizer's other alternatives in the
            // list are not tried.
            val resultText = result?.get(0).toString()
            val preGetInput = this.context?.let { PreferenceHelper.customPreference(it,
                "Input_data"
            )
            }
            // The comparison is exact and case-sensitive string equality. If context is null,
            // preGetInput is null, so the left side is null and the attempt counts as wrong.
            if (preGetInput?.let { PreferenceHelper.getInput(it) } == resultText) {
                Toast.makeText(context, getString(R.string.correct_password), Toast.LENGTH_LONG)
                    .show()
                // This validation screen is popped first, so the next screen takes its place
                // rather than stacking on top of it.
                activity?.supportFragmentManager?.popBackStack()
                // With no arguments at all the user goes on to CreateVoiceLockFragment. With
                // arguments, the "Lock" string picks the destination.
                if(arguments == null){
                    Util.pushToScreen(CreateVoiceLockFragment(), activity as MainActivity)
                }
                else{
                    val keyIntent = arguments?.getString("Lock")
                    if(keyIntent == "PatternLock"){
                        // Inside apply the receiver is the new fragment, so the bundle set here
                        // becomes that fragment's arguments, not this one's.
                        Util.pushToScreen(PatternLockFragment().apply {
                            val bundle = Bundle()
                            bundle.putString("Lock",keyIntent)
                            arguments = bundle
                        },activity as MainActivity)
                    }
                    else if(keyIntent == "PinLock"){
                        Util.pushToScreen(PinCodeFragment().apply {
                            val bundle = Bundle()
                            bundle.putString("Lock",keyIntent)
                            arguments = bundle
                        },activity as MainActivity)
                    }
                    else{
                        // Any other "Lock" value, including a missing key, lands here with the
                        // "setTimer" flag.
                        Util.pushToScreen(SetTimerLockFragment().apply {
                            val bundle = Bundle()
                            bundle.putString("setTimer","setTimer")
                            arguments = bundle
                        },activity as MainActivity)
                    }
                }
            } else {
                // Stored so the onResume that follows this result shows the wrong-password text
                // instead of the idle prompt.
                descriptionId = R.string.in_correct_password
                // Also set directly, so the text is visible even before the next onResume runs.
                requireView().findViewById<AppCompatTextView>(R.id.tv_description_validate).text = getString(R.string.in_correct_password)
                Toast.makeText(
                    context,
                    getString(R.string.sorry_password_voice),
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }

    /**
     * Only the true case changes anything. Calling it with false does nothing, because the idle
     * look is restored only by onResume.
     */
    private fun changeAnimation(isRecording: Boolean = true) {
        if (isRecording) {
            requireView().findViewById<AppCompatImageView>(R.id.btn_mic_validate).setImageDrawable(
                AppCompatResources.getDrawable(
                    requireContext(),
                    R.drawable.btn_pause
                )
            )
            requireView().findViewById<AppCompatTextView>(R.id.tv_description_validate).text = getString(R.string.recording)
            // The animated GIF plays in ivGif while the recognizer is open. onResume later
            // replaces it with a static drawable of the same resource.
            Glide.with(this)
                .asGif()
                .load(R.drawable.gif_record)
                .into(requireView().findViewById<ImageView>(R.id.ivGif))
        }
    }

    /**
     * Runs again when the recognizer activity closes, so the mic icon and static image go back to
     * their idle state and the description to descriptionId.
     */
    override fun onResume() {
        super.onResume()
        requireView().findViewById<AppCompatImageView>(R.id.btn_mic_validate).setImageDrawable(
            AppCompatResources.getDrawable(
                requireContext(),
                R.drawable.btn_mic
            ))
        // descriptionId decides between the idle prompt and the wrong-password message, based on
        // the last attempt's outcome.
        requireView().findViewById<AppCompatTextView>(R.id.tv_description_validate).text  = getString(descriptionId)
        requireView().findViewById<ImageView>(R.id.ivGif).setImageDrawable(AppCompatResources.getDrawable(
            requireContext(),
            R.drawable.gif_record
        ))
    }
}
