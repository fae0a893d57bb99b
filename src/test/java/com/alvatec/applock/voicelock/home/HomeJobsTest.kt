/*
 * UI tests that drive MainActivity through first-run setup (security question, then PIN, pattern
 * or current-time lock, then voice) and through the home dashboard and its Back behaviour. start
 * builds the activity. Without an on_boarding flag it lands on SecurityQuestionFragment; home()
 * clears that flag first and lands on VoiceLockFragment. open pushes a fragment with
 * Util.pushToScreen, and screen reads whatever fills content_frame. tap, typePin and draw simulate
 * input and then drain the main looper, so each assertion sees the finished transaction. Results
 * are checked through the named preference files the app writes.
 */
package com.alvatec.applock.voicelock.home

import android.app.Activity
import android.app.AppOpsManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import android.os.Looper
import android.os.Process
import android.os.SystemClock
import android.provider.Settings
import android.speech.RecognitionService
import android.speech.RecognizerIntent
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.alvatec.applock.voicelock.MainActivity
import com.alvatec.applock.voicelock.MyApplication
import com.alvatec.applock.voicelock.R
import com.alvatec.applock.voicelock.service.LockAppService
import com.alvatec.applock.voicelock.service.VoiceLockService
import com.alvatec.applock.voicelock.sharepreference.PreferenceHelper
import com.alvatec.applock.voicelock.utils.Util
import com.alvatec.applock.voicelock.view.AlternativeLockFragment
import com.alvatec.applock.voicelock.view.AlternativeLockHomeFragment
import com.alvatec.applock.voicelock.view.AppLockScreenFragment
import com.alvatec.applock.voicelock.view.FakeIconActivity
import com.alvatec.applock.voicelock.view.ImportantDialogFragment
import com.alvatec.applock.voicelock.view.PatternLockFragment
import com.alvatec.applock.voicelock.view.PinCodeFragment
import com.alvatec.applock.voicelock.view.RateUsFragment
import com.alvatec.applock.voicelock.view.SecurityQuestionFragment
import com.alvatec.applock.voicelock.view.SetTimerLockFragment
import com.alvatec.applock.voicelock.view.SettingFragment
import com.alvatec.applock.voicelock.view.SetupVoiceLockFragment
import com.alvatec.applock.voicelock.view.ThemeFragment
import com.alvatec.applock.voicelock.view.TutorialFragment
import com.alvatec.applock.voicelock.view.ValidateVoiceLockChangeFragment
import com.alvatec.applock.voicelock.view.VideoImageActivity2
import com.alvatec.applock.voicelock.view.VoiceLockFragment
import com.alvatec.applock.voicelock.view.language.LanguageFragment
import com.itsxtt.patternlock.PatternLockView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** First-run security setup, the home dashboard and Back on the home. */
@RunWith(RobolectricTestRunner::class)
class HomeJobsTest {
    /**
     * Cast to MyApplication so that isStartApp can be set.
     */
    private val app = RuntimeEnvironment.getApplication() as MyApplication
    /**
     * The names passed here must be the exact preference file names the app writes, or the reads
     * see empty data.
     */
    private fun prefs(name: String) = PreferenceHelper.customPreference(app, name)

    @Before
    fun notColdStart() {
        // Only isStartApp is reset here; on_boarding is left unset, so a plain start() opens the
        // first-run security question.
        app.isStartApp = false
    }

