/*
 * Shows the voice unlock screen inside a lock-app host, themed from the saved theme code. From it
 * the user can unlock by speaking, or switch to another lock type that is set up. onViewCreated
 * paints the theme and wires the buttons through initAction and initLockType. Then, once per
 * fragment instance, it clicks the row of the lock type stored by DataLockApp, so that screen
 * opens on top. Each alternative is pushed into R.id.frame_lock_app on the back stack, and the
 * spoken phrase returns through onActivityResult under request code 102.
 */
package com.alvatec.applock.voicelock.lockapp

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.addCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.alvatec.applock.voicelock.R
import com.alvatec.applock.voicelock.core.BaseFragment
import com.alvatec.applock.voicelock.sharepreference.DataLockApp
import com.alvatec.applock.voicelock.sharepreference.PreferenceHelper
import com.alvatec.applock.voicelock.utils.SetOriginalThemeUnlockScreenTarget
import com.alvatec.applock.voicelock.utils.Util
import java.io.File

/**
 * Root screen of LockAppActivity: the voice password, plus the other lock types that are set up.
 * The type chosen for locked apps opens on top of it once.
 */
class VoiceLockAppFragment : BaseFragment() {
    /**
     * Kept on the fragment instance, not the view, so that when the view is rebuilt after popping
     * back from a lock type, that type is not opened a second time.
     */
    private var isTypeLockShown = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Log.d("CHECK_FRG", "onCreateView: VoiceLockAppFragment")
        return inflater.inflate(R.layout.fragment_voice_unlock, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTheme()
        initAction()
        // savedInstanceState is non-null after re-creation, when the fragment manager restores
        // whatever screen was on top, so skipping then avoids pushing a second copy.
        if (!isTypeLockShown && savedInstanceState == null) {
            isTypeLockShown = true
            // initAction has to run first because it sets each row's visibility, and takeIf lets
            // only a shown row, meaning a set-up type, be clicked; any other stored value maps to
            // null. E.g. "PATTERN_LOCK" with no pattern saved leaves the voice screen showing.
            when (DataLockApp.getTypeLockApp()) {
                "PIN_LOCK" -> view.findViewById<TextView>(R.id.tvPinLock)
                "PATTERN_LOCK" -> view.findViewById<TextView>(R.id.tvPatternLock)
                "CURRENT_TIME_LOCK" -> view.findViewById<TextView>(R.id.tvtimeLock)
                else -> null
            }?.takeIf { it.isVisible }?.performClick()
        }
    }

    private fun initAction() {
        requireView().findViewById<ImageView>(R.id.imVLock).setOnClickListener { askSpeakInput() }
        // Each row is shown only when its lock has been set up in its own preference file.
        initLockType(R.id.tvPinLock, PreferenceHelper.isSetupPinLock(
            PreferenceHelper.customPreference(requireContext(), "Input_data_pin_lock")
        )) { PinLockAppFragment() }
        initLockType(R.id.tvPatternLock, PreferenceHelper.isSetupPatternLock(
            PreferenceHelper.customPreference(requireContext(), "password_pattern")
        )) { PatternLockAppFragment() }
        initLockType(R.id.tvtimeLock, PreferenceHelper.isSetTimerPin(
            PreferenceHelper.customPreference(requireContext(), "time_pin")
        )) { TimerLockAppFragment() }
        // No KEY_PIN: a right answer closes the lock.
        requireView().findViewById<TextView>(R.id.tvForgetLock).setOnClickListener {
            pushToLock(ForgetPasswordFragment())
        }
        // Back leaves the locked app for the home screen instead of revealing it.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) {
            // The callback is bound to viewLifecycleOwner, so it lapses while a lock type has
            // replaced this view and Back then pops that type; here it opens the launcher and
            // finishes the lock activity.
            startActivity(
                Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
            requireActivity().finish()
        }
    }

    /**
     * The factory runs on each click, so every tap pushes a fresh fragment instead of reusing one
     * already on the back stack.
     */
    private fun initLockType(id: Int, isSetup: Boolean, fragment: () -> Fragment) {
        requireView().findViewById<TextView>(id).apply {
            isVisible = isSetup
            setOnClickListener { pushToLock(fragment()) }
        }
    }

    /**
     * Replaces whatever fills R.id.frame_lock_app and records the step on the back stack, so
     * popping brings this screen back.
     */
    private fun pushToLock(fragment: Fragment) {
        parentFragmentManager.beginTransaction().replace(R.id.frame_lock_app, fragment)
            .addToBackStack(null).commit()
    }

    private fun setTheme() {
        val themeCode = PreferenceHelper.getThemeCode(
            PreferenceHelper.customPreference(requireContext(), "theme_data")
        )
        val layoutBg = requireView().findViewById<ConstraintLayout>(R.id.constraint)
        // Theme -1 returns early, so none of the nullable theme fields below apply to it; if the
        // picture folder does not exist, listFiles returns null and the layout's own background
        // stays.
        if (themeCode == -1) {
            // Theme -1 shows the user's own picture, when one has been chosen.
            File(requireContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "Voice Lock Screen")
                .listFiles()?.firstOrNull()?.let {
                    Glide.with(this).load(it).into(SetOriginalThemeUnlockScreenTarget(layoutBg))
                }
            return
        }
        // For other themes each field is applied only when non-null, so a theme that leaves one
        // out keeps the layout's default for that view.
        val theme = Util.getThemeToScreen(themeCode)
        theme.bg?.let { layoutBg.setBackgroundResource(it) }
        theme.imVoice?.let {
            requireView().findViewById<ImageView>(R.id.imBackgroundVoiceLock).setBackgroundResource(it)
        }
        theme.colorVoice?.let {
            requireView().findViewById<ImageView>(R.id.imVLock)
                .setColorFilter(ContextCompat.getColor(requireContext(), it))
        }
        theme.colorText?.let {
            requireView().findViewById<TextView>(R.id.tvSpeakLock)
                .setTextColor(ContextCompat.getColor(requireContext(), it))
            requireView().findViewById<TextView>(R.id.tvForgetLock)
                .setTextColor(ContextCompat.getColor(requireContext(), it))
        }
    }

    private fun askSpeakInput() {
        // With no recognition service the user sees the same toast as for a failed result, and no
        // activity is started.
        if (!SpeechRecognizer.isRecognitionAvailable(requireContext())) {
            Toast.makeText(
                requireContext(),
                getString(R.string.did_not_understand),
                Toast.LENGTH_LONG
            ).show()
        } else {
            val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
            intent.putExtra(
                RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM
            )
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.speak_password_to_unlock))
            // Request code 102 is the one onActivityResult checks before reading the results.
            startActivityForResult(intent, 102)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result code other than RESULT_OK, such as a cancelled prompt, leaves the screen
        // unchanged.
        if (requestCode == 102 && resultCode == Activity.RESULT_OK) {
            // As on the other voice screens, only the first result is compared, exactly.
            val resultText =
                data?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)?.firstOrNull().toString()
            // With no results, firstOrNull gives null and toString turns it into the text "null",
            // which is compared like any phrase. The cast requires the host activity to be
            // LockAppActivity.
            if (resultText == PreferenceHelper.getInput(
                    PreferenceHelper.customPreference(requireContext(), "Input_data")
                )
            ) {
                (activity as LockAppActivity).closeLockAppActivity()
            } else {
                // A wrong phrase only changes the prompt text; tapping the microphone again starts
                // a new attempt.
                requireView().findViewById<TextView>(R.id.tvSpeakLock).text =
                    getString(R.string.in_correct_password)
            }
        }
    }
}
