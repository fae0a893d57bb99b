/*
 * Shows a list of languages and lets the user pick one, saving its code in the "data_language_app"
 * preferences. Each row reads the saved code when it is bound and shows its marker image only if
 * its own code matches. A click saves the row's code, reports the position to onItemClicked, then
 * rebinds every row so the marker moves. Replacing the callback or the list also redraws all rows.
 */
package com.alvatec.applock.voicelock.view.language

import android.content.Context
import android.content.SharedPreferences
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alvatec.applock.voicelock.R
import com.alvatec.applock.voicelock.model.DataModelSetting
import com.alvatec.applock.voicelock.sharepreference.PreferenceHelper

class LanguageSettingAdapter(val context: Context?) : RecyclerView.Adapter<LanguageSettingAdapter.LanguageViewHolder>() {
    /**
     * Last clicked adapter position; rows are marked from the saved code, not from this value.
     */
    var selectedPosition = 0

    var onItemClicked: ((position: Int) -> Unit)? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    var dataModelSetting = ArrayList<DataModelSetting>()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    inner class LanguageViewHolder(itemView: View, onItemClick: ((position: Int) -> Unit)?) : RecyclerView.ViewHolder(itemView) {

        fun bind(model: DataModelSetting) {
            // With a null context nothing is read or saved, so clicks only report the position.
            val sharePreferencesLanguage: SharedPreferences? =
                context?.let { PreferenceHelper.customPreference(it, "data_language_app") }

            model.imageSetting?.let {
                itemView.findViewById<ImageView>(R.id.imLanguage).setImageResource(it)
            }
            itemView.findViewById<TextView>(R.id.tvLanguage).text = model.text

            // Mark the language that is currently saved in preferences
            if (model.code == sharePreferencesLanguage?.let { PreferenceHelper.getCodeLanguage(it) }) {
                itemView.findViewById<ImageView>(R.id.rbLanguage).visibility = View.VISIBLE
            } else {
                itemView.findViewById<ImageView>(R.id.rbLanguage).visibility = View.GONE
            }

            itemView.setOnClickListener {

                selectedPosition = adapterPosition
                // The code is saved before the callback, so a handler that reads preferences
                // already sees the new language.
                sharePreferencesLanguage?.let { PreferenceHelper.setCodeLanguage(it, model.code) }
                onItemClicked?.invoke(selectedPosition)
                // All rows are rebound because the previously marked row must hide its marker too.
                notifyDataSetChanged()
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LanguageViewHolder {
        return LanguageViewHolder(LayoutInflater.from(context).inflate(R.layout.item_language_setting, parent, false), onItemClicked)
    }

    override fun onBindViewHolder(holder: LanguageViewHolder, position: Int) {
        holder.bind(dataModelSetting[position])
    }

    override fun getItemCount(): Int {
        return dataModelSetting.size
    }
}
