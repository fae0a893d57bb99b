/*
 * Drives the app lock end to end under Robolectric. Helpers fake two launcher apps, stored lock
 * settings and touch or keypad input. The tests then check what DataLockApp stores, which activity
 * the service starts, and whether LockAppActivity finishes. Unlocking is read as the lock activity
 * finishing, with DataLockApp.getTmpApp naming the app let through. The main looper only runs when
 * idle is called, so each delayed reset or service check needs an idle long enough to reach it.
 */
package com.alvatec.applock.voicelock.applock

import android.app.Activity
import android.app.usage.UsageStatsManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.os.SystemClock
import android.speech.RecognitionService
import android.speech.RecognizerIntent
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alvatec.applock.voicelock.MainActivity
import com.alvatec.applock.voicelock.MyApplication
import com.alvatec.applock.voicelock.R
import com.alvatec.applock.voicelock.lockapp.LockAppActivity
import com.alvatec.applock.voicelock.model.InfoApp
import com.alvatec.applock.voicelock.service.LockAppService
import com.alvatec.applock.voicelock.sharepreference.DataLockApp
import com.alvatec.applock.voicelock.sharepreference.PreferenceHelper
import com.alvatec.applock.voicelock.utils.Util
import com.alvatec.applock.voicelock.view.PatternView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder
import java.time.Duration

