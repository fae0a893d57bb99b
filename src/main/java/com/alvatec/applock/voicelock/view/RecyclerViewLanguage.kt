/*
 * Binds each DataModelSetting (icon, text, code) into an item_languaga row. A click passes the row
 * position to the registered listener, and then every row is rebound. Each bind compares the row's
 * code with the code read fresh from "data_language_app", so only rows matching the saved code
 * show the check.
 */
package com.alvatec.applock.voicelock.view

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

/**
 * Language rows of the first-run language screen. The check mark follows the saved language code,
 * which the click listener stores before the rows are refreshed.
 */
class RecyclerViewLanguage(val context: Context) :
    RecyclerView.Adapter<RecyclerViewLanguage.LanguageViewHolder>() {
    private val prefs: SharedPreferences =
        PreferenceHelper.customPreference(context, "data_language_app")
    /**
     * Optional; without a listener, a click only rebinds the rows.
     */
    private var onItemClicked: ((position: Int) -> Unit)? = null

    /**
     * Only assigning a new list refreshes the rows; changes made inside the current list are not
     * picked up by this setter.
     */
    var dataModelSetting = ArrayList<DataModelSetting>()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    fun setOnItemClicked(listener: (position: Int) -> Unit) {
        onItemClicked = listener
    }

    inner class LanguageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        init {
            itemView.setOnClickListener {
                // Clicks on a row that has no valid position, such as one being removed, are
                // ignored.
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    onItemClicked?.invoke(adapterPosition)
                    // This runs after the listener, so bind reads whatever code the listener has
                    // just saved.
                    notifyDataSetChanged()
                }
            }
        }

        fun bind(model: DataModelSetting) {
            // A null image skips setImageResource and leaves the ImageView as it is.
            model.imageSetting?.let {
                itemView.findViewById<ImageView>(R.id.imLanguage).setImageResource(it)
            }
            itemView.findViewById<TextView>(R.id.tvLanguage).text = model.text
            // The saved code is read on every bind, so the adapter keeps no selection state;
            // INVISIBLE keeps the mark's space so the rows stay aligned.
            itemView.findViewById<ImageView>(R.id.rbLanguage).visibility =
                if (model.code == PreferenceHelper.getCodeLanguage(prefs)) View.VISIBLE else View.INVISIBLE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LanguageViewHolder {
        return LanguageViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_languaga, parent, false)
        )
    }

    override fun onBindViewHolder(holder: LanguageViewHolder, position: Int) {
        holder.bind(dataModelSetting[position])
    }

    override fun getItemCount(): Int {
        return dataModelSetting.size
    }
}
