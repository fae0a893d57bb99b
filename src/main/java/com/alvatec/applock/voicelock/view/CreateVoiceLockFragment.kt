/*
 * Lets the user record a voice password: the mic button opens the platform speech recognizer, and
 * the first recognized phrase is saved to the "Input_data" preferences with the voice lock marked
 * as set up, then ImportantDialogFragment is shown. Request code 102 links the launch in
 * askSpeakInput to the handling in onActivityResult. changeAnimation puts the screen into its
 * recording look just before the recognizer starts, and onResume restores the idle mic icon, text
 * and image each time the fragment becomes visible again.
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
import android.widget.Toast
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.bumptech.glide.Glide
import com.alvatec.applock.voicelock.R
import com.alvatec.applock.voicelock.core.BaseFragment
import com.alvatec.applock.voicelock.sharepreference.PreferenceHelper
import com.alvatec.applock.voicelock.utils.setOnDebounceClickListener
import com.alvatec.applock.voicelock.view.custom.CustomActionBar
import java.util.Locale

class CreateVoiceLockFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        Log.d("CHECK_FRG", "onCreateView: CreateVoiceLockFragment")
        return inflater.inflate(R.layout.fragment_create_voice_lock, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initAction()
    }

    private fun initAction() {
        requireView().findViewById<CustomActionBar>(R.id.action_bar).setCustomListener(object :CustomActionBar.CustomActionbarListener{
            override fun back() {
                // The back button of the action bar only pops this fragment off the parent back
                // stack.
                parentFragmentManager.popBackStack()
            }
        })
        // The UI switches to the recording state when the recognizer opens. onResume switches it
        // back when the recognizer activity returns.
        requireView().findViewById<AppCompatImageView>(R.id.btn_mic_create).setOnDebounceClickListener {
            askSpeakInput()
        }
        Log.d("TAG", "initAction: create")
    }

    private fun askSpeakInput() {
        // ask speaking input
        if (!SpeechRecognizer.isRecognitionAvailable(requireContext())) {
            Toast.makeText(requireContext(), context?.getString(R.string.did_not_understand), Toast.LENGTH_LONG).show()
        } else {
            // The recording state is set before the recognizer activity starts, so it is visible
            // while that activity opens.
            changeAnimation()
            val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.speech_prompt))
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE,
                Locale.getDefault().toLanguageTag())
            // An Intent keeps one value per extra key, so this prompt replaces the speech_prompt
            // text put a few lines above.
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.please_speak_something))
            // The 102 here must match the value checked in onActivityResult, or the result is
            // never handled.
            startActivityForResult(intent, 102)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 102) {
            if (resultCode == Activity.RESULT_OK) {
                val result = data?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
                // The recognizer returns candidates best first, and only the first one is kept as
                // the password text.
                val textResult = result?.get(0).toString()
                // Both preference writes below use this file, and they are skipped when the
                // fragment has no context.
                val sharePrefer = context?.let {
                    PreferenceHelper.customPreference(it, "Input_data")
                }
                requireView().findViewById<AppCompatTextView>(R.id.tv_description_create).text = getString(R.string.create_n_new_voice_password)
                sharePrefer?.let { PreferenceHelper.setInput(it, textResult) }
                sharePrefer?.let { PreferenceHelper.setSetupVoiceLock(it, true) }

                ImportantDialogFragment().show(parentFragmentManager, "ImportantDialogFragment")
            }
        }
        // This runs for every result with code 102, including a cancelled recognition.
        changeAnimation(false)
    }

    /**
     * With true, this sets the pause icon, the recording text and the animated GIF; with false, no
     * view is changed.
     */
    private fun changeAnimation(isRecording:Boolean = true) {
        if(isRecording){
            requireView().findViewById<AppCompatImageView>(R.id.btn_mic_create).setImageDrawable(AppCompatResources.getDrawable(requireContext(),R.drawable.btn_pause))
            requireView().findViewById<AppCompatTextView>(R.id.tv_description_create).text = getString(R.string.recording)
            // Glide ties the GIF load to this fragment's lifecycle and decodes gif_record as an
            // animation into ivGifCreate.
            Glide.with(this)
                .asGif()
                .load(R.drawable.gif_record)
                .into(requireView().findViewById<ImageView>(R.id.ivGifCreate))

        }

    }

    override fun onResume() {
        super.onResume()
        requireView().findViewById<AppCompatImageView>(R.id.btn_mic_create).setImageDrawable(AppCompatResources.getDrawable(requireContext(),R.drawable.btn_mic))
        requireView().findViewById<AppCompatTextView>(R.id.tv_description_create).text = getString(R.string.create_n_new_voice_password)
        // Setting the drawable directly replaces the animated GIF that changeAnimation loaded
        // through Glide.
        requireView().findViewById<ImageView>(R.id.ivGifCreate).setImageDrawable(AppCompatResources.getDrawable(requireContext(),R.drawable.gif_record))
    }

}
