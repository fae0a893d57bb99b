/*
 * Robolectric tests for MainActivity opened on its settings fragment, and for FakeIconActivity and
 * VideoImageActivity2. openSettings builds MainActivity with the KEY_FRAGMENT extra, and
 * tapSetting lays out the settings RecyclerView and clicks a row by adapter position. Assertions
 * then read the next started intent, the fragment in content_frame, named SharedPreferences and
 * package manager component states. The @Before step clears the first-open flag in "on_boarding"
 * before each test. Each helper idles the main looper so that clicks and fragment transactions
 * have finished before the checks run.
 */
package com.alvatec.applock.voicelock.settings

import android.content.ComponentName
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.provider.Settings
import android.view.View
import android.webkit.WebView
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.alvatec.applock.voicelock.MainActivity
import com.alvatec.applock.voicelock.MyApplication
import com.alvatec.applock.voicelock.R
import com.alvatec.applock.voicelock.fake_icon.ActivityAlarm
import com.alvatec.applock.voicelock.fake_icon.ActivityCalendar
import com.alvatec.applock.voicelock.service.VoiceLockService
import com.alvatec.applock.voicelock.sharepreference.PreferenceHelper
import com.alvatec.applock.voicelock.utils.Util
import com.alvatec.applock.voicelock.view.AboutFragment
import com.alvatec.applock.voicelock.view.FakeIconActivity
import com.alvatec.applock.voicelock.view.TutorialFragment
import com.alvatec.applock.voicelock.view.VideoImageActivity2
import com.alvatec.applock.voicelock.view.WebViewFragment
import com.alvatec.applock.voicelock.view.language.LanguageFragment
import com.alvatec.applock.voicelock.view.language.LanguageSettingAdapter
import com.willy.ratingbar.ScaleRatingBar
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** Settings rows, language, rating, tutorial, fake icon and the video list. */
@RunWith(RobolectricTestRunner::class)
class SettingsJobsTest {
    private val app = RuntimeEnvironment.getApplication() as MyApplication
    /**
     * This getter opens the "rate_me_app" preferences again on every read, so it sees values
     * written by the rating dialog.
     */
    private val ratePrefs get() = PreferenceHelper.customPreference(app, "rate_me_app")

    @Before
    fun notColdStart() {
        app.isStartApp = false
        PreferenceHelper.setFirstOpenApp(PreferenceHelper.customPreference(app, "on_boarding"), false)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** A tap on a debounced button: the clock first moves past the debounce interval. */
    private fun View.tap() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        performClick()
        idle()
    }

    /**
     * setup() runs create, start, postCreate, resume and visible; the extra asks MainActivity to
     * show the settings fragment.
     */
    private fun openSettings(): ActivityController<MainActivity> = Robolectric.buildActivity(
        MainActivity::class.java,
        Intent(app, MainActivity::class.java).putExtra("KEY_FRAGMENT", "SETTING_FRAGMENT")
    ).setup().also { idle() }

    private fun MainActivity.top(): Fragment? = supportFragmentManager.findFragmentById(R.id.content_frame)

