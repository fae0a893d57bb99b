/*
 * Wraps Firebase Remote Config: initRemoteConfig loads local defaults and fetches, and the getters
 * read active values by key from the shared singleton.
 */
package com.alvatec.applock.voicelock.remote_config

import com.alvatec.applock.voicelock.R
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/**
 * Firebase Remote Config with the defaults of res/xml/remote_config_defaults.xml (keys are the
 * SharePrefRemote constants; long values are seconds).
 */
object Common {

    /**
     * Defaults are requested before the fetch, so keys missing remotely read as defaults;
     * onComplete receives the task whether the fetch succeeded or failed.
     */
    fun initRemoteConfig(onComplete: (Task<Boolean>) -> Unit) {
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)
        remoteConfig.fetchAndActivate().addOnCompleteListener { onComplete(it) }
    }

    /**
     * Before activation these return defaults, or the library's static value for keys without one.
     */
    fun getRemoteConfigBoolean(key: String): Boolean = FirebaseRemoteConfig.getInstance().getBoolean(key)

    fun getRemoteConfigLong(key: String): Long = FirebaseRemoteConfig.getInstance().getLong(key)

    fun getRemoteConfigString(key: String): String = FirebaseRemoteConfig.getInstance().getString(key)
}