    /**
     * Runs every task already queued on the main looper, including fragment transactions and
     * posted callbacks.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * setup() takes the activity through create, start and resume, so its first fragment is
     * already attached.
     */
    private fun start(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * Returns null while nothing is attached to content_frame; callers use !! where a screen must
     * exist.
     */
    private fun MainActivity.screen(): Fragment? = supportFragmentManager.findFragmentById(R.id.content_frame)

    /**
     * The idle lets the pushed transaction commit before screen() is read.
     */
    private fun MainActivity.open(fragment: Fragment): MainActivity {
        Util.pushToScreen(fragment, this)
        idle()
        return this
    }

    // Buttons ignore a tap that comes less than 600 ms after boot or after the last one.
    private fun MainActivity.tap(id: Int) {
        // Advancing 700 ms, more than the 600 ms gap, makes sure the click is not dropped as too
        // early.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700))
        screen()!!.requireView().findViewById<View>(id).performClick()
        idle()
    }

    private fun MainActivity.typePin(vararg positions: Int) {
        // The RecyclerView has no view holders until it is measured and laid out. The 480x1200 box
        // makes them exist, so the lookups below do not hit null on !!.
        val keypad = screen()!!.requireView().findViewById<RecyclerView>(R.id.rv_button_pin_lock)
        keypad.measure(0, 0)
        keypad.layout(0, 0, 480, 1200)
        // Arguments are adapter positions, not digits: positions 0,1,2,3 store "1234", and
        // position 10 is the 0 key.
        positions.forEach { keypad.findViewHolderForAdapterPosition(it)!!.itemView.performClick() }
        idle()
    }

    /** Drags a finger over the given dots (0..8, row by row) of a 3x3 pattern view. */
    private fun PatternLockView.draw(vararg dots: Int) {
        // An exact 300x300 size gives each cell of the 3x3 grid a 100 px square.
        measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY))
        layout(0, 0, 300, 300)
        // Maps a dot to its cell centre: dot 5 is column 2, row 1, so (250, 150).
        val at = { dot: Int -> (dot % 3 * 100 + 50).toFloat() to (dot / 3 * 100 + 50).toFloat() }
        // All events share one timestamp; only their order and positions matter to the view.
        val time = SystemClock.uptimeMillis()
        dots.forEachIndexed { i, dot ->
            val (x, y) = at(dot)
            // The first dot presses down and each later dot is a move, so the view joins them into
            // one stroke.
            dispatchTouchEvent(MotionEvent.obtain(time, time, if (i == 0) MotionEvent.ACTION_DOWN else MotionEvent.ACTION_MOVE, x, y, 0))
        }
        val (x, y) = at(dots.last())
        // Lifting at the last dot ends the gesture, which is what hands the pattern to the
        // fragment.
        dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, y, 0))
        idle()
    }

    @Test
    fun securityQuestion_blankAnswerRefused_answerSavedOpensAlternativeLock() {
        // A fresh start without on_boarding lands on the security question.
        val activity = start()
        assertTrue(activity.screen() is SecurityQuestionFragment)
        val answer = activity.screen()!!.requireView().findViewById<EditText>(R.id.tvAnswer)

        // A whitespace-only answer is refused with a toast, stays on this screen and stores
        // nothing.
        answer.setText("  ")
        activity.tap(R.id.btnSubmit)
        assertTrue(activity.screen() is SecurityQuestionFragment)
        assertEquals("Please enter valid answer...", ShadowToast.getTextOfLatestToast())
        assertNull(PreferenceHelper.getAnswer(prefs("answer_data")))

        answer.setText("Rex")
        // A real answer is stored exactly as typed and moves on to choosing an alternative lock.
        activity.tap(R.id.btnSubmit)
        assertTrue(activity.screen() is AlternativeLockFragment)
        assertEquals("Rex", PreferenceHelper.getAnswer(prefs("answer_data")))
    }

    @Test
    fun pinSetup_secondEntryMustMatch_thenStoredAndVoiceSetupOpens() {
        // Opens the alternative-lock chooser directly on top of the first-run screen.
        val activity = start().open(AlternativeLockFragment())
        activity.tap(R.id.btnPinLock)
        assertTrue(activity.screen() is PinCodeFragment)

        // The second entry is 1,2,3,0 (position 10 is 0), which differs from 1234, so the app
        // shows the wrong-PIN toast and stores nothing.
        activity.typePin(0, 1, 2, 3)
        activity.typePin(0, 1, 2, 10)
        assertEquals(app.getString(R.string.wrong_pin_code), ShadowToast.getTextOfLatestToast())
        assertNull(PreferenceHelper.getInputPinLock(prefs("Input_data_pin_lock")))

        // The mismatch is cleared after a second; the second entry is tried again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // This third entry is compared with the first one, so matching it stores "1234", sets the
        // setup flag and moves to voice setup.
        activity.typePin(0, 1, 2, 3)
        assertEquals("1234", PreferenceHelper.getInputPinLock(prefs("Input_data_pin_lock")))
        assertTrue(PreferenceHelper.isSetupPinLock(prefs("Input_data_pin_lock")))
        assertTrue(activity.screen() is SetupVoiceLockFragment)
    }

    @Test
    fun patternSetup_drawnTwice_storedAndVoiceSetupOpens() {
        val activity = start().open(AlternativeLockFragment())
        activity.tap(R.id.btnPatternLock)
        val pattern = { activity.screen()!!.requireView().findViewById<PatternLockView>(R.id.patternView) }

        // The second drawing stops one dot short (0-4-8 against 0-4-8-5), so the app shows a
        // mismatch toast and stores nothing.
        pattern().draw(0, 4, 8, 5)
        pattern().draw(0, 4, 8)
        assertEquals(app.getString(R.string.wrong_pattern_code), ShadowToast.getTextOfLatestToast())
        assertFalse(PreferenceHelper.isSetupPatternLock(prefs("password_pattern")))

        // The pattern is stored as the dot indexes in order, so 0,4,8,5 becomes "0485".
        pattern().draw(0, 4, 8, 5)
        assertEquals("0485", PreferenceHelper.getPatternPassword(prefs("password_pattern")))
        assertTrue(PreferenceHelper.isSetupPatternLock(prefs("password_pattern")))
        assertTrue(activity.screen() is SetupVoiceLockFragment)
    }

    @Test
    fun timerLockVoiceAndConfirm_setTimerFlagAndReachHome() {
        val activity = start().open(AlternativeLockFragment())
        // The current-time button opens the timer screen and also shows a dialog.
        activity.tap(R.id.btnCurrentTime)
        assertTrue(activity.screen() is SetTimerLockFragment)
        assertNotNull(ShadowDialog.getLatestDialog())
        activity.tap(R.id.tvOk)
        val voice = activity.screen() as SetupVoiceLockFragment
        // The voice setup screen receives "isSetTimerPin" under the argument "key".
        assertEquals("isSetTimerPin", voice.requireArguments().getString("key"))

        // The system recognizer is there; its first result becomes the voice password.
        val recognizer = ResolveInfo().apply { serviceInfo = ServiceInfo().apply { packageName = "speech"; name = "Recognizer" } }
        // The fake recognition service is registered before the mic tap, so a query for the
        // recognizer service interface finds one.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(RecognitionService.SERVICE_INTERFACE), recognizer)
        activity.tap(R.id.btn_mic_setup)
        // Takes the recognizer request the mic started and answers it as the system would, with
        // two candidate phrases.
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, request.intent.action)
        shadowOf(activity).receiveResult(
            request.intent, Activity.RESULT_OK,
            Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, arrayListOf("open sesame", "open sesame me"))
        )
        idle()
        // Only the first candidate, "open sesame", is kept as the voice password.
        assertEquals("open sesame", PreferenceHelper.getInput(prefs("Input_data")))
        assertTrue(PreferenceHelper.isSetupVoiceLock(prefs("Input_data")))

        val dialog = activity.supportFragmentManager.findFragmentByTag("ImportantDialogFragment") as ImportantDialogFragment
        // The confirmation dialog is found by its tag and shows the saved phrase through the
        // report_input string.
        assertEquals(app.getString(R.string.report_input, "open sesame"), dialog.requireView().findViewById<TextView>(R.id.tv2).text.toString())
        dialog.requireView().findViewById<View>(R.id.btnSubmitImportant).performClick()
        idle()
        // Submitting reaches the home, ends first-run mode and leaves the timer-PIN flag on.
        assertTrue(activity.screen() is VoiceLockFragment)
        assertFalse(PreferenceHelper.getFirstOpenApp(prefs("on_boarding")))
        assertTrue(PreferenceHelper.isSetTimerPin(prefs("time_pin")))
    }

    @Test
    fun timerLockCancel_clearsFlagAndGoesBack() {
        // The flag starts true so that the effect of Cancel can be seen.
        PreferenceHelper.setSetTimerPin(prefs("time_pin"), true)
        val activity = start().open(AlternativeLockFragment())
        activity.tap(R.id.btnCurrentTime)
        activity.tap(R.id.tvCancel)
        // Cancel turns the flag off and returns to the chooser.
        assertFalse(PreferenceHelper.isSetTimerPin(prefs("time_pin")))
        assertTrue(activity.screen() is AlternativeLockFragment)
    }

    private fun home(): MainActivity {
        // Clearing the first-open flag makes start() land directly on the home.
        PreferenceHelper.setFirstOpenApp(prefs("on_boarding"), false)
        return start().also { assertTrue(it.screen() is VoiceLockFragment) }
    }

    @Test
    fun homeSwitches_needPermissions_startStopServicesAndStoreFlags() {
        val activity = home()
        val switch = { id: Int -> activity.screen()!!.requireView().findViewById<SwitchCompat>(id) }
        // Reads the class name of the next started service, or null if none was started.
        val started = { shadowOf(app).nextStartedService?.component?.className }

        // Without overlay access the switch stays off and the overlay settings open.
        ShadowSettings.setCanDrawOverlays(false)
        // Without overlay access the tap leaves the switch unchecked, opens the overlay permission
        // settings and keeps the service flag false.
        switch(R.id.switchMaterial).performClick()
        assertFalse(switch(R.id.switchMaterial).isChecked)
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).nextStartedActivity.action)
        assertFalse(PreferenceHelper.getOnService(prefs("Input_data")))

        ShadowSettings.setCanDrawOverlays(true)
        // With access, turning the switch on starts VoiceLockService and stores true; the next tap
        // stops the same service and stores false.
        switch(R.id.switchMaterial).performClick()
        assertEquals(VoiceLockService::class.java.name, started())
        assertTrue(PreferenceHelper.getOnService(prefs("Input_data")))
        switch(R.id.switchMaterial).performClick()
        assertEquals(VoiceLockService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        assertFalse(PreferenceHelper.getOnService(prefs("Input_data")))

        // The app lock also needs usage access.
        val appOps = shadowOf(app.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager)
        // MODE_IGNORED denies usage-stats access, so the app-lock switch must stay off and open
        // the usage-access settings.
        appOps.setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.packageName, AppOpsManager.MODE_IGNORED)
        switch(R.id.switchMaterialAppLock).performClick()
        assertFalse(switch(R.id.switchMaterialAppLock).isChecked)
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(activity).nextStartedActivity.action)
        // With MODE_ALLOWED the same switch starts LockAppService and stores its flag.
        appOps.setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.packageName, AppOpsManager.MODE_ALLOWED)
        switch(R.id.switchMaterialAppLock).performClick()
        assertEquals(LockAppService::class.java.name, started())
        assertTrue(PreferenceHelper.getOnServiceLockApp(prefs("Input_data")))
    }

    @Test
    fun homeEntries_openTheirScreens() {
        val activity = home()
        // Each home control is paired with the exact fragment class it should open.
        mapOf(
            R.id.tvChange to ValidateVoiceLockChangeFragment::class.java,
            R.id.btn_alternative to AlternativeLockHomeFragment::class.java,
            R.id.tvAppLock to AppLockScreenFragment::class.java,
            R.id.imgTheme to ThemeFragment::class.java,
            R.id.btn_setting to SettingFragment::class.java,
            R.id.btn_language to LanguageFragment::class.java,
            R.id.btnTutorial to TutorialFragment::class.java
        ).forEach { (id, screen) ->
            activity.tap(id)
            // The class is compared exactly, so a subclass would not pass.
            assertEquals(screen, activity.screen()!!.javaClass)
            // Popping back returns to the home, so every entry is tapped from the same start.
            activity.supportFragmentManager.popBackStack()
            idle()
        }
        // Wallpaper and fake icon open activities rather than fragments, so they are checked
        // through the started intent.
        activity.tap(R.id.btn_wall)
        assertEquals(ComponentName(app, VideoImageActivity2::class.java), shadowOf(activity).nextStartedActivity.component)
        activity.tap(R.id.imgFakeIcon)
        assertEquals(ComponentName(app, FakeIconActivity::class.java), shadowOf(activity).nextStartedActivity.component)
    }

    @Test
    fun back_popsElsewhere_onHomeAsksToRateUntilRated_thenToExit() {
        val activity = home()
        activity.tap(R.id.btn_setting)
        // Back from a pushed screen (settings) only pops to the home.
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        assertTrue(activity.screen() is VoiceLockFragment)

        // Back on the home, before the app is rated, shows RateUsFragment with checkFinish set.
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        val rate = activity.supportFragmentManager.findFragmentByTag("RateUsFragment") as RateUsFragment
        assertTrue(rate.checkFinish)
        rate.dismiss()
        idle()

        // Once the rated flag is stored, Back on the home shows an exit dialog instead, and its OK
        // finishes the activity.
        PreferenceHelper.setRate(prefs("rate_me_app"), true)
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        val exit = ShadowDialog.getLatestDialog()
        assertTrue(exit.isShowing)
        exit.findViewById<View>(R.id.btnOk).performClick()
        assertTrue(activity.isFinishing)
    }
}