    private fun RecyclerView.row(position: Int): View {
        // An unspecified measure and a 3000-pixel-tall layout give every row a view holder; a
        // position that was not laid out makes the !! throw.
        measure(0, 0)
        layout(0, 0, 480, 3000)
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun MainActivity.tapSetting(position: Int) {
        top()!!.requireView().findViewById<RecyclerView>(R.id.rvSetting).row(position).performClick()
        idle()
    }

    @Test
    fun settingsRows_security_share_privacy_about() {
        val activity = openSettings().get()
        activity.tapSetting(0)
        assertEquals(Settings.ACTION_SECURITY_SETTINGS, shadowOf(activity).nextStartedActivity.action)

        // Row 3 starts a chooser around a share intent whose text holds the store link for this
        // package.
        activity.tapSetting(3)
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val text = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text.contains("Let me recommend you this application"))
        assertTrue(text.contains("details?id=${app.packageName}"))
        // nextStartedActivity removes the intent it returns, so null here means the second tap,
        // made before any resume, started nothing new.
        activity.tapSetting(3)
        assertNull("second tap before resume", shadowOf(activity).nextStartedActivity)

        activity.tapSetting(5)
        val web = activity.top() as WebViewFragment
        val page = shadowOf(web.requireView().findViewById<WebView>(R.id.contentWebView)).lastLoadedUrl
        assertEquals("file:///android_asset/privacy_policy.html", page)
        // The asset name is the part of the URL after the last slash, "privacy_policy.html",
        // opened from the app assets.
        assertTrue(app.assets.open(page.substringAfterLast('/')).reader().readText().contains("microphone"))

        activity.supportFragmentManager.popBackStackImmediate()
        activity.tapSetting(6)
        val about = activity.top() as AboutFragment
        // The About screen shows a fixed version string.
        assertEquals("Version 1.4.4", about.requireView().findViewById<TextView>(R.id.versionApp).text.toString())
    }

    @Test
    fun language_fromSettings_storesCode_restartsRunningService_andMainShowsSettingsInIt() {
        // Overlay permission is granted and the service is started first, so the language change
        // finds VoiceLockService running.
        ShadowSettings.setCanDrawOverlays(true)
        app.startService(Intent(app, VoiceLockService::class.java))
        val activity = openSettings().get()
        activity.tapSetting(2)
        val language = activity.top() as LanguageFragment
        val list = language.requireView().findViewById<RecyclerView>(R.id.rvLanguage)
        list.row(1).performClick()
        val code = PreferenceHelper.getCodeLanguage(PreferenceHelper.customPreference(app, "data_language_app"))
        assertEquals((list.adapter as LanguageSettingAdapter).dataModelSetting[1].code, code)
        assertEquals(View.VISIBLE, list.row(1).findViewById<View>(R.id.rbLanguage).visibility)

        language.requireView().findViewById<View>(R.id.btn_back).tap()
        // Only the running VoiceLockService is started again, LockAppService was not running.
        assertEquals(listOf(VoiceLockService::class.java.name, VoiceLockService::class.java.name),
            shadowOf(app).allStartedServices.map { it.component!!.className })
        val main = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertEquals("SETTING_FRAGMENT", main.getStringExtra("KEY_FRAGMENT"))
        // The flags must be exactly NEW_TASK and CLEAR_TASK, with no other bits.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, main.flags)
        // Row 1 is French (English, the system language, is on top): the reopened home shows Settings in it.
        val reopened = Robolectric.buildActivity(MainActivity::class.java, main).setup().get().also { idle() }
        assertEquals("Paramètres", reopened.top()!!.requireView().findViewById<TextView>(R.id.tv_title).text.toString())
    }

