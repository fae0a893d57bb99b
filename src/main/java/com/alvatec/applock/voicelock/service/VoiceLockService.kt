/*
 * Runs as a foreground service that listens for screen-on broadcasts and, on each, adds a
 * full-screen overlay window built from layout_window_voice_lock. showLockWindow builds that
 * window, setTheme paints it, and initAction wires the microphone, the three alternative tiles and
 * the forget link. Each alternative inflates a panel into the same root FrameLayout, and its back
 * control removes only that panel. Every successful check ends in unlock, which frees the
 * recognizer and removes the window, so the next screen-on builds a fresh one with current
 * settings.
 */
package com.alvatec.applock.voicelock.service

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.PixelFormat
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.IBinder
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.view.ContextThemeWrapper
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.core.view.isVisible
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.alvatec.applock.voicelock.MyApplication
import com.alvatec.applock.voicelock.R
import com.alvatec.applock.voicelock.sharepreference.PreferenceHelper
import com.alvatec.applock.voicelock.utils.SetOriginalScreenTarget
import com.alvatec.applock.voicelock.utils.ThemeExt
import com.alvatec.applock.voicelock.utils.Util
import com.alvatec.applock.voicelock.view.PatternView
import com.alvatec.applock.voicelock.view.QuestionAdapter
import com.alvatec.applock.voicelock.view.RecyclerViewPinLock
import com.alvatec.applock.voicelock.view.custom.CustomActionBar
import com.alvatec.applock.voicelock.view.setPinBoxes
import java.io.File

/**
 * Voice lock screen. While it runs in the foreground, every screen-on covers the device with the
 * lock window in the applied theme. Speaking the voice password removes the window, and so do the
 * alternative locks that are set up (PIN, pattern, current time) and the security question.
 * Theme, language and set-up flags are read each time the window opens.
 */
class VoiceLockService : Service() {
    /**
     * Set in onCreate and used to add and remove the lock window.
     */
    private lateinit var windowManager: WindowManager
    /**
     * Set when the window is built and cleared by unlock; while it is set, further screen-on
     * events add no second window.
     */
    private var lockView: FrameLayout? = null
    /**
     * Created on the first microphone tap and reused until unlock destroys it.
     */
    private var speechRecognizer: SpeechRecognizer? = null

