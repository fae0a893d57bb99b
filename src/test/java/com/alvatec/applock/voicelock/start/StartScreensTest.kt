/*
 * Drives the first-run screens for language, onboarding and permissions under Robolectric. Each
 * activity is built for real, and the tests read the results from views, shared preferences and
 * the shadow's next started intent. The language and on_boarding preference files carry state
 * between the screens: the tests seed them, the activities write them and the assertions read them
 * back. idle() runs any work a click posts to the paused main looper.
 */
package com.alvatec.applock.voicelock.start

import android.Manifest
import android.app.AppOpsManager
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Looper
import android.os.Process
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.alvatec.applock.voicelock.MainActivity
import com.alvatec.applock.voicelock.MyApplication
import com.alvatec.applock.voicelock.R
import com.alvatec.applock.voicelock.sharepreference.PreferenceHelper
import com.alvatec.applock.voicelock.view.LanguageActivity
import com.alvatec.applock.voicelock.view.OnboardActivity
import com.alvatec.applock.voicelock.view.PermissionActivity
import com.alvatec.applock.voicelock.view.RecyclerViewLanguage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowSettings

/** Language, onboarding and permission screens of the first run. */
@RunWith(RobolectricTestRunner::class)
class StartScreensTest {
    private val app = RuntimeEnvironment.getApplication() as MyApplication
    /**
     * Each use calls customPreference again instead of holding one preferences object.
     */
    private val language get() = PreferenceHelper.customPreference(app, "data_language_app")
    private val onBoarding get() = PreferenceHelper.customPreference(app, "on_boarding")

    /**
     * Runs before every test so that isStartApp on the shared application is false, whatever an
     * earlier test left.
     */
    @Before
    fun notColdStart() {
        app.isStartApp = false
    }

    /**
     * Robolectric's paused main looper keeps posted work until idled; this runs everything queued
     * so far.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun openLanguage(): Pair<LanguageActivity, RecyclerView> {
        val activity = Robolectric.buildActivity(LanguageActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rvLanguage)
        // Without a measure and layout pass the RecyclerView binds no rows, and
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0)
        list.layout(0, 0, 480, 2000)
        return activity to list
    }

    /**
     * Codes come in the adapter's current order, so index 0 is the language shown on top.
     */
    private fun codes(list: RecyclerView) =
        (list.adapter as RecyclerViewLanguage).dataModelSetting.map { it.code }

