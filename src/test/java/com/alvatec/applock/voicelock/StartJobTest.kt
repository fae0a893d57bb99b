/*
 * Runs the splash start-up under Robolectric in two ways. The first goes through
 * launchFromLauncher, which follows each started activity while the main looper runs. The second
 * starts with ad consent already given and a fake Wi-Fi connection, and checks that the splash
 * hands over to LanguageActivity without waiting.
 */
package com.alvatec.applock.voicelock

import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.alvatec.applock.voicelock.remote_config.SharePrefRemote
import com.alvatec.applock.voicelock.view.LanguageActivity
import com.alvatec.applock.voicelock.view.SplashVoiceLockActivity
import com.amazic.ads.util.AdsConsentManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class StartJobTest {
    /**
     * consentGiven is a static field and would otherwise carry into the next test run in the same
     * sandbox.
     */
    @After
    fun consentOff() {
        AdsConsentManager.consentGiven = false
    }

    @Test
    fun launcherEntryOpensTheLanguageListAfterTheSplash() {
        val reached = launchFromLauncher()
        // Exactly two activities: nothing is started from LanguageActivity within
        // launchFromLauncher's ten-second window.
        assertEquals(listOf(SplashVoiceLockActivity::class.java, LanguageActivity::class.java), reached.map { it.javaClass })
        assertTrue(reached[0].isFinishing)
        val list = reached[1].findViewById<RecyclerView>(R.id.rvLanguage)
        // More than one row, so the language list was filled, not just created.
        assertTrue(list.adapter!!.itemCount > 1)
    }

    @Test
    fun withConsentTheSplashTakesTheAdPathAtOnceAndKeepsTheStoredRemoteValues() {
        AdsConsentManager.consentGiven = true
        val context = RuntimeEnvironment.getApplication()
        // Robolectric's networks have no type name, which the app's network check reads.
        val wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI")
        shadowOf(context.getSystemService(ConnectivityManager::class.java)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi)
        // Stored before the splash runs, so the final assert shows that the failed remote fetch
        // left this value unchanged.
        SharePrefRemote.set_config(context, SharePrefRemote.banner_all, false)
        val splash = Robolectric.buildActivity(SplashVoiceLockActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // No 3 s wait: consent, remote config (no server: the fetch fails) and the splash ad ("no fill").
        assertEquals(LanguageActivity::class.java.name, shadowOf(context).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
        assertFalse(SharePrefRemote.get_config(context, SharePrefRemote.banner_all))
    }
}