/** App lock: choosing apps and the lock type, the usage watcher, and every way to unlock an app. */
@RunWith(RobolectricTestRunner::class)
class AppLockJobsTest {
    private val app = RuntimeEnvironment.getApplication() as MyApplication
    private fun prefs(name: String) = PreferenceHelper.customPreference(app, name)
    /**
     * idleFor advances the fake clock and runs every task due within ms; the default 0 runs only
     * what is due now.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Before
    fun setUp() {
        // DataLockApp.init runs here, before any DataLockApp call in the tests.
        app.isStartApp = false
        DataLockApp.init(app)
        // Stores the first-open flag in "on_boarding" as false before MainActivity is built.
        PreferenceHelper.setFirstOpenApp(prefs("on_boarding"), false)
    }

    private fun openAppLockScreen(): MainActivity {
        // Each fake package gets an icon, a Main activity and a MAIN/LAUNCHER filter, so a query
        // for launcher activities finds both.
        for (pkg in listOf("com.example.chat", "com.example.mail")) {
            shadowOf(app.packageManager).setApplicationIcon(pkg, ColorDrawable(Color.GREEN))
            val component = ComponentName(pkg, "$pkg.Main")
            shadowOf(app.packageManager).addActivityIfNotPresent(component)
            shadowOf(app.packageManager).addIntentFilterForActivity(
                component, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) }
            )
        }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // tvAppLock on the home screen pushes AppLockScreenFragment, and idle lets that
        // transaction run.
        activity.findViewById<View>(R.id.tvAppLock).performClick()
        idle()
        return activity
    }

    private fun RecyclerView.row(position: Int): View {
        // A RecyclerView has no view holders until it is measured and laid out. Only rows inside
        // the 480×1200 px area get one, and !! fails the test otherwise.
        measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY))
        layout(0, 0, 480, 1200)
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun lockScreen(type: String): LockAppActivity {
        // The stored type decides which lock LockAppActivity shows. "KEY" names the locked app,
        // later read back through getTmpApp.
        DataLockApp.save("TYPE_LOCK_FOR_LOCK_APP", type)
        val intent = Intent(app, LockAppActivity::class.java).putExtra("KEY", "com.example.chat")
        return Robolectric.buildActivity(LockAppActivity::class.java, intent).setup().get()
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun Activity.typePin(pin: String, keypadId: Int) {
        val keypad = findViewById<RecyclerView>(keypadId)
        // Keypad positions: '1'..'9' map to 0..8 and '0' to 10, so "1234" taps 0, 1, 2, 3 and
        // position 9 is never tapped.
        pin.forEach { keypad.row(if (it == '0') 10 else it - '1').performClick() }
        idle()
    }

    private fun Activity.drawPattern(dots: List<Int>) {
        val pattern = findViewById<PatternView>(R.id.patternViewConfirmChangeWindow)
        // Laid out as 300×300 px, a 3×3 grid of 100 px cells. Dot d is touched at its cell centre
        // (d%3·100+50, d/3·100+50), so dot 4 is (150, 150).
        pattern.layout(0, 0, 300, 300)
        val time = SystemClock.uptimeMillis()
        // One DOWN, a MOVE per further dot, and an UP on the last dot. The dots list gets its last
        // entry again so both lists hold dots.size + 1 items, and an empty list fails at last().
        val actions = listOf(MotionEvent.ACTION_DOWN) + List(dots.size - 1) { MotionEvent.ACTION_MOVE } + MotionEvent.ACTION_UP
        (dots + dots.last()).zip(actions).forEach { (dot, action) ->
            pattern.dispatchTouchEvent(MotionEvent.obtain(time, time, action, dot % 3 * 100 + 50f, dot / 3 * 100 + 50f, 0))
        }
        idle()
    }

    @Test
    fun chooseApps_allTabLocksAnApp_lockedTabUnlocksIt() {
        val activity = openAppLockScreen()
        activity.findViewById<View>(R.id.tvAllApps).performClick()
        idle()
        val all = activity.findViewById<RecyclerView>(R.id.rvUnlockApps)
        assertEquals(View.VISIBLE, all.visibility)
        // Only launcher apps are listed, this app excluded.
        assertEquals(listOf("com.example.chat", "com.example.mail"), DataLockApp.getListUnlock().map { it.packageName }.sorted())
        // The index in getListUnlock is used as the adapter position, so the all-apps list must
        // show the same order.
        val chat = DataLockApp.getListUnlock().indexOfFirst { it.packageName == "com.example.chat" }
        // Tapping the lock icon moves the app into the lock list at once, without idle.
        all.row(chat).findViewById<View>(R.id.iv_lock_type).performClick()
        assertEquals(listOf("com.example.chat"), DataLockApp.getListLock().map { it.packageName })

        activity.findViewById<View>(R.id.tvLockApps).performClick()
        idle()
        val locked = activity.findViewById<RecyclerView>(R.id.rvLockApps)
        assertEquals(1, locked.adapter!!.itemCount)
        // Unlocking from the locked tab updates both the store and the adapter.
        locked.row(0).findViewById<View>(R.id.iv_lock_type).performClick()
        assertTrue(DataLockApp.getListLock().isEmpty())
        assertEquals(0, locked.adapter!!.itemCount)
    }

    @Test
    fun lockTypeSpinner_acceptsOnlyTypesThatAreSetUp() {
        // The PIN and current-time locks are set up; the pattern lock is not.
        PreferenceHelper.setSetupPinLock(prefs("Input_data_pin_lock"), true)
        PreferenceHelper.setSetTimerPin(prefs("time_pin"), true)
        val spinner = openAppLockScreen().findViewById<Spinner>(R.id.spinner_lock_type)
        // Nothing chosen yet: the first type that is set up is picked.
        assertEquals(1, spinner.selectedItemPosition)
        // Position 3 is accepted and stored as CURRENT_TIME_LOCK.
        spinner.setSelection(3)
        idle()
        assertEquals("CURRENT_TIME_LOCK", DataLockApp.getTypeLockApp())
        // Position 2 is a type this test did not set up. A toast explains this, the spinner goes
        // back to position 1, and the stored type becomes PIN_LOCK rather than the
        // CURRENT_TIME_LOCK chosen before.
        spinner.setSelection(2)
        idle()
        assertEquals(app.getString(R.string.alert_when_choose_type), ShadowToast.getTextOfLatestToast())
        assertEquals(1, spinner.selectedItemPosition)
        assertEquals("PIN_LOCK", DataLockApp.getTypeLockApp())
    }

    @Test
    fun service_locksOnlyAppsInTheLockList_onceUntilAnotherAppComesUp() {
        DataLockApp.saveListLock(listOf(InfoApp("com.example.chat", "Chat", 0)))
        // startCommand(0, 1) passes flags 0 and start id 1. The service must be in the foreground
        // with notification id 1994.
        val service = Robolectric.buildService(LockAppService::class.java).create().startCommand(0, 1).get()
        assertEquals(1994, shadowOf(service).lastForegroundNotificationId)
        val now = System.currentTimeMillis()
        // Each call adds a usage record whose last use is now + at ms, so the latest call is the
        // newest package. The 250 ms idle gives the service's posted checks time to see it.
        fun onTop(pkg: String, at: Long) {
            shadowOf(app.getSystemService(UsageStatsManager::class.java)).addUsageStats(
                UsageStatsManager.INTERVAL_BEST,
                UsageStatsBuilder.newBuilder().setPackageName(pkg).setFirstTimeStamp(0)
                    .setLastTimeStamp(Long.MAX_VALUE).setLastTimeUsed(now + at).build()
            )
            idle(250)
        }
        // A package outside the lock list starts nothing.
        onTop("com.example.mail", 0)
        assertNull(shadowOf(app).nextStartedActivity)
        onTop("com.example.chat", 1)
        val lock = shadowOf(app).nextStartedActivity
        assertEquals(LockAppActivity::class.java.name, lock.component!!.className)
        assertEquals("com.example.chat", lock.getStringExtra("KEY"))
        // Still on top after the lock: not locked again until the launcher has been seen.
        idle(250)
        assertNull(shadowOf(app).nextStartedActivity)
        // The launcher in between makes chat count as newly opened.
        onTop("com.android.launcher3", 2)
        onTop("com.example.chat", 3)
        assertEquals("com.example.chat", shadowOf(app).nextStartedActivity.getStringExtra("KEY"))
        // Through recents to an app that is not locked, and back.
        onTop("com.example.mail", 4)
        onTop("com.example.chat", 5)
        assertEquals("com.example.chat", shadowOf(app).nextStartedActivity.getStringExtra("KEY"))
    }

    @Test
    fun voice_onlyTheSavedPhraseUnlocks() {
        // The saved phrase is stored in "Input_data".
        PreferenceHelper.setInput(prefs("Input_data"), "open sesame")
        val recognizer = ComponentName("speech", "Recognizer")
        // A service with the RecognitionService interface makes speech recognition appear
        // available, so the lock asks for speech.
        shadowOf(app.packageManager).addServiceIfNotPresent(recognizer)
        shadowOf(app.packageManager).addIntentFilterForService(recognizer, IntentFilter(RecognitionService.SERVICE_INTERFACE))
        val activity = lockScreen("VOICE_LOCK")
        fun speak(phrase: String) {
            activity.findViewById<View>(R.id.imVLock).performClick()
            // The lock screen asks for speech through startActivityForResult. The result is fed
            // back as RESULT_OK with one candidate phrase.
            val request = shadowOf(activity).nextStartedActivityForResult.intent
            assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, request.action)
            shadowOf(activity).receiveResult(
                request, Activity.RESULT_OK,
                Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, arrayListOf(phrase))
            )
            idle()
        }
        // One letter short of the saved phrase: it is shown as incorrect and the lock stays.
        speak("open sesam")
        assertEquals(app.getString(R.string.in_correct_password), activity.text(R.id.tvSpeakLock))
        assertFalse(activity.isFinishing)
        speak("open sesame")
        assertTrue(activity.isFinishing)
        assertEquals("com.example.chat", DataLockApp.getTmpApp())
    }

    @Test
    fun pin_wrongShowsErrorThenResets_rightUnlocks() {
        // The PIN and its setup flag both live in "Input_data_pin_lock".
        PreferenceHelper.setInputPinLock(prefs("Input_data_pin_lock"), "1234")
        PreferenceHelper.setSetupPinLock(prefs("Input_data_pin_lock"), true)
        val activity = lockScreen("PIN_LOCK")
        activity.typePin("4321", R.id.rv_button_pin_lock)
        assertEquals(app.getString(R.string.please_try_again_pin_code), activity.text(R.id.tv_description_create))
        assertFalse(activity.isFinishing)
        // The reset after a wrong PIN is delayed; 1000 ms of fake time runs it and empties the
        // last digit before the right PIN is typed.
        idle(1000)
        assertEquals("", activity.text(R.id.tv_pin_4))
        activity.typePin("1234", R.id.rv_button_pin_lock)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun back_popsToTheVoiceScreen_thenGoesHomeWithoutRevealingTheApp() {
        PreferenceHelper.setSetupPinLock(prefs("Input_data_pin_lock"), true)
        val activity = lockScreen("PIN_LOCK")
        // The first back removes the PIN keypad and returns to the voice screen, whose tvPinLock
        // option is offered because the PIN is set up.
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        assertNull(activity.findViewById(R.id.rv_button_pin_lock))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tvPinLock).visibility)
        // Lock types that are not set up are not offered.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tvPatternLock).visibility)
        activity.onBackPressedDispatcher.onBackPressed()
        // The second back sends the user to the home screen and finishes the lock, so the locked
        // app is not shown.
        assertTrue(shadowOf(activity).nextStartedActivity.hasCategory(Intent.CATEGORY_HOME))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun pattern_wrongShowsError_rightUnlocks() {
        // Stored as the digit sequence of dot indices, so the diagonal 0, 4, 8 is right and the
        // row 0, 1, 2 is wrong.
        PreferenceHelper.setPatternPassword(prefs("password_pattern"), "048")
        PreferenceHelper.setSetupPatternLock(prefs("password_pattern"), true)
        val activity = lockScreen("PATTERN_LOCK")
        activity.drawPattern(listOf(0, 1, 2))
        assertEquals(app.getString(R.string.wrong_pattern_code), activity.text(R.id.tvDescriptionPatternConfirmChangeWindow))
        assertFalse(activity.isFinishing)
        // Lets the delayed error reset finish before the second attempt.
        idle(1000)
        activity.drawPattern(listOf(0, 4, 8))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun pattern_leftDuringTheErrorLook_resetDoesNotRunOnTheGoneScreen() {
        PreferenceHelper.setPatternPassword(prefs("password_pattern"), "048")
        PreferenceHelper.setSetupPatternLock(prefs("password_pattern"), true)
        val activity = lockScreen("PATTERN_LOCK")
        // A wrong two-dot pattern. The screen is then left while the error is still shown.
        activity.drawPattern(listOf(0, 1))
        assertEquals(app.getString(R.string.wrong_pattern_code), activity.text(R.id.tvDescriptionPatternConfirmChangeWindow))
        activity.onBackPressedDispatcher.onBackPressed()
        // Runs the delayed reset after back. The test fails if that throws, and the pattern view
        // must be gone afterwards.
        idle(1000)
        assertNull(activity.findViewById(R.id.patternViewConfirmChangeWindow))
    }

    @Test
    fun currentTime_wrongShowsError_currentTimeUnlocks() {
        // Only the current-time lock is set up; its keypad is rv_button_timer_pin.
        PreferenceHelper.setSetTimerPin(prefs("time_pin"), true)
        val activity = lockScreen("CURRENT_TIME_LOCK")
        activity.typePin("9999", R.id.rv_button_timer_pin)
        assertEquals(app.getString(R.string.please_try_again_pin_code), activity.text(R.id.tv_description_create_timer))
        assertFalse(activity.isFinishing)
        idle(1000)
        // The right code is whatever Util.passCurrentTime gives when typed.
        activity.typePin(Util.passCurrentTime, R.id.rv_button_timer_pin)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun forgotPassword_rightAnswerClosesTheLock() {
        // The answer and the chosen question index are stored apart, in "answer_data" and
        // "position_question".
        PreferenceHelper.setAnswer(prefs("answer_data"), "Rex")
        PreferenceHelper.setPositionAnswer(prefs("position_question"), 0)
        val activity = lockScreen("VOICE_LOCK")
        activity.findViewById<View>(R.id.tvForgetLock).performClick()
        idle()
        // The answer is typed exactly as stored.
        activity.findViewById<EditText>(R.id.tvAnswerFW).setText("Rex")
        activity.findViewById<View>(R.id.btnSubmitFW).performClick()
        assertTrue(activity.isFinishing)
        assertEquals("com.example.chat", DataLockApp.getTmpApp())
    }
}
