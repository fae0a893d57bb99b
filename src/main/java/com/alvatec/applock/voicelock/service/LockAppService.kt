/*
 * Runs as a sticky foreground service that watches usage stats and opens the lock screen when a
 * locked app comes to the front. onCreate loads the lock list from DataLockApp and, on API 22 and
 * above, attaches an observer to UsageStatsLiveData. Each emission reloads the lock list, picks
 * the most recently used entry, and either launches LockAppActivity for it or clears DataLockApp's
 * temporary app. That temporary app is the shared state: lockApp stores the package it locked so
 * later emissions for it start no new lock screen, and clearing it lets locking happen again.
 */
package com.alvatec.applock.voicelock.service

import android.app.Service
import android.app.usage.UsageStats
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.IBinder
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.lifecycle.Observer
import com.amazic.ads.util.AppOpenManager
import com.alvatec.applock.voicelock.R
import com.alvatec.applock.voicelock.lockapp.LockAppActivity
import com.alvatec.applock.voicelock.model.InfoApp
import com.alvatec.applock.voicelock.model.UsageStatsLiveData
import com.alvatec.applock.voicelock.sharepreference.DataLockApp
import com.alvatec.applock.voicelock.sharepreference.PreferenceHelper.getCodeLanguage
import com.alvatec.applock.voicelock.sharepreference.PreferenceHelper.customPreference
import java.util.ArrayList
import java.util.Locale

class LockAppService : Service() {
    private lateinit var usageStatsLiveData: UsageStatsLiveData
    /**
     * Keeps the last non-null usage list so a null emission can still check the top app.
     */
    private val listAppRecent: MutableList<UsageStats> = ArrayList()
    /**
     * Snapshot of the lock list, cleared and reloaded at the start of every emission.
     */
    private val listApp: MutableList<InfoApp> = ArrayList()

    // Locks the most recently used app when it is in the lock list; falls back to the last known list on null
    private val observerMutableListUsageStats = Observer { it: List<UsageStats>? ->
        listApp.clear()
        val listLock = DataLockApp.getListLock()
        if (listLock != null) {
            listApp.addAll(listLock)
        }
        if (it != null) {
            listAppRecent.clear()
            listAppRecent.addAll(it)
            getTopApp(it)?.let { item ->
                Log.i(TAG, "initUsageStatsLiveData: " + item.packageName)
                // Found once per emission: the top app is another app that is not locked.
                val notLocked = item.packageName != this.packageName && listApp.none { it.getPackageName() == item.packageName }
                // The loop runs once per locked entry, so an empty lock list means nothing is
                // locked or cleared.
                for (iApp in listApp) {
                    Log.i(TAG, "listapp: " + iApp.getPackageName() + ", item: " + item.packageName + " , packagename " + this.packageName)
                    // This app's own package is excluded, so its lock screen never triggers
                    // another lock. Any other app that is not locked, the launcher included,
                    // clears the unlocked app, so it locks again when it comes back.
                    if (iApp.getPackageName() == item.packageName && item.packageName != this.packageName) {
                        lockApp(item.packageName)
                    } else if (notLocked) {
                        Log.i(TAG, "initUsageStatsLiveData: not locked")
                        DataLockApp.setTmpApp("")
                    }
                }
            }
        } else {
            // Null emission: reuses the previous list, which is empty if no non-null list has
            // arrived yet.
            getTopApp(listAppRecent)?.let { item ->
                Log.i(TAG, "initUsageStatsLiveDataNull: " + item.packageName)
                val notLocked = item.packageName != this.packageName && listApp.none { it.getPackageName() == item.packageName }
                for (iApp in listApp) if (iApp.getPackageName() == item.packageName && item.packageName != this.packageName) {
                    lockApp(item.packageName)
                } else if (notLocked) {
                    Log.i(TAG, "initUsageStatsLiveData: not locked")
                    DataLockApp.setTmpApp("")
                }
            }
        }
    }

    private fun lockApp(currentApplication: String) {
        Log.i("TAG", "lockApp: $currentApplication")
        // Example: if the temporary app is "com.x" and com.x stays on top across emissions, this
        // check fails and no second lock screen starts.
        if (currentApplication != DataLockApp.getTmpApp()) {
            AppOpenManager.getInstance().disableAppResumeWithActivity(LockAppActivity::class.java)
            DataLockApp.setTmpApp(currentApplication)
            val intent = Intent(this, LockAppActivity::class.java)
            // NEW_TASK is needed to start an activity from a Service context; CLEAR_TOP clears
            // activities above an existing LockAppActivity in its task.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            // The lock screen reads the locked package from the "KEY" extra.
            intent.putExtra("KEY", currentApplication)
            startActivity(intent)
        }
    }


    /**
     * Binding is not offered, so clients can only start the service.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        Log.d("CHECK_FRG", "onCreate: LockAppService")
        DataLockApp.init(this)
        val listLock = DataLockApp.getListLock()
        if (listLock != null) {
            listApp.addAll(listLock)
        }
        // Below API 22 no observer is attached, so no app is ever locked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            initUsageStatsLiveData()
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        sendNotification()
        // START_STICKY asks the system to recreate the service after it is killed, which posts the
        // notification again.
        return START_STICKY
    }

    private fun sendNotification() {
        // The saved language is applied first so that getText below resolves the title in that
        // locale.
        val preferences = customPreference(this, "data_language_app")
        val configuration: Configuration? = resources?.configuration
        val language = getCodeLanguage(preferences)
        if (language != null) {
            val locale = Locale(language)
            configuration?.setLocale(locale)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && configuration != null) {
                createConfigurationContext(configuration)
            }

            // Updating this service's own resources is what changes the string lookup.
            resources?.updateConfiguration(configuration, resources?.displayMetrics)
        }
        val notification =
            NotificationCompat.Builder(this, "channel_voice_lock_screen")
                .setContentTitle(getText(R.string.voice_lock_screen)).setSmallIcon(R.drawable.icon_voice_mix)
                .build()
        // On API 26 and above the channel id must already be registered for the notification to be
        // shown.
        startForeground(1994, notification)
    }

    private fun initUsageStatsLiveData() {
        this.usageStatsLiveData = UsageStatsLiveData(this)
        usageStatsLiveData.observeForever(observerMutableListUsageStats)
    }

    private fun getTopApp(usageStatsList: List<UsageStats>): UsageStats? {
       // Returns null for an empty list; with lastTimeUsed values 100 and 250 the entry with 250
       // wins.
       return usageStatsList.maxByOrNull { it.lastTimeUsed }
    }

    override fun onDestroy() {
        super.onDestroy()
        // An observeForever observer has no lifecycle owner, so it must be removed here or it
        // keeps receiving emissions.
        usageStatsLiveData.removeObserver(observerMutableListUsageStats)
    }

    companion object {
        val TAG: String = LockAppService::class.java.name
    }
}
