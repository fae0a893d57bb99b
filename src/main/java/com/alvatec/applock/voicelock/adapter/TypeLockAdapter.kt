/*
 * Shows a list of lock-type labels in an AdapterView, one row per string in listTypeLock. For
 * positions 0 to 3, getView opens a preferences file and stores the text form of the matching
 * PreferenceHelper check in the row's tag: 0 is voice, 1 is PIN, 2 is pattern and 3 is timer PIN.
 * Rows past position 3 carry only their label.
 */
package com.alvatec.applock.voicelock.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.alvatec.applock.voicelock.R
import com.alvatec.applock.voicelock.sharepreference.PreferenceHelper

/**
 * The context is nullable, but getView dereferences it with !!, so a null context throws when the
 * first row is drawn.
 */
class TypeLockAdapter(val context: Context?) : BaseAdapter() {
    /**
     * These preference fields are assigned only inside getView, so reading one before any row is
     * drawn throws UninitializedPropertyAccessException.
     */
    private lateinit var prefsPin: SharedPreferences
    private lateinit var prefs:SharedPreferences
    private lateinit var prefsPattern: SharedPreferences
    private lateinit var prefsTime: SharedPreferences
    /**
     * Only assigning a new list refreshes the view, because the setter is what calls
     * notifyDataSetChanged. Adding to the existing list in place does not trigger a redraw.
     */
    var listTypeLock = arrayListOf<String>()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun getCount(): Int {
        return listTypeLock.size
    }

    /**
     * Returns the position rather than the label, so callers that need the text must index
     * listTypeLock themselves.
     */
    override fun getItem(position: Int): Any {
        return position
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    @SuppressLint("ResourceAsColor")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // The four preference files are reopened on every getView call. Their names must match the
        // ones the setup screens write to.
        prefs = PreferenceHelper.customPreference(context!!,"Input_data")
        prefsPin = PreferenceHelper.customPreference(context,"Input_data_pin_lock")
        prefsPattern = PreferenceHelper.customPreference(context,"password_pattern")
        prefsTime = PreferenceHelper.customPreference(context,"time_pin")
        // A fresh row is inflated on every call, and convertView is not used.
        val view = LayoutInflater.from(context).inflate(R.layout.item_lock_type, parent, false)
        view.findViewById<TextView>(R.id.tvLockType).text = listTypeLock[position]
        when (position) {
            0 -> {
                view.findViewById<TextView>(R.id.tvLockType).setTextColor(ContextCompat.getColorStateList(context, R.color.black))
                // The tag holds the result of the check as a string, so readers must compare text
                // rather than a Boolean.
                view.tag = PreferenceHelper.isSetupVoiceLock(prefs).toString()
            }
            1 -> {
                view.findViewById<TextView>(R.id.tvLockType).setTextColor(ContextCompat.getColorStateList(context, R.color.black))
                view.tag = PreferenceHelper.isSetupPinLock(prefsPin).toString()
            }
            2 -> {
                view.findViewById<TextView>(R.id.tvLockType).setTextColor(ContextCompat.getColorStateList(context, R.color.black))
                view.tag = PreferenceHelper.isSetupPatternLock(prefsPattern).toString()
            }
            3->{
                view.findViewById<TextView>(R.id.tvLockType).setTextColor(ContextCompat.getColorStateList(context, R.color.black))
                view.tag = PreferenceHelper.isSetTimerPin(prefsTime).toString()
            }
        }

        return view
    }

}
