/*
 * Robolectric tests that drive VoiceLockService from start to finish. Each test starts the service
 * through a ServiceController, and a screen-on broadcast then makes the service add one lock view
 * to the window manager. The tests act on that view and treat an empty shadow window list as a
 * successful unlock. Shared state lives in the application's named SharedPreferences files, which
 * each test fills before it starts the service. The helpers idle the main looper after every
 * broadcast or click, so posted work has run before anything is asserted.
 */
package com.alvatec.applock.voicelock.locks

import android.app.Notification
import android.content.Intent
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.speech.RecognitionService
import android.speech.SpeechRecognizer
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alvatec.applock.voicelock.MyApplication
import com.alvatec.applock.voicelock.R
import com.alvatec.applock.voicelock.service.VoiceLockService
import com.alvatec.applock.voicelock.sharepreference.PreferenceHelper
import com.alvatec.applock.voicelock.utils.Util
import com.alvatec.applock.voicelock.view.PatternView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSpeechRecognizer
import org.robolectric.shadows.ShadowWindowManagerImpl
import java.time.Duration

/** The voice lock screen: foreground service, lock window on screen-on, and every way to unlock. */
@RunWith(RobolectricTestRunner::class)
class LocksVoiceLockServiceTest {
    private val app = RuntimeEnvironment.getApplication() as MyApplication
    private fun prefs(name: String) = PreferenceHelper.customPreference(app, name)
    /**
     * This is a getter, so every read extracts the current list of views attached through the
     * shadow window manager rather than a snapshot.
     */
    private val windows get() = Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(WindowManager::class.java)).views

    @Before
    fun voiceSet() {
        app.isStartApp = false
        // Every test stores "open sesame" as the voice password under "Input_data"; the recognised
        // phrases in the first test are compared against it.
        PreferenceHelper.setInput(prefs("Input_data"), "open sesame")
    }

    /**
     * This runs every task that is due now on the main looper without advancing its clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun screenOn(): View {
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_ON))
        idle()
        // single() fails unless exactly one view is attached, so each call also checks that the
        // broadcast added the lock window and that no earlier window was left behind.
        return windows.single()
    }

    private fun View.tap(id: Int) {
        findViewById<View>(id).performClick()
        idle()
    }

    private fun View.typePin(pin: String) {
        val keypad = findViewById<RecyclerView>(R.id.rv_button_pin_lock)
        // The keypad is measured and laid out so that its view holders exist; otherwise
        // findViewHolderForAdapterPosition returns null and the !! throws.
        keypad.measure(0, 0)
        keypad.layout(0, 0, 480, 1200)
        // Digits '1' to '9' map to positions 0 to 8 and '0' maps to 10, so position 9 is never
        // clicked. For example, "4321" clicks positions 3, 2, 1 and 0.
        pin.forEach { keypad.findViewHolderForAdapterPosition(if (it == '0') 10 else it - '1')!!.itemView.performClick() }
        idle()
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun startsInForeground_screenOnLocks_onlyTheVoicePasswordUnlocks_stopEndsIt() {
        // startCommand(0, 1) runs onStartCommand with flags 0 and start id 1;
        // lastForegroundNotification is only set if the service went to the foreground there.
        val controller = Robolectric.buildService(VoiceLockService::class.java).create().startCommand(0, 1)
        val notification = shadowOf(controller.get()).lastForegroundNotification
        assertEquals(MyApplication.CHANNEL_ID, notification.channelId)
        assertEquals(app.getString(R.string.voice_lock_screen), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())

        val window = screenOn()
        // Alternatives that are not set up are not offered.
        assertEquals(View.GONE, window.findViewById<View>(R.id.view1WinLock).visibility)
        val recognizer = ResolveInfo().apply { serviceInfo = ServiceInfo().apply { packageName = "speech"; name = "Recognizer" } }
        // A recognition service is registered with the shadow package manager so that the
        // recognizer created by the tap on imVLock finds an installed service.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(RecognitionService.SERVICE_INTERFACE), recognizer)
        window.tap(R.id.imVLock)
        val speech = Shadow.extract<ShadowSpeechRecognizer>(ShadowSpeechRecognizer.getLatestSpeechRecognizer())
        fun heard(phrase: String) = speech.triggerOnResults(
            Bundle().apply { putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf(phrase)) }
        )
        // A phrase one letter short of the stored password is refused and the incorrect-password
        // text is shown.
        heard("open sesam")
        assertEquals(app.getString(R.string.in_correct_password), window.text(R.id.tvSpeakLock))
        speech.triggerOnError(SpeechRecognizer.ERROR_NO_MATCH)
        assertEquals(app.getString(R.string.no_match), window.text(R.id.tvSpeakLock))
        // After both failures the original lock view is still the only window.
        assertEquals(listOf(window), windows)
        heard("open sesame")
        assertTrue(windows.isEmpty())

        // After unlock, the next screen-on locks again, and destroy() removes that window.
        screenOn()
        controller.destroy()
        assertTrue(windows.isEmpty())
        // Once the service is destroyed, a further screen-on adds no window, so the broadcast no
        // longer reaches a live lock screen.
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_ON))
        idle()
        assertTrue(windows.isEmpty())
    }

    @Test
    fun alternativeLocks_wrongEntryRefused_rightOneUnlocks() {
        PreferenceHelper.setInputPinLock(prefs("Input_data_pin_lock"), "1234")
        PreferenceHelper.setSetupPinLock(prefs("Input_data_pin_lock"), true)
        // Dots are numbered 0 to 8 row by row, matching draw below, so "048" is the diagonal from
        // top-left to bottom-right.
        PreferenceHelper.setPatternPassword(prefs("password_pattern"), "048")
        PreferenceHelper.setSetupPatternLock(prefs("password_pattern"), true)
        // This turns on the option behind view3WinLock; its code is read from Util.passCurrentTime
        // when typed.
        PreferenceHelper.setSetTimerPin(prefs("time_pin"), true)
        PreferenceHelper.setAnswer(prefs("answer_data"), "Rex")
        // The stored question is position 1, which the spinner must select at the end before the
        // answer is accepted.
        PreferenceHelper.setPositionAnswer(prefs("position_question"), 1)
        Robolectric.buildService(VoiceLockService::class.java).create().startCommand(0, 1)

        var window = screenOn()
        window.tap(R.id.view1WinLock)
        window.typePin("4321")
        assertEquals(app.getString(R.string.please_try_again_pin_code), window.text(R.id.tv_description_create))
        // Advancing the looper clock by one second lets any delayed work posted after the wrong
        // PIN run before the second attempt.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        window.typePin("1234")
        assertTrue(windows.isEmpty())

        window = screenOn()
        window.tap(R.id.view3WinLock)
        window.typePin(Util.passCurrentTime)
        assertTrue(windows.isEmpty())

        window = screenOn()
        window.tap(R.id.view2WinLock)
        val pattern = window.findViewById<PatternView>(R.id.patternViewConfirmChangeWindow)
        fun draw(vararg dots: Int) {
            // The view is forced to 300 by 300, so dot n sits at column n % 3 and row n / 3, with
            // its centre at (column * 100 + 50, row * 100 + 50); dot 4 is at (150, 150) and dot 8
            // at (250, 250).
            pattern.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY))
            pattern.layout(0, 0, 300, 300)
            val time = SystemClock.uptimeMillis()
            dots.forEachIndexed { i, dot ->
                val action = if (i == 0) MotionEvent.ACTION_DOWN else MotionEvent.ACTION_MOVE
                // The first dot is pressed with DOWN and each later dot is reached with MOVE, all
                // with the same timestamp.
                pattern.dispatchTouchEvent(MotionEvent.obtain(time, time, action, dot % 3 * 100 + 50f, dot / 3 * 100 + 50f, 0))
            }
            // The UP event is sent at the last dot's centre to finish the gesture.
            pattern.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, dots.last() % 3 * 100 + 50f, dots.last() / 3 * 100 + 50f, 0))
            idle()
        }
        // A touch in the corner hits no dot: the empty pattern is ignored.
        pattern.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        pattern.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
        assertEquals(app.getString(R.string.draw_your_pattern_to_unlock), window.text(R.id.tvDescriptionPatternConfirmChangeWindow))
        draw(0, 1, 2)
        assertEquals(app.getString(R.string.wrong_pattern_code), window.text(R.id.tvDescriptionPatternConfirmChangeWindow))
        draw(0, 4, 8)
        assertTrue(windows.isEmpty())

        window = screenOn()
        window.tap(R.id.tvForgetLock)
        window.findViewById<EditText>(R.id.tvAnswerWindow).setText("Rex")
        window.tap(R.id.btnSubmitWindow)
        // The right answer under the default spinner selection is refused because it does not
        // match stored position 1.
        assertEquals(listOf(window), windows)
        window.findViewById<Spinner>(R.id.spinnerWindow).setSelection(1)
        window.tap(R.id.btnSubmitWindow)
        assertTrue(windows.isEmpty())
    }
}
