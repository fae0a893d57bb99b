/*
 * Builds a fixed list of folder rows once per view. The locked directory comes first, read from
 * the same path VideoFileFragment locks into. It is followed by the name-to-paths pairs that
 * ImageFolderFragment.getFolderList returns for the video collection. An inline adapter binds each
 * row's name, count and a Glide thumbnail of its first path, and a tap pushes VideoFileFragment
 * with that row's name.
 */
package com.alvatec.applock.voicelock.view

import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alvatec.applock.voicelock.R
import com.alvatec.applock.voicelock.core.BaseFragment
import com.alvatec.applock.voicelock.utils.Util
import com.bumptech.glide.Glide
import java.io.File

/**
 * The "Locked Video" folder, then the folders that hold MediaStore videos, with their first video
 * and count. A tap opens VideoFileFragment on that folder.
 */
class VideoFolderFragment : BaseFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_video_folder, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing directory gives null from listFiles, mapped to an empty list, so the locked
        // row then shows 0.
        val locked = File(
            requireContext().getExternalFilesDir(Environment.DIRECTORY_MOVIES),
            VideoFileFragment.LOCKED_FOLDER
        ).listFiles()?.map { it.path } ?: emptyList()
        // Pairs of folder name and file paths. The locked entry always sits at position 0.
        val folders = listOf(VideoFileFragment.LOCKED_FOLDER to locked) +
            ImageFolderFragment.getFolderList(requireContext(), MediaStore.Video.Media.EXTERNAL_CONTENT_URI)
        val rvVideoFolder = view.findViewById<RecyclerView>(R.id.rvVideoFolder)
        rvVideoFolder.layoutManager = LinearLayoutManager(context)
        rvVideoFolder.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                object : RecyclerView.ViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.item_video_folder, parent, false)
                ) {}

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val (name, paths) = folders[position]
                holder.itemView.findViewById<TextView>(R.id.tvFolderName).text = name
                holder.itemView.findViewById<TextView>(R.id.tvVideoNumber).text = paths.size.toString()
                // An empty folder loads no thumbnail.
                paths.firstOrNull()?.let {
                    Glide.with(holder.itemView).load(File(it))
                        .into(holder.itemView.findViewById<ImageView>(R.id.imVideoFolder))
                }
                holder.itemView.findViewById<CardView>(R.id.ctItemVideoFolder).setOnClickListener {
                    // The cast requires this fragment to be hosted by VideoImageActivity2. The
                    // name LOCKED_FOLDER makes the next screen read the locked directory instead
                    // of MediaStore.
                    Util.pushToScreen(VideoFileFragment(), activity as VideoImageActivity2, "folderName", name)
                }
            }

            override fun getItemCount() = folders.size
        }
    }
}