    // Screen on/off broadcasts reach only receivers registered at run time.
    private val screenReceiver = object : BroadcastReceiver() {
        // Only ACTION_SCREEN_ON is registered, and each one asks for the window; if a window is
        // still open, the call does nothing.
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == Intent.ACTION_SCREEN_ON) {
                showLockWindow()
            }
        }
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        windowManager = getSystemService(WINDOW_SERVICE) as WindowManager
        // Registered for the whole life of the service and unregistered in onDestroy; screen-on is
        // a system broadcast, so it still arrives with RECEIVER_NOT_EXPORTED.
        ContextCompat.registerReceiver(
            this, screenReceiver, IntentFilter(Intent.ACTION_SCREEN_ON), ContextCompat.RECEIVER_NOT_EXPORTED
        )
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // The notification title is read through the context Util.setUpLanguage returns, the same
        // kind of context the lock window is inflated with.
        val notification = NotificationCompat.Builder(this, MyApplication.CHANNEL_ID)
            .setContentTitle(Util.setUpLanguage(this).getText(R.string.voice_lock_screen))
            .setSmallIcon(R.drawable.icon_voice_mix)
            .build()
        // LockAppService posts 1994 on the same channel.
        startForeground(1995, notification)
        // START_STICKY asks the system to recreate the service after it is killed, and onCreate
        // then registers the screen receiver again.
        return START_STICKY
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(screenReceiver)
        // Removes a window still on screen, so the overlay does not outlive the service.
        unlock()
    }

    private fun showLockWindow() {
        // One window at a time: a screen-on while locked keeps the current window and any panel
        // open in it.
        if (lockView != null) return
        // The themed wrapper lets the inflated views resolve AppTheme attributes, which a bare
        // service context lacks, while the wrapped context supplies the chosen language.
        val context = ContextThemeWrapper(Util.setUpLanguage(this), R.style.AppTheme)
        val root = LayoutInflater.from(context).inflate(R.layout.layout_window_voice_lock, null) as FrameLayout
        lockView = root
        setTheme(root)
        initAction(root)
        // TYPE_APPLICATION_OVERLAY is required from Android O on, and older versions use
        // TYPE_PHONE; either needs the draw-over-other-apps permission.
        val type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        } else {
            @Suppress("DEPRECATION")
            WindowManager.LayoutParams.TYPE_PHONE
        }
        // FLAG_LAYOUT_IN_SCREEN lays the window over the whole screen; without FLAG_NOT_FOCUSABLE
        // the window takes key input, so the panels' EditText fields can be typed into.
        windowManager.addView(
            root, WindowManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, type,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.TRANSLUCENT
            )
        )
    }

    /**
     * Also called from onDestroy; with no window or no recognizer, the matching step is skipped.
     */
    private fun unlock() {
        speechRecognizer?.destroy()
        speechRecognizer = null
        lockView?.let { windowManager.removeView(it) }
        lockView = null
    }

    /**
     * Read again on every call, so a theme change applies to the next window that opens.
     */
    private fun themeCode(context: Context) =
        PreferenceHelper.getThemeCode(PreferenceHelper.customPreference(context, "theme_data"))

    /**
     * Paints the window as PreviewThemeFragment paints its picture of it; theme -1 shows the own
     * picture chosen in the media screen, when there is one.
     */
    private fun setTheme(root: FrameLayout) {
        val context = root.context
        val themeCode = themeCode(context)
        val theme = Util.getThemeToScreen(themeCode)
        val content = root.findViewById<ConstraintLayout>(R.id.content_add_view)
        val imVLock = root.findViewById<ImageView>(R.id.imVLock)
        val imBackgroundVoiceLock = root.findViewById<ImageView>(R.id.imBackgroundVoiceLock)
        val tvSpeakLock = root.findViewById<TextView>(R.id.tvSpeakLock)
        val tvForgetLock = root.findViewById<TextView>(R.id.tvForgetLock)
        val tiles = listOf(R.id.view1WinLock, R.id.view2WinLock, R.id.view3WinLock).map { root.findViewById<View>(it) }
        // Unlike VoiceLockAppFragment, theme -1 does not stop after loading the picture: the
        // fields of Util.getThemeToScreen(-1) below are still applied.
        if (themeCode == -1) {
            File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "Voice Lock Screen").listFiles()
                ?.firstOrNull()?.let { Glide.with(this).load(it).into(SetOriginalScreenTarget(content)) }
        }
        theme.bg?.let { content.setBackgroundResource(it) }
        // Codes 9 to 13 swap the tile backgrounds and icons, fix the forget link colour and adjust
        // the voice background's layout params, and only 9 and 10 also swap the microphone icon.
        // E.g. code 11 gets the new tiles but keeps the layout's microphone image. Every other
        // code colours the forget link from colorText.
        if (themeCode in 9..13) {
            if (themeCode == 9 || themeCode == 10) {
                imVLock.setImageResource(R.drawable.ic_mic_newtheme_hpny)
            }
            tiles.forEach { it.setBackgroundResource(R.drawable.bg_viewlock) }
            root.findViewById<ImageView>(R.id.img1).setImageResource(R.drawable.ic_pinlock_hpny)
            root.findViewById<ImageView>(R.id.img2).setImageResource(R.drawable.ic_patternlock_hpny)
            root.findViewById<ImageView>(R.id.img3).setImageResource(R.drawable.ic_current_time_hpny)
            tvForgetLock.setTextColor(ContextCompat.getColor(context, R.color.color_FFF3CE))
            Util.convertLayoutParam(themeCode, imBackgroundVoiceLock)
        } else {
            theme.colorText?.let { tvForgetLock.setTextColor(ContextCompat.getColor(context, it)) }
        }
        // mutate gives each tile its own drawable state, so tinting one tile does not tint other
        // views that share the same background resource.
        theme.bgFunction?.let { color ->
            tiles.forEach { it.background.mutate().setTint(ContextCompat.getColor(context, color)) }
        }
        theme.colorVoice?.let { imVLock.setColorFilter(ContextCompat.getColor(context, it)) }
        theme.imVoice?.let { imBackgroundVoiceLock.setBackgroundResource(it) }
        theme.fontText?.let {
            tvSpeakLock.typeface = ResourcesCompat.getFont(context, it)
            tvForgetLock.typeface = ResourcesCompat.getFont(context, it)
        }
        // Only theme 7 uses fontTextForget, and it overrides the fontText just set on the forget
        // link.
        if (themeCode == 7) theme.fontTextForget?.let {
            tvForgetLock.typeface = ResourcesCompat.getFont(context, it)
        }
        theme.colorText?.let { tvSpeakLock.setTextColor(ContextCompat.getColor(context, it)) }
        // sizeText1 and sizeText2 are applied in sp.
        theme.sizeText1?.let { tvSpeakLock.setTextSize(TypedValue.COMPLEX_UNIT_SP, it.toFloat()) }
        theme.sizeText2?.let { tvForgetLock.setTextSize(TypedValue.COMPLEX_UNIT_SP, it.toFloat()) }
    }

    private fun initAction(root: FrameLayout) {
        val context = root.context
        root.findViewById<ImageView>(R.id.imVLock).setOnClickListener { askSpeakInput(root) }
        // Each alternative is offered only when it is set up.
        root.findViewById<View>(R.id.view1WinLock).apply {
            isVisible = PreferenceHelper.isSetupPinLock(PreferenceHelper.customPreference(context, "Input_data_pin_lock"))
            setOnClickListener { showPinPanel(root, false) }
        }
        root.findViewById<View>(R.id.view2WinLock).apply {
            isVisible = PreferenceHelper.isSetupPatternLock(PreferenceHelper.customPreference(context, "password_pattern"))
            setOnClickListener { showPatternPanel(root) }
        }
        root.findViewById<View>(R.id.view3WinLock).apply {
            isVisible = PreferenceHelper.isSetTimerPin(PreferenceHelper.customPreference(context, "time_pin"))
            // The current-time tile reuses the PIN panel, with isTimer switching the title, the
            // prompt and the check.
            setOnClickListener { showPinPanel(root, true) }
        }
        root.findViewById<TextView>(R.id.tvForgetLock).setOnClickListener { showForgetPanel(root) }
    }

    /**
     * A service gets no activity result, so the system recognizer is driven through SpeechRecognizer.
     */
    private fun askSpeakInput(root: FrameLayout) {
        val context = root.context
        val tvSpeakLock = root.findViewById<TextView>(R.id.tvSpeakLock)
        // The availability check uses the service context, and the toast uses the window's
        // context, so its text follows the chosen language.
        if (!SpeechRecognizer.isRecognitionAvailable(this)) {
            Toast.makeText(context, context.getString(R.string.did_not_understand), Toast.LENGTH_LONG).show()
            return
        }
        // A recognizer left over from an earlier tap in this window is reused; unlock destroys it,
        // so each new window starts without one.
        val recognizer = speechRecognizer ?: SpeechRecognizer.createSpeechRecognizer(this).also { speechRecognizer = it }
        // The listener is replaced on every tap and binds to this window's prompt view.
        recognizer.setRecognitionListener(object : RecognitionListener {
            override fun onResults(results: Bundle?) {
                // Only the first result is compared, and it must equal the stored phrase exactly.
                val resultText = results?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)?.firstOrNull().toString()
                // With no results the text "null" is compared; on a match unlock removes the
                // window and the recognizer.
                if (resultText == PreferenceHelper.getInput(PreferenceHelper.customPreference(context, "Input_data"))) {
                    unlock()
                } else {
                    tvSpeakLock.setText(R.string.in_correct_password)
                    Toast.makeText(context, context.getString(R.string.sorry_password_voice), Toast.LENGTH_LONG).show()
                }
            }

            override fun onError(error: Int) {
                // Each SpeechRecognizer error code maps to its own prompt message, and unknown
                // codes fall back to did_not_understand; nothing else is reset, so another tap
                // starts listening again.
                tvSpeakLock.setText(
                    when (error) {
                        SpeechRecognizer.ERROR_AUDIO -> R.string.audio_recording
                        SpeechRecognizer.ERROR_CLIENT -> R.string.client_side
                        SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS -> R.string.insufficient_permission
                        SpeechRecognizer.ERROR_NETWORK -> R.string.netword_error
                        SpeechRecognizer.ERROR_NETWORK_TIMEOUT -> R.string.netword_timeout
                        SpeechRecognizer.ERROR_NO_MATCH -> R.string.no_match
                        SpeechRecognizer.ERROR_RECOGNIZER_BUSY -> R.string.recognition_service
                        SpeechRecognizer.ERROR_SERVER -> R.string.error_from_service
                        SpeechRecognizer.ERROR_SPEECH_TIMEOUT -> R.string.no_speech_input
                        else -> R.string.did_not_understand
                    }
                )
            }

            // Progress callbacks are left empty; only the final result or an error changes the
            // screen.
            override fun onReadyForSpeech(params: Bundle?) {}
            override fun onBeginningOfSpeech() {}
            override fun onRmsChanged(rmsdB: Float) {}
            override fun onBufferReceived(buffer: ByteArray?) {}
            override fun onEndOfSpeech() {}
            override fun onPartialResults(partialResults: Bundle?) {}
            override fun onEvent(eventType: Int, params: Bundle?) {}
        })
        // The prompt shows the recording text until onResults or onError replaces it.
        tvSpeakLock.setText(R.string.recording)
        recognizer.startListening(
            Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
        )
    }

    /**
     * PIN and current time share the keypad panel; the current time is checked as the app lock's
     * TimerLockAppFragment checks it.
     */
    private fun showPinPanel(root: FrameLayout, isTimer: Boolean) {
        val context = root.context
        // Inflated against root for its layout params, then added on top of the lock content; the
        // action bar's back removes only this panel.
        val panel = LayoutInflater.from(context).inflate(R.layout.window_pin_lock, root, false)
        root.addView(panel)
        val themeCode = themeCode(context)
        // The adapter gets the theme code and the key list Util.listNumber, and
        // ThemeExt.setThemePinLock then writes the key looks into that same list.
        val adapter = RecyclerViewPinLock(context, themeCode)
        adapter.dataModel = Util.listNumber
        panel.findViewById<RecyclerView>(R.id.rv_button_pin_lock).apply {
            layoutManager = GridLayoutManager(context, 3)
            this.adapter = adapter
        }
        val tvDescription = panel.findViewById<TextView>(R.id.tv_description_create)
        val actionBar = panel.findViewById<CustomActionBar>(R.id.action_bar)
        ThemeExt.setThemePinLock(
            context, themeCode, adapter.dataModel, tvDescription, panel.findViewById(R.id.contentPinCodeWindow),
            panel.findViewById(R.id.iv_pin_lock), panel.findViewById(R.id.imVPinlockConfirmChangeWindow), actionBar
        )
        actionBar.title = context.getString(if (isTimer) R.string.current_time else R.string.pin_lock)
        // Theme -1 has a near-white panel: its title takes PinLockAppFragment's colour.
        if (themeCode == -1) actionBar.colorTitle = R.color.color_4668FF
        actionBar.setCustomListener(object : CustomActionBar.CustomActionbarListener {
            override fun back() {
                root.removeView(panel)
            }
        })
        tvDescription.setText(if (isTimer) R.string.enter_timer_pin_code else R.string.enter_pin_code)
        val boxes = listOf(R.id.tv_pin_1, R.id.tv_pin_2, R.id.tv_pin_3, R.id.tv_pin_4).map { panel.findViewById<EditText>(it) }
        // Kept in the listener's closure and rebuilt on each key tap.
        var password = ""
        // Positions 0-8 are digits 1-9, position 10 is 0, any other position deletes the last digit.
        adapter.setOnItemClicked { position ->
            password = when (position) {
                in 0..8 -> password + (position + 1)
                // E.g. taps at positions 0, 1, 2 and 10 give "1230".
                10 -> password + "0"
                else -> Util.removeLastChar(password)
            }
            // Up to three digits only redraws the boxes, and the fourth triggers the check. A
            // length above four matches no branch, so digit taps during the one-second error delay
            // leave the boxes unchanged until the reset.
            when (password.length) {
                in 0..3 -> setPinBoxes(boxes, password, themeCode, true)
                // The timer check also requires a time PIN to be set up, then compares with
                // Util.passCurrentTime as read when the fourth digit lands; the PIN check compares
                // with the saved PIN.
                4 -> if (if (isTimer) {
                        PreferenceHelper.isSetTimerPin(PreferenceHelper.customPreference(context, "time_pin")) &&
                            password == Util.passCurrentTime
                    } else {
                        password == PreferenceHelper.getInputPinLock(PreferenceHelper.customPreference(context, "Input_data_pin_lock"))
                    }
                ) {
                    unlock()
                } else {
                    setPinBoxes(boxes, password, themeCode, false)
                    tvDescription.setText(if (isTimer) R.string.wrong_pin_code_timer else R.string.please_try_again_pin_code)
                    // The wrong digits stay red for one second, as on the other PIN screens.
                    panel.postDelayed({
                        password = ""
                        setPinBoxes(boxes, password, themeCode, true)
                    }, 1000)
                }
            }
        }
        // Draws the four empty boxes before the first tap.
        setPinBoxes(boxes, password, themeCode, true)
    }

    private fun showPatternPanel(root: FrameLayout) {
        val context = root.context
        val panel = LayoutInflater.from(context).inflate(R.layout.layout_window_pattern_lock, root, false)
        root.addView(panel)
        val layoutBg = panel.findViewById<ConstraintLayout>(R.id.layoutBackgroundWindowConfirmChangePattern)
        val tvDescription = panel.findViewById<TextView>(R.id.tvDescriptionPatternConfirmChangeWindow)
        val imBack = panel.findViewById<ImageView>(R.id.tvBackPatternLockConfirmChangeWindow)
        val imBackgroundPattern = panel.findViewById<ImageView>(R.id.imBackgroundVoicePatternConfirmChangeWindow)
        val patternView = panel.findViewById<PatternView>(R.id.patternViewConfirmChangeWindow)
        val themeCode = themeCode(context)
        // Also run after a wrong pattern, to put the theme's look back.
        val paintTheme = {
            if (themeCode != -1) {
                // Set themes go through Util.setThemePatternView with the theme object and code,
                // and theme -1 gets the default pattern look instead.
                Util.setThemePatternView(
                    layoutBg, tvDescription, imBack, imBackgroundPattern, panel.findViewById(R.id.imVPatternConfirmChangeWindow),
                    Util.getThemeToScreen(themeCode), context, patternView, null, themeCode
                )
            } else {
                Util.setOriginalPatternScreen(imBackgroundPattern, tvDescription, patternView, layoutBg, context)
            }
        }
        paintTheme()
        tvDescription.setText(R.string.draw_your_pattern_to_unlock)
        // Back removes only the pattern panel, and the voice window stays.
        imBack.setOnClickListener { root.removeView(panel) }
        // As in PatternLockAppFragment: a touch that hits no dot (blank result) is ignored, and a
        // wrong pattern keeps its error look for one second.
        patternView.setOnCheckPattern { result ->
            if (result.isBlank()) return@setOnCheckPattern
            // The drawn pattern's string has to equal the one stored in password_pattern.
            if (result == PreferenceHelper.getPatternPassword(PreferenceHelper.customPreference(context, "password_pattern"))) {
                unlock()
            } else {
                tvDescription.setText(R.string.wrong_pattern_code)
                tvDescription.setTextColor(ContextCompat.getColor(context, R.color.color_red_pin))
                patternView.setColorPath(R.color.red)
                patternView.setSelectResource(ContextCompat.getDrawable(context, R.drawable.ic_icon_eclipse_pattern_error)!!.toBitmap())
                // After the delay, clearPattern and paintTheme replace the red path and error dot
                // with the theme's own colours.
                panel.postDelayed({
                    patternView.clearPattern()
                    paintTheme()
                }, 1000)
            }
        }
    }

    /**
     * Same rule as ForgetPasswordFragment: the exact answer given for the saved question unlocks.
     */
    private fun showForgetPanel(root: FrameLayout) {
        val context = root.context
        val panel = LayoutInflater.from(context).inflate(R.layout.window_forget_password, root, false)
        root.addView(panel)
        val spinner = panel.findViewById<Spinner>(R.id.spinnerWindow)
        // The spinner's positions index R.array.questions, and that index is what is compared with
        // position_question on submit.
        spinner.adapter = QuestionAdapter(context).apply {
            listQuestion = ArrayList(context.resources.getStringArray(R.array.questions).toList())
        }
        panel.findViewById<ImageView>(R.id.tvBackSecurityQuestionWindow).setOnClickListener { root.removeView(panel) }
        panel.findViewById<TextView>(R.id.btnSubmitWindow).setOnClickListener {
            val answer = panel.findViewById<EditText>(R.id.tvAnswerWindow).text.toString()
            // A blank answer is rejected before any comparison.
            if (answer.isBlank()) {
                Toast.makeText(context, "Please enter valid answer...", Toast.LENGTH_LONG).show()
            } else if (answer == PreferenceHelper.getAnswer(PreferenceHelper.customPreference(context, "answer_data")) &&
                spinner.selectedItemPosition == PreferenceHelper.getPositionAnswer(PreferenceHelper.customPreference(context, "position_question"))
            ) {
                // Reached only when the answer equals answer_data character for character, with
                // case and spaces counting, and the selected question index equals
                // position_question.
                unlock()
            } else {
                // A wrong answer or question keeps the panel open with the typed text for another
                // try.
                Toast.makeText(context, "Your answer is incorrect. Please enter the correct answer!!", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