    @Test
    fun language_leftWithoutBack_backNoLongerReachesIt() {
        val activity = openSettings().get()
        activity.tapSetting(2)
        assertTrue(activity.top() is LanguageFragment)
        // Popping the language fragment directly, without its own back button, must leave system
        // Back unable to start any activity.
        activity.supportFragmentManager.popBackStackImmediate()
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    private fun MainActivity.submitRating(stars: Float?): DialogFragment {
        val rate = supportFragmentManager.findFragmentByTag("RateUsFragment") as DialogFragment
        val view = rate.requireView()
        // A null value keeps the bar's default rating; the five-star test relies on that default.
        stars?.let { view.findViewById<ScaleRatingBar>(R.id.rateBar).rating = it }
        view.findViewById<View>(R.id.tvSubmit).tap()
        return rate
    }

    @Test
    fun rate_fiveStars_opensStore_rowLeaves_successShownOnce() {
        val controller = openSettings()
        val activity = controller.get()
        activity.tapSetting(4)
        activity.submitRating(null)
        val store = shadowOf(activity).nextStartedActivity
        assertEquals("market://details?id=${app.packageName}", store.dataString)
        assertTrue(PreferenceHelper.isRate(ratePrefs))
        // A successful rating also writes "rated" into the separate "data" preferences file.
        assertTrue(app.getSharedPreferences("data", Context.MODE_PRIVATE).getBoolean("rated", false))

        // On the next resume the rating row is gone, leaving 6 rows, and the success dialog tagged
        // "rate_me_app" is shown because isShowDialogSuccess is set.
        controller.pause().resume()
        idle()
        val rows = activity.top()!!.requireView().findViewById<RecyclerView>(R.id.rvSetting).adapter!!
        assertEquals(6, rows.itemCount)
        assertTrue(activity.supportFragmentManager.findFragmentByTag("rate_me_app")!!.isAdded)
        assertTrue(PreferenceHelper.isShowDialogSuccess(ratePrefs))
        activity.supportFragmentManager.findFragmentByTag("rate_me_app")!!.requireView()
            .findViewById<View>(R.id.btn_dismiss).performClick()
        idle()
        // After dismissal, another resume does not show the dialog again.
        controller.pause().resume()
        idle()
        assertNull(activity.supportFragmentManager.findFragmentByTag("rate_me_app"))
        // With the rating row removed, position 4 is now the privacy row, which was at 5 before,
        // so it opens a WebViewFragment.
        activity.tapSetting(4)
        assertTrue(activity.top() is WebViewFragment)
    }

    @Test
    fun rate_zeroClearsTheFlag_lowStarsThankAndOfferFeedbackMail() {
        val activity = openSettings().get()
        activity.tapSetting(4)
        // Zero stars leaves the dialog open and clears the rated flag, so the same dialog is
        // submitted again below.
        activity.submitRating(0f)
        assertFalse(PreferenceHelper.isRate(ratePrefs))

        val rate = activity.submitRating(2f)
        assertEquals(app.getString(R.string.thank_you_for_rating_us), ShadowToast.getTextOfLatestToast())
        assertFalse(rate.isAdded)
        // The started activity is a chooser whose wrapped intent is a SENDTO with a mailto
        // address.
        val mail = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO to "mailto", mail.action to mail.data!!.scheme)
        assertTrue(PreferenceHelper.isRate(ratePrefs))
    }

    @Test
    fun tutorial_listsEightSteps_withTheirImageHeights() {
        val activity = openSettings().get()
        // pushToScreen puts the tutorial fragment into content_frame, where top() finds it.
        Util.pushToScreen(TutorialFragment(), activity)
        idle()
        val list = activity.top()!!.requireView().findViewById<RecyclerView>(R.id.rvTutorial)
        assertEquals(8, list.adapter!!.itemCount)
        val step2 = list.row(1)
        assertEquals(app.getString(R.string.step_tutorial_2), step2.findViewById<TextView>(R.id.tvTitle).text.toString())
        val density = app.resources.displayMetrics.density
        // The second step's image is 375 dp converted to pixels and truncated, so at density 1.0
        // it is 375 and at 2.0 it is 750.
        assertEquals((375 * density).toInt(), step2.findViewById<View>(R.id.imageView).layoutParams.height)
    }

