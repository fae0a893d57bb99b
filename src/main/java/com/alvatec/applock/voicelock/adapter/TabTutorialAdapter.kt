/*
 * Shows tutorial pages, each with an image and a title. bind gives the image a fixed height that
 * depends on the page's idTab: it picks a height in dp and converts it to pixels for the current
 * screen density.
 */
package com.alvatec.applock.voicelock.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alvatec.applock.voicelock.R
import com.alvatec.applock.voicelock.model.TabTutorialModel

class TabTutorialAdapter(private val data: ArrayList<TabTutorialModel>) : RecyclerView.Adapter<TabTutorialAdapter.ViewHolder>() {

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val imageView: ImageView = view.findViewById(R.id.imageView)
        private val tvTitle: TextView = view.findViewById(R.id.tvTitle)

        fun bind(data: TabTutorialModel) {
            imageView.setImageResource(data.imgSrc)
            tvTitle.text = data.content
            // For example, idTab 2 gives 375dp. Ids 1 and 4 share 228dp, and any id outside 1–8
            // falls back to 120dp.
            val heightDp = when (data.idTab) {
                2 -> 375
                3 -> 315
                5 -> 250
                6 -> 311
                7 -> 490
                8 -> 483
                1, 4 -> 228
                else -> 120
            }
            // toInt truncates the result. For example, 315dp at density 2.625 gives 826.875, which
            // becomes 826 px.
            val heightPx = (heightDp * itemView.resources.displayMetrics.density).toInt()
            // Assigning the params back calls setLayoutParams, which requests a new layout;
            // changing the height in place alone would not.
            imageView.layoutParams = imageView.layoutParams.also {
                it.height = heightPx
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_page_tutorial, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = data[position]
        holder.bind(item)
    }

    override fun getItemCount() = data.size
}
