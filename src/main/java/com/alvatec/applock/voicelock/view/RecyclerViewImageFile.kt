/*
 * Lists media files with their name, path and a Glide thumbnail loaded from the file path.
 * onCreateViewHolder passes the current onItemClicked and onSetThemeClicked values into each
 * holder. Assign them before the list is shown, because reassigning them later does not reach
 * holders that already exist. Both callbacks receive the adapter position of the clicked row.
 */
package com.alvatec.applock.voicelock.view

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.alvatec.applock.voicelock.R
import com.alvatec.applock.voicelock.model.DataModelMediaFile
import java.io.File

class RecyclerViewImageFile(val context: Context) :
    RecyclerView.Adapter<RecyclerViewImageFile.ImageFileViewHolder>() {
    var onItemClicked: ((position: Int) -> Unit)? = null
    var onSetThemeClicked: ((position: Int) -> Unit)? = null
    /**
     * The setter runs only when the list is reassigned, which redraws every row; changing the
     * current list in place does not notify the adapter.
     */
    var imageList = ArrayList<DataModelMediaFile>()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    inner class ImageFileViewHolder(
        view: View,
        onItemClick: ((position: Int) -> Unit)?,
        onSetThemeClick: ((position: Int) -> Unit)?
    ) :
        RecyclerView.ViewHolder(view) {
        init {
            itemView.findViewById<CardView>(R.id.ctItemImageFile).setOnClickListener {
                // Position is read at click time, so it follows moves, but it can be
                // RecyclerView.NO_POSITION (-1) while a row is being removed.
                onItemClick?.invoke(adapterPosition)
            }
            itemView.findViewById<TextView>(R.id.set1).setOnClickListener {
                onSetThemeClick?.invoke(adapterPosition)
            }
        }

        @SuppressLint("SetTextI18n")
        fun bind(dataModelMediaFile: DataModelMediaFile) {

            itemView.findViewById<TextView>(R.id.tvFileImageName).text =
                dataModelMediaFile.name
            itemView.findViewById<TextView>(R.id.tvImagePath).text = dataModelMediaFile.path
            context?.let {
                // With a null or empty path no load is started, so a recycled row keeps whatever
                // image it showed before.
                if (dataModelMediaFile.path?.isNotEmpty() == true) {
                    Glide.with(it).load(File(dataModelMediaFile.path))
                        .into(itemView.findViewById<ImageView>(R.id.imImageFile))
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageFileViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.item_image_file, parent, false)
        return ImageFileViewHolder(view, onItemClicked, onSetThemeClicked)
    }

    override fun onBindViewHolder(holder: ImageFileViewHolder, position: Int) {
        holder.bind(imageList[position])
    }

    override fun getItemCount(): Int {
        return imageList.size
    }

}
