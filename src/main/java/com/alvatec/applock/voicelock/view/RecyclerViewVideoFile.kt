/*
 * Shows a list of video files as cards, each with a name, a readable size, a duration and a
 * thumbnail loaded by Glide. The adapter passes its three callbacks into each view holder when the
 * holder is created. Taps on the card, set3 and set4 then report the item's adapter position.
 * Assigning videoList redraws every row, and folderName is checked on each bind to choose which
 * action is shown.
 */
package com.alvatec.applock.voicelock.view

import android.content.Context
import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.alvatec.applock.voicelock.R
import com.alvatec.applock.voicelock.model.DataModelMediaFile
import com.alvatec.applock.voicelock.utils.Util

import java.io.File

@Suppress("DEPRECATION")
class RecyclerViewVideoFile(val context: Context?):
    RecyclerView.Adapter<RecyclerViewVideoFile.VideoFileViewHolder>() {

    /**
     * Holders keep the callback they were given when created, so set these before the list is
     * first shown. Holders that already exist do not see a later reassignment.
     */
    var onItemClicked: ((Int) -> Unit)? = null
    var onLockClicked: ((Int) -> Unit)? = null
    var onUnlockClicked: ((Int) -> Unit)? = null  // Click listener for set4

    /**
     * This is read only inside bind, so changing it takes effect on the next bind and does not
     * trigger one.
     */
    var folderName: String = ""

    var videoList: ArrayList<DataModelMediaFile> = arrayListOf()
        set(value) {
            field = value
            // Every row is rebound, with no per-item diffing.
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoFileViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_video_file, parent, false)
        return VideoFileViewHolder(view, onItemClicked, onLockClicked, onUnlockClicked)
    }

    override fun onBindViewHolder(holder: VideoFileViewHolder, position: Int) {
        val data = videoList[position]
        holder.bind(data)
    }

    override fun getItemCount(): Int = videoList.size

    inner class VideoFileViewHolder(
        itemView: View,
        onItemClicked: ((Int) -> Unit)?,
        onLockClicked: ((Int) -> Unit)?,
        onUnlockClicked: ((Int) -> Unit)?,  // Click listener for set4
    ): RecyclerView.ViewHolder(itemView) {

        init {
            itemView.findViewById<CardView>(R.id.rvContent).setOnClickListener {
                onItemClicked?.invoke(adapterPosition)
            }
            itemView.findViewById<TextView>(R.id.set3).setOnClickListener {
                onLockClicked?.invoke(adapterPosition)
            }
            itemView.findViewById<TextView>(R.id.set4).setOnClickListener {
                onUnlockClicked?.invoke(adapterPosition)
            }
        }

        fun bind(dataModelMediaFile: DataModelMediaFile) {
            itemView.findViewById<TextView>(R.id.tvVideoName).text = dataModelMediaFile.name
            // A null size is shown as zero bytes.
            itemView.findViewById<TextView>(R.id.tvVideoSize).text =
                Formatter.formatFileSize(context, dataModelMediaFile.size?.toLong() ?: 0)
            // Going through Double accepts decimal values and truncates them, so 1234.9 becomes
            // 1234. A null duration becomes 0.
            itemView.findViewById<TextView>(R.id.videoDuration).text =
                Util.timeConversion(dataModelMediaFile.duration?.toDouble()?.toLong() ?: 0)

            // With a null context, no thumbnail is loaded. A null path gives Glide a null model.
            context?.let {
                Glide.with(it)
                    .load(dataModelMediaFile.path?.let { path -> File(path) })
                    .centerCrop()
                    .dontAnimate()
                    .into(itemView.findViewById(R.id.imThumbnail))
            }

            // Only this folder name changes visibility. For any other name, the visibility of set3
            // and set4 is not touched here.
            if (folderName == "Locked Video") {
                itemView.findViewById<TextView>(R.id.set3).visibility = View.INVISIBLE
                itemView.findViewById<TextView>(R.id.set4).visibility = View.VISIBLE
            }
        }
    }
}
