/*
 * UI tests for changing locks that are already set: they seed the stored voice, PIN, pattern,
 * timer flag or security answer, open the home, go through the validate screen and then the create
 * or establish screens, and check what was stored. Before each test, homeReady clears isStartApp
 * and the first-open flag, so home() lands on the home. typePin turns a digit string into keypad
 * positions, draw turns dot numbers into touch strokes, and speak fakes one result from the system
 * recognizer. Unlike the home tests, tap here does not move the clock; only speak waits before its
 * tap.
 */
package com.alvatec.applock.voicelock.locks

import android.app.Activity
import android.content.Intent
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import android.os.Looper
import android.os.SystemClock
import android.speech.RecognitionService
import android.speech.RecognizerIntent
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.alvatec.applock.voicelock.MainActivity
import com.alvatec.applock.voicelock.MyApplication
import com.alvatec.applock.voicelock.R
import com.alvatec.applock.voicelock.lockapp.ForgetPasswordFragment
import com.alvatec.applock.voicelock.sharepreference.PreferenceHelper
import com.alvatec.applock.voicelock.utils.Util
import com.alvatec.applock.voicelock.view.AlternativeLockHomeFragment
import com.alvatec.applock.voicelock.view.ConfirmEstablishFragment
import com.alvatec.applock.voicelock.view.ConfirmTimerPinFragment
import com.alvatec.applock.voicelock.view.CreateVoiceLockFragment
import com.alvatec.applock.voicelock.view.ImportantDialogFragment
import com.alvatec.applock.voicelock.view.PatternCodeEstablishFragment
import com.alvatec.applock.voicelock.view.PatternLockFragment
import com.alvatec.applock.voicelock.view.PinCodeEstablishFragment
import com.alvatec.applock.voicelock.view.PinCodeFragment
import com.alvatec.applock.voicelock.view.SetTimerLockFragment
import com.alvatec.applock.voicelock.view.ValidatePatternLockChangeFragment
import com.alvatec.applock.voicelock.view.ValidatePinLockChangeFragment
import com.alvatec.applock.voicelock.view.ValidateVoiceLockChangeFragment
import com.alvatec.applock.voicelock.view.VoiceLockFragment
import com.itsxtt.patternlock.PatternLockView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Changing the voice, PIN, pattern and current-time locks from the home, and forgot password. */
@RunWith(RobolectricTestRunner::class)
class LocksChangeTest {
    private val app = RuntimeEnvironment.getApplication() as MyApplication
    /**
     * Opens the named preference file; the names must match the ones the app stores its lock data
     * under.
     */
    private fun prefs(name: String) = PreferenceHelper.customPreference(app, name)