    @Test
    fun fakeIcon_enablesChosenAlias_disablesTheOthers_defaultRowRestoresTheOwnIcon() {
        val pm = app.packageManager
        val state = { name: String -> pm.getComponentEnabledSetting(ComponentName(app.packageName, name)) }
        val activity = Robolectric.buildActivity(FakeIconActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rcAppIcon)
        assertTrue("fresh install: Default", list.row(0).findViewById<RadioButton>(R.id.checked).isChecked)
        // Row 3 is the calendar alias; choosing it enables ActivityCalendar and disables the other
        // aliases and the default launcher.
        list.row(3).findViewById<View>(R.id.item_bg).performClick()

        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(ActivityCalendar::class.java.name))
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(ActivityAlarm::class.java.name))
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(FakeIconActivity.DEFAULT_LAUNCHER))
        assertTrue(list.row(3).findViewById<RadioButton>(R.id.checked).isChecked)

        // The choice is read back from the package manager when the screen opens again.
        val again = Robolectric.buildActivity(FakeIconActivity::class.java).setup().get()
        val rows = again.findViewById<RecyclerView>(R.id.rcAppIcon)
        assertTrue(rows.row(3).findViewById<RadioButton>(R.id.checked).isChecked)
        assertFalse(rows.row(0).findViewById<RadioButton>(R.id.checked).isChecked)

        // Choosing row 0 again re-enables the default launcher and disables the calendar alias.
        rows.row(0).findViewById<View>(R.id.item_bg).performClick()
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(FakeIconActivity.DEFAULT_LAUNCHER))
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(ActivityCalendar::class.java.name))
        assertTrue(rows.row(0).findViewById<RadioButton>(R.id.checked).isChecked)
    }

    // The media screen as home opens it for videos; row 0 is "Locked Video", then the folders.
    private fun openVideos(folderRow: Int): Pair<VideoImageActivity2, RecyclerView> {
        // The "media" extra set to "video" opens the video folders; a debounced tap on a folder
        // row puts the file list in content_frame.
        val activity = Robolectric.buildActivity(VideoImageActivity2::class.java,
            Intent(app, VideoImageActivity2::class.java).putExtra("media", "video")).setup().get()
        activity.findViewById<RecyclerView>(R.id.rvVideoFolder).row(folderRow).findViewById<View>(R.id.ctItemVideoFolder).tap()
        idle()
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.content_frame)!!
        return activity to fragment.requireView().findViewById(R.id.rvVideoFile)
    }

    @Test
    fun videoList_lockMovesIntoLockedVideo_unlockMovesOut() {
        // The media index names the file; the video is then written at that path.
        val uri = app.contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put(MediaStore.Video.Media.RELATIVE_PATH, "DCIM/Camera/")
            put(MediaStore.Video.Media.DISPLAY_NAME, "clip.mp4")
            // A DURATION of 65000 ms is 65 seconds, which the row shows as "01:05".
            put(MediaStore.Video.Media.DURATION, 65000)
        })!!
        // The DATA column returns the path chosen by the shadow content resolver; its directories
        // are created and the file is written so that a real file exists to be moved.
        val video = app.contentResolver.query(uri, arrayOf(MediaStore.Video.Media.DATA), null, null, null)!!
            .use { it.moveToNext(); File(it.getString(0)) }
        video.parentFile!!.mkdirs()
        video.writeText("video")
        // Row 1 is the DCIM/Camera folder, because row 0 is "Locked Video".
        val (activity, list) = openVideos(1)
        assertEquals("01:05", list.row(0).findViewById<TextView>(R.id.videoDuration).text.toString())
        list.row(0).findViewById<View>(R.id.rvContent).performClick()
        val play = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "video/*", play.action to play.type)
        // set3 moves the file into "Locked Video" under the app's external Movies directory,
        // deletes the original and leaves the folder list empty.
        list.row(0).findViewById<View>(R.id.set3).performClick()
        val locked = File(activity.getExternalFilesDir(Environment.DIRECTORY_MOVIES), "Locked Video/" + video.name)
        assertTrue(locked.exists())
        assertFalse(video.exists())
        assertEquals(0, list.adapter!!.itemCount)
        assertEquals(app.getString(R.string.lock_video_success), ShadowToast.getTextOfLatestToast())

        val (_, lockedList) = openVideos(0)
        val row = lockedList.row(0)
        // In the locked list set3 is hidden, and set4 moves the file back into the public Movies
        // directory.
        assertEquals(View.INVISIBLE, row.findViewById<View>(R.id.set3).visibility)
        row.findViewById<View>(R.id.set4).performClick()
        assertTrue(File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), video.name).exists())
        assertFalse(locked.exists())
        assertEquals(app.getString(R.string.unlock_video_success), ShadowToast.getTextOfLatestToast())
    }
}
