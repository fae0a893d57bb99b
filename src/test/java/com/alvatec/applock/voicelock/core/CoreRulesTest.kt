/*
 * Robolectric tests that run the shared app logic inside the real MyApplication: the package
 * receiver that keeps the all, lock and unlock app lists in DataLockApp, the Room theme table
 * seeded from Util.getListTheme, the remote-config preference flags, and a few Util helpers.
 * install and uninstall first change the shadow package manager and then send the matching package
 * broadcast. The broadcast helper drains the main looper, so the receiver has already updated the
 * lists before any assertion reads them. setUp resets two shared flags before every test.
 */
package com.alvatec.applock.voicelock.core

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Looper
import androidx.room.Room
import com.alvatec.applock.voicelock.MainActivity
import com.alvatec.applock.voicelock.MyApplication
import com.alvatec.applock.voicelock.database.ThemeDatabase
import com.alvatec.applock.voicelock.model.InfoApp
import com.alvatec.applock.voicelock.remote_config.SharePrefRemote
import com.alvatec.applock.voicelock.sharepreference.DataLockApp
import com.alvatec.applock.voicelock.sharepreference.PreferenceHelper
import com.alvatec.applock.voicelock.utils.Util
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

/** Shared rules: app lists after installs/removals, the theme table, remote flags, Util rules. */
@RunWith(RobolectricTestRunner::class)
class CoreRulesTest {
    private val app = RuntimeEnvironment.getApplication() as MyApplication

    @Before
    fun setUp() {
        // Every test starts with isStartApp false and the first-open flag in the on_boarding
        // preferences cleared, so each MainActivity built here starts from the same state.
        app.isStartApp = false
        PreferenceHelper.setFirstOpenApp(PreferenceHelper.customPreference(app, "on_boarding"), false)
    }

