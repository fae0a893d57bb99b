package com.alvatec.applock.voicelock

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
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StartJobTest {
    @After
    fun consentOff() {
        AdsConsentManager.consentGiven = false
    }

    @Test
    fun launcherEntryOpensTheLanguageListAfterTheSplash() {
        val reached = launchFromLauncher()
        assertEquals(listOf(SplashVoiceLockActivity::class.java, LanguageActivity::class.java), reached.map { it.javaClass })
        assertTrue(reached[0].isFinishing)
        val list = reached[1].findViewById<RecyclerView>(R.id.rvLanguage)
        assertTrue(list.adapter!!.itemCount > 1)
    }

    @Test
    fun withConsentTheSplashGoesThroughAdsAndRemoteConfigAndKeepsStoredValues() {
        AdsConsentManager.consentGiven = true
        val context = RuntimeEnvironment.getApplication()
        SharePrefRemote.set_config(context, SharePrefRemote.banner_all, false)
        val reached = launchFromLauncher()
        assertEquals(LanguageActivity::class.java, reached.last().javaClass)
        // No remote config server: the fetch fails and the stored value stands.
        assertFalse(SharePrefRemote.get_config(context, SharePrefRemote.banner_all))
    }
}
