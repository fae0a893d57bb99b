/*
 * Shows a list of AppIcon choices as rows, each with a name, an image, a radio button that
 * displays item.checked, and a premium style or a plain style. The adapter never changes the
 * checked state itself. A tap on a row only passes the item and its bound position to
 * onClickControl, so the caller must update the list and notify the adapter for the radio buttons
 * to change.
 */
package com.alvatec.applock.voicelock.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.alvatec.applock.voicelock.R
import com.alvatec.applock.voicelock.model.AppIcon
import com.alvatec.applock.voicelock.utils.gone
import com.alvatec.applock.voicelock.utils.visible

class ListIconAdapter(
        val context: Context,
        private val listApp: List<AppIcon>,
        private var onClickControl: (AppIcon,Int) -> Unit
    ) :
    RecyclerView.Adapter<ListIconAdapter.ListIconHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListIconHolder {
        val v: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_icon_app, parent, false)
        return ListIconHolder(v)
    }

    override fun getItemCount(): Int {
        return listApp.size
    }

    override fun onBindViewHolder(holder: ListIconHolder, position: Int) {
        val item = listApp[position]
        holder.tvIconName.text = item.component
        holder.imgIcon.setImageResource(item.foregroundResource)
        // The position is captured when the row is bound, so it stays correct only while the
        // caller rebinds rows after the list changes.
        holder.itemBG.setOnClickListener { onClickControl(item,position) }
        // A non-clickable radio button does not take the touch, so the parent row gets the tap and
        // fires the callback.
        holder.checked.isClickable = false
        holder.checked.isChecked = item.checked
        // Both branches set the background and the premium badge, so a recycled holder never keeps
        // the previous row's style.
        if (item.isPremium) {
            holder.itemBG.background =
                AppCompatResources.getDrawable(context, R.drawable.bg_spinner_question_alpha50)
            holder.ivPremium.visible()
        } else {
            holder.itemBG.background =
                AppCompatResources.getDrawable(context, R.drawable.bg_spinner_question_custom)
            holder.ivPremium.gone()

        }
    }

    /**
     * Looks up the child views once per inflated row so that binds can reuse them.
     */
    inner class ListIconHolder(v: View) : RecyclerView.ViewHolder(v) {
        var tvIconName: TextView
        var imgIcon: ImageView
        var csItem: ConstraintLayout
        var checked: RadioButton
        var ivPremium: ImageView
        var itemBG: ConstraintLayout

        init {
            this.tvIconName = v.findViewById(R.id.tv_app_name)
            this.imgIcon = v.findViewById(R.id.iv_app_icon)
            this.csItem = v.findViewById(R.id.cs_item_app_icon)
            this.checked = v.findViewById(R.id.checked)
            this.ivPremium = v.findViewById(R.id.iv_premium)
            this.itemBG = v.findViewById(R.id.item_bg)
        }
    }

}