    private fun install(pkg: String) {
        // uninstall removes the component under the same "<pkg>.Main" name, so the two helpers
        // must build it the same way.
        val component = ComponentName(pkg, "$pkg.Main")
        shadowOf(app.packageManager).addActivityIfNotPresent(component)
        // The MAIN/LAUNCHER filter is what makes the fake activity show up as a launchable app,
        // not just a registered component.
        shadowOf(app.packageManager).addIntentFilterForActivity(
            component, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) }
        )
        // The broadcast is sent only after the package manager knows the new activity, so the
        // receiver sees the app when it rebuilds its lists.
        broadcast(Intent.ACTION_PACKAGE_ADDED, pkg)
    }

    private fun uninstall(pkg: String) {
        shadowOf(app.packageManager).removeActivity(ComponentName(pkg, "$pkg.Main"))
        // Both the activity and the package are gone before the removal broadcast goes out.
        shadowOf(app.packageManager).removePackage(pkg)
        broadcast(Intent.ACTION_PACKAGE_REMOVED, pkg)
    }

    private fun broadcast(action: String, pkg: String) {
        // The data URI has the "package:com.example.chat" form that real package broadcasts carry.
        app.sendBroadcast(Intent(action, Uri.parse("package:$pkg")))
        // The receiver runs on the main looper, so without this idle the assertions would read the
        // lists before they change.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The names are sorted so that the assertions do not depend on the order in which the lists
     * are stored.
     */
    private fun List<InfoApp>.names() = map { it.packageName }.sorted()

    @Test
    fun appLists_followInstallAndRemoval_withoutLockedApps() {
        // Any BaseActivity registers the package receiver.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        install("com.example.chat")
        install("com.example.mail")
        // With nothing locked, each installed app appears in both the all list and the unlock
        // list.
        assertEquals(listOf("com.example.chat", "com.example.mail"), DataLockApp.getListAll().names())
        assertEquals(listOf("com.example.chat", "com.example.mail"), DataLockApp.getListUnlock().names())

        uninstall("com.example.mail")
        assertEquals(listOf("com.example.chat"), DataLockApp.getListUnlock().names())
        assertTrue(DataLockApp.getListLock().isEmpty())
    }

    @Test
    fun appLists_keepLockedApps_addNewOnesUnlocked_dropRemovedOnesFromBoth() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        install("com.example.chat")
        install("com.example.mail")
        // Splits the two apps by hand: chat goes to the lock list and mail to the unlock list.
        DataLockApp.saveListLock(DataLockApp.getListAll().filter { it.packageName == "com.example.chat" })
        DataLockApp.saveListUnlock(DataLockApp.getListAll().filter { it.packageName == "com.example.mail" })

        install("com.example.notes")
        // The new install goes only to the unlock list, and chat stays the single locked app.
        assertEquals(listOf("com.example.chat"), DataLockApp.getListLock().names())
        assertEquals(listOf("com.example.mail", "com.example.notes"), DataLockApp.getListUnlock().names())

        // Every app locked: the unlock list is empty.
        DataLockApp.saveListLock(DataLockApp.getListAll())
        DataLockApp.saveListUnlock(emptyList())
        // With all three apps locked, removing chat must drop it from the lock list and must not
        // move the others.
        uninstall("com.example.chat")
        assertEquals(listOf("com.example.mail", "com.example.notes"), DataLockApp.getListLock().names())
        install("com.example.news")
        // An app installed while every other app is locked becomes the only unlocked entry.
        assertEquals(listOf("com.example.news"), DataLockApp.getListUnlock().names())
    }

    @Test
    fun themeTable_storesEveryFieldOfTheSeeds_andUpdatesARow() {
        // A fresh table on the committed ThemeDatabase_Impl / ThemeDao_Impl.
        val dao = Room.inMemoryDatabaseBuilder(app, ThemeDatabase::class.java).allowMainThreadQueries().build().themeDao()
        dao.insertAllTheme(Util.getListTheme())
        // The list read back equals the seed list, which only holds if every field of every seed
        // survives the round trip.
        assertEquals(Util.getListTheme(), dao.getAll())

        // Row 9 is copied with adsReward false and written back through updateTheme.
        val unlocked = dao.getAll()[9].copy(adsReward = false)
        dao.updateTheme(unlocked)
        val stored = dao.getAll()
        // There are still 14 rows, so the update changed the existing row and did not add one; row
        // 10 keeps adsReward true.
        assertEquals(14, stored.size)
        assertEquals(unlocked, stored[9])
        assertTrue(stored[10].adsReward)
    }

    @Test
    fun remoteFlags_trueUntilStoredExceptStyleScreen_longsReadAsMilliseconds() {
        // An unstored flag reads true, except "style_screen", which reads false; a stored false
        // then overrides the default.
        assertTrue(SharePrefRemote.get_config(app, SharePrefRemote.native_home))
        assertFalse(SharePrefRemote.get_config(app, "style_screen"))
        SharePrefRemote.set_config(app, SharePrefRemote.native_home, false)
        assertFalse(SharePrefRemote.get_config(app, SharePrefRemote.native_home))

        // An unset long reads 0. A stored 30 reads back as 30_000, so the getter scales seconds to
        // milliseconds.
        assertEquals(0L, SharePrefRemote.get_config_long(app, SharePrefRemote.interval_between_interstitial))
        SharePrefRemote.set_config_long(app, SharePrefRemote.interval_between_interstitial, 30L)
        assertEquals(30_000L, SharePrefRemote.get_config_long(app, SharePrefRemote.interval_between_interstitial))
    }

    @Test
    fun utilRules_currentTimePin_deleteKey_durations() {
        // Formats the clock as zero-padded HHmm, so 09:05 gives "0905", the same shape the PIN is
        // compared against.
        fun now() = Calendar.getInstance().run { "%02d%02d".format(get(Calendar.HOUR_OF_DAY), get(Calendar.MINUTE)) }
        val before = now()
        val pin = Util.passCurrentTime
        // Either side of a minute change between the reads.
        assertTrue(pin in setOf(before, now()))

        // Drops exactly one trailing character, and an empty string stays empty instead of
        // failing.
        assertEquals("12", Util.removeLastChar("123"))
        assertEquals("", Util.removeLastChar(""))

        // Seconds are truncated, so 59,999 ms gives "00:59". 3,661,000 ms is 1 h 1 min 1 s, and
        // the hour is shown without padding.
        assertEquals("00:59", Util.timeConversion(59_999))
        assertEquals("01:01", Util.timeConversion(61_000))
        assertEquals("1:01:01", Util.timeConversion(3_661_000))
    }
}
