/*
 * Keeps the rows given to setDataModelSetting and binds each DataModelSetting's icon and name into
 * an item_setting view. A tap on the ctSetting container passes the holder's adapterPosition, read
 * at tap time, to the listener.
 */
package com.alvatec.applock.voicelock.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.alvatec.applock.voicelock.R
import com.alvatec.applock.voicelock.model.DataModelSetting

/**
 * Settings rows (icon and text); a tap hands the row position to the listener.
 */
class RecyclerViewSetting(val context: Context?) :
    RecyclerView.Adapter<RecyclerViewSetting.SettingViewHolder>() {
    /**
     * With no listener set, taps do nothing.
     */
    private var listener: ((position: Int) -> Unit)? = null
    private var dataModelSetting = ArrayList<DataModelSetting>()

    fun setOnItemClicked(listener: (position: Int) -> Unit) {
        this.listener = listener
    }

    fun setDataModelSetting(list: ArrayList<DataModelSetting>) {
        // The list is kept by reference; later changes to it show only after another notify.
        dataModelSetting = list
        notifyDataSetChanged()
    }

    inner class SettingViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        init {
            itemView.findViewById<ConstraintLayout>(R.id.ctSetting).setOnClickListener {
                // adapterPosition is passed as is, so it is NO_POSITION (-1) when the row has no
                // position.
                listener?.invoke(adapterPosition)
            }
        }

        fun bind(model: DataModelSetting) {
            // A null image keeps whatever image the view already shows.
            model.imageSetting?.let {
                itemView.findViewById<ImageView>(R.id.imSetting).setImageResource(it)
            }
            itemView.findViewById<TextView>(R.id.tvName).text = model.text
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SettingViewHolder {
        return SettingViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_setting, parent, false)
        )
    }

    override fun onBindViewHolder(holder: SettingViewHolder, position: Int) {
        holder.bind(dataModelSetting[position])
    }

    override fun getItemCount(): Int = dataModelSetting.size
}
