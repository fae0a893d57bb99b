/*
 * Builds a keypad grid in which each DataModel is a number, delete or empty key. onBindViewHolder
 * shows the digit text or the backspace icon and sets the row's top margin and the shown key's
 * size from the model. It also applies the model's background, colours, text size and font. Clicks
 * report bindingAdapterPosition, read at click time, so the position stays current after the list
 * changes. The empty key gets no click listener.
 */
package com.alvatec.applock.voicelock.view

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.alvatec.applock.voicelock.R
import com.alvatec.applock.voicelock.model.DataModel
import com.alvatec.applock.voicelock.utils.Util

/**
 * PIN keypad. The look of each key is read from its DataModel at bind time, so a theme written
 * into the models after the adapter is attached still shows.
 */
class RecyclerViewPinLock(context: Context?, themeCode: Int) :
    RecyclerView.Adapter<RecyclerViewPinLock.ViewHolder>() {

    /**
     * Only assignment triggers a refresh; edits to items of the current list appear when rows are
     * next bound.
     */
    var dataModel: ArrayList<DataModel> = ArrayList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    private var onItemClicked: ((position: Int) -> Unit)? = null

    fun setOnItemClicked(listener: (position: Int) -> Unit) {
        onItemClicked = listener
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvNumber: TextView = view.findViewById(R.id.tvNumber)
        val ivBackspace: ImageView = view.findViewById(R.id.iv_backspace)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_pin_lock, parent, false)
        )
    }

    override fun getItemCount(): Int = dataModel.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = dataModel[position]
        val context = holder.itemView.context
        // Width and height go to the backspace icon for delete keys and to the text for number and
        // empty keys.
        val key: View = if (item.type == DataModel.TYPE_DELETE) holder.ivBackspace else holder.tvNumber
        holder.tvNumber.visibility = if (item.type == DataModel.TYPE_NUMBER) View.VISIBLE else View.GONE
        holder.ivBackspace.visibility = if (item.type == DataModel.TYPE_DELETE) View.VISIBLE else View.GONE
        (holder.itemView.layoutParams as ViewGroup.MarginLayoutParams).topMargin =
            Util.convertDpToPixel(item.margin.toFloat(), context).toInt()
        key.layoutParams.width = Util.convertDpToPixel(item.x.toFloat(), context).toInt()
        key.layoutParams.height = Util.convertDpToPixel(item.y.toFloat(), context).toInt()
        if (item.type == DataModel.TYPE_DELETE) {
            // A null backgroundPinButton falls back to circle_delete for the delete key.
            holder.ivBackspace.setBackgroundResource(item.backgroundPinButton ?: R.drawable.circle_delete)
            holder.ivBackspace.setColorFilter(item.colorDelete)
        } else {
            holder.tvNumber.text = item.number
            // Number keys and the empty cell share this branch, so the hidden TextView of an empty
            // cell is still styled.
            holder.tvNumber.setBackgroundResource(item.backgroundPinButton ?: R.drawable.number_key)
            holder.tvNumber.setTextColor(item.colorNumber)
            holder.tvNumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.sizeNumber.toFloat())
            // A null typeFace sets the default font instead of keeping a recycled row's font.
            holder.tvNumber.typeface = item.typeFace?.let { ResourcesCompat.getFont(context, it) }
        }
        // The blank cell has no key to press.
        holder.itemView.setOnClickListener(
            if (item.type == DataModel.TYPE_EMPTY) null
            else View.OnClickListener { onItemClicked?.invoke(holder.bindingAdapterPosition) }
        )
    }
}
