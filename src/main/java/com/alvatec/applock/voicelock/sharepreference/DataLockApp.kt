/*
 * Stores app-lock settings and three lists of InfoApp in one private SharedPreferences file.
 * Callers must run init with a Context first, because every other method uses the lateinit prefs
 * field and fails until it is set. Lists are turned into JSON with Gson and saved as strings under
 * fixed keys. They are parsed back with a TypeToken when read.
 */
package com.alvatec.applock.voicelock.sharepreference

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.alvatec.applock.voicelock.model.InfoApp
import java.lang.reflect.Type

object DataLockApp {

    private lateinit var prefs: SharedPreferences

    fun init(context: Context) {
        prefs = context.getSharedPreferences("DataLockApp", Context.MODE_PRIVATE)
    }

    fun save(key: String, value: String) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // following get already sees the new value.
        prefs.edit().putString(key, value).apply()
    }

    fun save(key: String, value: Int) {
        prefs.edit().putInt(key, value).apply()
    }

    fun save(key: String, value: Float) {
        prefs.edit().putFloat(key, value).apply()
    }

    fun getInt(key: String, defaultValue: Int = 0): Int {
        return prefs.getInt(key, defaultValue)
    }

    fun getString(key: String, defaultValue: String = ""): String {
        // Because the default is non-null, a missing key returns that default, so an absent key
        // gives "" here.
        return prefs.getString(key, defaultValue)!!
    }

    fun getFloat(key: String, defaultValue: Float = -1f): Float {
        return prefs.getFloat(key, defaultValue)
    }

    fun clear(key: String) {
        prefs.edit().remove(key).apply()
    }

    fun saveListAll(data: List<InfoApp>) {
        val json: String = Gson().toJson(data)
        save("LIST_APP_APP", json)
    }

    fun saveListUnlock(data: List<InfoApp>) {
        val json: String = Gson().toJson(data)
        save("LIST_APP_UNLOCK", json)
    }

    fun saveListLock(data: List<InfoApp>) {
        val json: String = Gson().toJson(data)
        save("LIST_APP_LOCK", json)
    }

    fun getListAll(): MutableList<InfoApp> {
        val json: String = getString("LIST_APP_APP")
        // A list that was never saved reads back as "" and becomes a new empty ArrayList instead
        // of null.
        return if (json.isNotEmpty()) {
            val listType: Type = object : TypeToken<MutableList<InfoApp>?>() {}.type
            Gson().fromJson(json, listType)
        } else ArrayList()
    }

    fun getListUnlock(): MutableList<InfoApp> {
        val json: String = getString("LIST_APP_UNLOCK")
        return if (json.isNotEmpty()) {
            val listType: Type = object : TypeToken<MutableList<InfoApp>?>() {}.type
            Gson().fromJson(json, listType)
        } else ArrayList()
    }

    fun getListLock(): MutableList<InfoApp> {
        val json: String = getString("LIST_APP_LOCK")
        return if (json.isNotEmpty()) {
            val listType: Type = object : TypeToken<MutableList<InfoApp>?>() {}.type
            Gson().fromJson(json, listType)
        } else ArrayList()
    }

    fun getTypeLockApp() : String{
        // Returns "PIN_LOCK" when no lock type has been stored.
        return getString("TYPE_LOCK_FOR_LOCK_APP", "PIN_LOCK")
    }

    fun setTmpApp(tmpApp: String){
        save("TMP_APP", tmpApp)
    }

    fun getTmpApp() : String{
        // Returns "" when nothing has been set.
        return getString("TMP_APP", "")
    }

}