    @Before
    fun homeReady() {
        app.isStartApp = false
        // With the first-open flag false, home() opens on the home rather than the first-run
        // screen.
        PreferenceHelper.setFirstOpenApp(prefs("on_boarding"), false)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun home(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * The !! makes a test fail right away if no fragment is attached to content_frame.
     */
    private fun MainActivity.screen(): Fragment = supportFragmentManager.findFragmentById(R.id.content_frame)!!

    private fun MainActivity.open(fragment: Fragment): MainActivity {
        Util.pushToScreen(fragment, this)
        idle()
        return this
    }

    private fun MainActivity.find(id: Int): View = screen().requireView().findViewById(id)

    private fun MainActivity.tap(id: Int) {
        find(id).performClick()
        idle()
    }

    /** Types digits on the keypad: keys 0..8 are 1..9, key 10 is 0. */
    private fun MainActivity.typePin(pin: String) {
        // The keypad must be measured and laid out, or no view holders exist and the lookup fails
        // on !!.
        val keypad = find(R.id.rv_button_pin_lock) as RecyclerView
        keypad.measure(0, 0)
        keypad.layout(0, 0, 480, 1200)
        // Char minus Char gives an Int, so '1'..'9' map to 0..8 and '0' maps to 10; for example
        // "9090" taps positions 8, 10, 8, 10.
        pin.forEach { keypad.findViewHolderForAdapterPosition(if (it == '0') 10 else it - '1')!!.itemView.performClick() }
        idle()
    }

    private fun MainActivity.draw(id: Int, vararg dots: Int) {
        val view = find(id) as PatternLockView
        // A 300 px square gives each of the nine cells 100 px.
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 300, 300)
        val time = SystemClock.uptimeMillis()
        dots.forEachIndexed { i, dot ->
            val action = if (i == 0) MotionEvent.ACTION_DOWN else MotionEvent.ACTION_MOVE
            // Each event lands on the centre of its cell; dot 4 is at (150, 150).
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, dot % 3 * 100 + 50f, dot / 3 * 100 + 50f, 0))
        }
        // The UP event at the last dot completes the stroke and hands the pattern to the screen.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, dots.last() % 3 * 100 + 50f, dots.last() / 3 * 100 + 50f, 0))
        idle()
    }

    /** Taps the mic and answers the system recognizer with one phrase. */
    private fun MainActivity.speak(micId: Int, phrase: String) {
        val recognizer = ResolveInfo().apply { serviceInfo = ServiceInfo().apply { packageName = "speech"; name = "Recognizer" } }
        // The recognizer is registered on every call, right before the tap that needs it.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(RecognitionService.SERVICE_INTERFACE), recognizer)
        // The create screen's mic ignores taps within 600 ms of the last one (clock start included).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        tap(micId)
        // Takes the recognizer request the mic started and replies with a one-phrase result list,
        // as the system would.
        val request = shadowOf(this).nextStartedActivityForResult
        shadowOf(this).receiveResult(
            request.intent, Activity.RESULT_OK,
            Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, arrayListOf(phrase))
        )
        idle()
    }

    @Test
    fun changeVoice_wrongOldVoiceRefused_rightOneThenNewVoiceStored() {
        // Seeds the current voice password that the validate screen checks against.
        PreferenceHelper.setInput(prefs("Input_data"), "open sesame")
        val activity = home().open(ValidateVoiceLockChangeFragment())
        // A phrase one letter short is refused: the description changes and a toast appears.
        activity.speak(R.id.btn_mic_validate, "open sesam")
        assertEquals(app.getString(R.string.in_correct_password), (activity.find(R.id.tv_description_validate) as TextView).text.toString())
        assertEquals(app.getString(R.string.sorry_password_voice), ShadowToast.getTextOfLatestToast())

        // The right phrase opens the create screen; the new phrase replaces the stored password
        // and a confirmation dialog appears.
        activity.speak(R.id.btn_mic_validate, "open sesame")
        assertTrue(activity.screen() is CreateVoiceLockFragment)
        activity.speak(R.id.btn_mic_create, "new words")
        assertEquals("new words", PreferenceHelper.getInput(prefs("Input_data")))
        assertNotNull(activity.supportFragmentManager.findFragmentByTag("ImportantDialogFragment") as ImportantDialogFragment)
    }

    @Test
    fun changePin_wrongOldPinRedForASecond_rightOneThenNewPinTwiceStored() {
        // Seeds PIN "1234" and its setup flag; with both set, the PIN button opens validation.
        PreferenceHelper.setInputPinLock(prefs("Input_data_pin_lock"), "1234")
        PreferenceHelper.setSetupPinLock(prefs("Input_data_pin_lock"), true)
        val activity = home().open(AlternativeLockHomeFragment())
        activity.tap(R.id.btnPinLock)
        assertTrue(activity.screen() is ValidatePinLockChangeFragment)

        // A wrong PIN stays visible in red, with a retry message, for one second. After that the
        // first box goes back to the line_vertical placeholder.
        activity.typePin("5555")
        val box = activity.find(R.id.tv_pin_1) as EditText
        assertEquals("5", box.text.toString())
        assertEquals(app.getColor(R.color.red), box.currentTextColor)
        assertEquals(app.getString(R.string.please_try_again_pin_code), (activity.find(R.id.tv_description_create) as TextView).text.toString())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(app.getString(R.string.line_vertical), box.text.toString())

        // The right PIN opens the establish screen. The same new PIN typed twice is stored, and
        // the screen returns to the alternative-lock home.
        activity.typePin("1234")
        assertTrue(activity.screen() is PinCodeEstablishFragment)
        activity.typePin("9090")
        activity.typePin("9090")
        assertEquals("9090", PreferenceHelper.getInputPinLock(prefs("Input_data_pin_lock")))
        assertTrue(activity.screen() is AlternativeLockHomeFragment)
    }

    @Test
    fun changePattern_oldPatternThenNewOneSavedAndConfirmed() {
        // Seeds the top-row pattern 0-1-2 and marks the pattern lock as set up.
        PreferenceHelper.setPatternPassword(prefs("password_pattern"), "012")
        PreferenceHelper.setSetupPatternLock(prefs("password_pattern"), true)
        val activity = home().open(AlternativeLockHomeFragment())
        activity.tap(R.id.btnPatternLock)
        // The middle row 3-4-5 does not match, so the validate screen shows the wrong-pattern text
        // and stays.
        activity.draw(R.id.patternViewValidate, 3, 4, 5)
        assertEquals(app.getString(R.string.wrong_pattern_code), (activity.find(R.id.tvDescriptionPatternValidate) as TextView).text.toString())
        assertTrue(activity.screen() is ValidatePatternLockChangeFragment)

        activity.draw(R.id.patternViewValidate, 0, 1, 2)
        assertTrue(activity.screen() is PatternCodeEstablishFragment)
        // The new pattern 2-4-6 is saved as "246" as soon as it is drawn, before the confirm
        // screen.
        activity.draw(R.id.patternViewEstablish, 2, 4, 6)
        assertEquals("246", PreferenceHelper.getPatternPassword(prefs("password_pattern")))
        assertTrue(activity.screen() is ConfirmEstablishFragment)
        // Drawing the same pattern again shows the success toast and returns to the
        // alternative-lock home.
        activity.draw(R.id.patternViewConfirmEstablish, 2, 4, 6)
        assertEquals(app.getString(R.string.pattern_successful_change), ShadowToast.getTextOfLatestToast())
        assertTrue(activity.screen() is AlternativeLockHomeFragment)
    }

    @Test
    fun currentTimeLock_onlyTheCurrentTimeOpensItsSettings_offThenOn() {
        // With the timer flag on, the current-time button first asks for the current-time PIN.
        PreferenceHelper.setSetTimerPin(prefs("time_pin"), true)
        val activity = home().open(AlternativeLockHomeFragment())
        activity.tap(R.id.btnCurrentTime)
        assertTrue(activity.screen() is ConfirmTimerPinFragment)
        // Each digit is raised by one, mod 10, so "0905" becomes "1016" and no digit matches the
        // real time.
        activity.typePin(Util.passCurrentTime.map { (it - '0' + 1) % 10 }.joinToString(""))
        assertEquals(app.getString(R.string.wrong_pin_code_timer), (activity.find(R.id.tv_description_create) as TextView).text.toString())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        // The current HHmm string opens the timer settings, and Cancel turns the flag off.
        activity.typePin(Util.passCurrentTime)
        assertTrue(activity.screen() is SetTimerLockFragment)
        activity.tap(R.id.tvCancel)
        assertFalse(PreferenceHelper.isSetTimerPin(prefs("time_pin")))

        // While it is off the home button opens the settings directly; OK turns it on again.
        assertTrue(activity.screen() is AlternativeLockHomeFragment)
        // With the flag off, the button opens the settings without a PIN check. OK stores the flag
        // as true and goes to the voice home.
        activity.tap(R.id.btnCurrentTime)
        activity.tap(R.id.tvOk)
        assertTrue(PreferenceHelper.isSetTimerPin(prefs("time_pin")))
        assertTrue(activity.screen() is VoiceLockFragment)
    }

    @Test
    fun forgotPassword_rightAnswerToTheSavedQuestionResetsTheLockItCameFrom() {
        // The stored answer "Rex" belongs to question 2. PIN and pattern are marked as set up, so
        // their buttons open validate screens that have forward buttons.
        PreferenceHelper.setAnswer(prefs("answer_data"), "Rex")
        PreferenceHelper.setPositionAnswer(prefs("position_question"), 2)
        PreferenceHelper.setSetupPinLock(prefs("Input_data_pin_lock"), true)
        PreferenceHelper.setSetupPatternLock(prefs("password_pattern"), true)
        val activity = home()
        // Picks the question by calling the spinner's listener directly, then types the answer and
        // submits.
        fun forgot(position: Int, answer: String) {
            val spinner = activity.find(R.id.spinnerFW) as Spinner
            spinner.onItemSelectedListener!!.onItemSelected(spinner, null, position, position.toLong())
            (activity.find(R.id.tvAnswerFW) as EditText).setText(answer)
            activity.tap(R.id.btnSubmitFW)
        }
        // The forward button on the voice validate screen opens the forgot-password screen.
        activity.open(ValidateVoiceLockChangeFragment()).tap(R.id.btnForward)
        forgot(2, " ")
        assertEquals("Please enter valid answer...", ShadowToast.getTextOfLatestToast())
        // The answer check is case-sensitive: "rex" is refused while "Rex" passes.
        forgot(2, "rex")
        assertEquals("Your answer is incorrect. Please enter the correct answer!!", ShadowToast.getTextOfLatestToast())
        // The right answer for the wrong question (1) keeps the user on the forgot-password
        // screen.
        forgot(1, "Rex")
        assertTrue(activity.screen() is ForgetPasswordFragment)
        // The right question and answer, reached from the voice lock, lead to creating a new voice
        // password.
        forgot(2, "Rex")
        assertTrue(activity.screen() is CreateVoiceLockFragment)

        activity.open(AlternativeLockHomeFragment()).tap(R.id.btnPinLock)
        activity.tap(R.id.btnForward)
        forgot(2, "Rex")
        // Reached from PIN validation, success opens PinCodeFragment with KEY_PIN set to
        // "FORWARD_PIN_LOCK".
        assertEquals("FORWARD_PIN_LOCK", (activity.screen() as PinCodeFragment).requireArguments().getString("KEY_PIN"))

        activity.open(AlternativeLockHomeFragment()).tap(R.id.btnPatternLock)
        activity.tap(R.id.btnForwardPatten)
        forgot(2, "Rex")
        // Reached from pattern validation, success opens PatternLockFragment with KEY_PIN set to
        // "FORWARD_PATTERN_LOCK".
        assertEquals("FORWARD_PATTERN_LOCK", (activity.screen() as PatternLockFragment).requireArguments().getString("KEY_PIN"))
    }
}