    @Test
    fun pickLanguage_storesTappedCode_thenOpensOnboarding() {
        val (activity, list) = openLanguage()
        assertEquals("en", codes(list)[0])

        list.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        idle()
        assertEquals(codes(list)[2], PreferenceHelper.getCodeLanguage(language))
        // A second layout lets the RecyclerView apply the adapter changes made by the tap and
        // rebind its rows, so the radio marks read next reflect the new choice.
        list.layout(0, 0, 480, 2000)
        // The holder is looked up again on each call, because rebinding can replace a row's views.
        val check = { i: Int -> list.findViewHolderForAdapterPosition(i)!!.itemView.findViewById<View>(R.id.rbLanguage).visibility }
        assertEquals(View.VISIBLE, check(2))
        assertEquals(View.INVISIBLE, check(0))

        // Confirming must open onboarding, clear the first-set-language flag and finish this
        // screen.
        activity.findViewById<ImageView>(R.id.check).performClick()
        assertEquals(OnboardActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertFalse(PreferenceHelper.getFirstSetLanguage(language))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun languageOnTop_followsSystemFirst_thenTheStoredCode() {
        // On the first open the system language goes on top and is stored.
        RuntimeEnvironment.setQualifiers("fr")
        // With the fr qualifier, the first open puts fr at index 0 and also stores it as the code.
        assertEquals("fr", codes(openLanguage().second)[0])
        assertEquals("fr", PreferenceHelper.getCodeLanguage(language))

        // A system language outside the list falls back to English.
        RuntimeEnvironment.setQualifiers("ja")
        // Clearing the language preferences makes the next open act as a first open, so the
        // system-language branch runs again, this time with ja.
        language.edit().clear().commit()
        openLanguage()
        assertEquals("en", PreferenceHelper.getCodeLanguage(language))

        // After the first choice, the stored code leads, whatever the system says.
        PreferenceHelper.setFirstSetLanguage(language, false)
        PreferenceHelper.setCodeLanguage(language, "de")
        assertEquals("de", codes(openLanguage().second)[0])
    }

    /**
     * Clicks go twice and checks the pager page after each click. It then checks that the third
     * dot uses the selected drawable before the last click finishes the activity, and returns the
     * activity so callers can see where it went.
     */
    private fun walkOnboarding(): OnboardActivity {
        val activity = Robolectric.buildActivity(OnboardActivity::class.java).setup().get()
        val pager = activity.findViewById<ViewPager2>(R.id.view_pager)
        val go = activity.findViewById<ImageView>(R.id.btnGo)
        for (page in 1..2) {
            go.performClick()
            idle()
            assertEquals(page, pager.currentItem)
        }
        val dot3 = activity.findViewById<ImageView>(R.id.imgdotsIntro3).drawable
        assertEquals(R.drawable.indi_select, shadowOf(dot3).createdFromResId)
        go.performClick()
        idle()
        assertTrue(activity.isFinishing)
        return activity
    }

    @Test
    fun onboarding_threePages_thenPermissionsOnFirstRun_homeLater() {
        // The on_boarding preferences are untouched at this point, so the walk continues to
        // permissions.
        var next = shadowOf(walkOnboarding()).nextStartedActivity
        assertEquals(PermissionActivity::class.java.name, next.component!!.className)

        PreferenceHelper.setFirstOpenApp(onBoarding, false)
        next = shadowOf(walkOnboarding()).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
    }

    private fun openPermissions(): PermissionActivity {
        // Registers an external storage directory before the activity is built, so its setup runs
        // with one present.
        ShadowEnvironment.addExternalDir("sdcard")
        return Robolectric.buildActivity(PermissionActivity::class.java).setup().get()
    }

    @Test
    fun permissions_switchesShowGrants_continueOpensHome() {
        // Four permissions are seeded, each from a different source: microphone and overlay are
        // granted, manage-storage is allowed and usage stats are ignored through app ops.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        ShadowSettings.setCanDrawOverlays(true)
        val appOps = shadowOf(app.getSystemService(AppOpsManager::class.java))
        appOps.setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.packageName, AppOpsManager.MODE_ALLOWED)
        appOps.setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.packageName, AppOpsManager.MODE_IGNORED)
        val activity = openPermissions()
        val switch = { id: Int -> activity.findViewById<SwitchCompat>(id) }
        assertTrue(switch(R.id.switch_storage).isChecked)
        assertTrue(switch(R.id.switch_camera_recorder).isChecked)
        assertTrue(switch(R.id.switch_screen_per).isChecked)
        // The granted overlay switch is checked and can no longer be clicked, while the
        // usage-stats switch stays unchecked and clickable.
        assertFalse(switch(R.id.switch_screen_per).isClickable)
        assertFalse(switch(R.id.switch_app_manager_per).isChecked)
        assertTrue(switch(R.id.switch_app_manager_per).isClickable)

        activity.findViewById<ImageView>(R.id.tv_allow).performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // Continue stores first_onboard as true in the on_boarding preferences.
        assertTrue(onBoarding.getBoolean("first_onboard", false))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun permissions_deniedMicrophone_offersSettings() {
        val activity = openPermissions()
        val mic = activity.findViewById<SwitchCompat>(R.id.switch_camera_recorder)
        // Nothing is granted in this test, so the microphone switch starts off.
        assertFalse(mic.isChecked)
        mic.performClick()
        // 1112 is the request code the activity uses; the same code is passed back below.
        assertEquals(1112, shadowOf(activity).lastRequestedPermission.requestCode)

        // Robolectric shows no system prompt, so the denial is delivered by calling the result
        // callback directly.
        activity.onRequestPermissionsResult(
            1112, arrayOf(Manifest.permission.RECORD_AUDIO), intArrayOf(PackageManager.PERMISSION_DENIED)
        )
        assertFalse(mic.isChecked)
        // Kept so the check after the dialog can prove that the positive button made no new
        // permission request.
        val request = shadowOf(activity).lastRequestedPermission
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // nextStartedActivity pops one intent per call and returns null when none are left, so
        // this sequence drains every started intent and keeps their actions.
        val started = generateSequence { shadowOf(activity).nextStartedActivity }.map { it.action }.toList()
        assertTrue(Settings.ACTION_APPLICATION_DETAILS_SETTINGS in started)
        // The system asks no more (no rationale to show): only the settings page can grant it.
        assertSame(request, shadowOf(activity).lastRequestedPermission)
    }
}
