/*
 * Lists the folders that hold MediaStore images and opens ImageFileFragment for the folder the
 * user taps. getFolderList runs once in onViewCreated: it queries the DATA column, then groups the
 * file paths by the name of their parent folder. The anonymous adapter binds each folder's name,
 * count and first picture from that fixed list, which is not refreshed while the screen stays
 * open.
 */
package com.alvatec.applock.voicelock.view

import android.content.Context
import android.net.Uri
import android.os.Bundle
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
 * Folders that hold MediaStore images, with their first picture and count. A tap opens
 * ImageFileFragment on that folder.
 */
class ImageFolderFragment : BaseFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_image_folder, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The folder list is computed once here, and the adapter's item count comes from it.
        val folders = getFolderList(requireContext(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        val rvImageFolder = view.findViewById<RecyclerView>(R.id.rvImageFolder)
        rvImageFolder.layoutManager = LinearLayoutManager(context)
        rvImageFolder.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                object : RecyclerView.ViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.item_image_folder, parent, false)
                ) {}

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                // groupBy only creates groups that hold at least one path, so paths[0] below
                // always exists.
                val (name, paths) = folders[position]
                holder.itemView.findViewById<TextView>(R.id.tvFolderImageName).text = name
                holder.itemView.findViewById<TextView>(R.id.tvImageNumber).text = paths.size.toString()
                Glide.with(holder.itemView).load(File(paths[0]))
                    .into(holder.itemView.findViewById<ImageView>(R.id.imImageFolder))
                holder.itemView.findViewById<CardView>(R.id.ctItemImageFolder).setOnClickListener {
                    // This cast requires the host activity to be VideoImageActivity2; any other
                    // host throws ClassCastException. The folder name reaches ImageFileFragment as
                    // its "folderName" argument.
                    Util.pushToScreen(ImageFileFragment(), activity as VideoImageActivity2, "folderName", name)
                }
            }

            override fun getItemCount() = folders.size
        }
    }

    companion object {
        // The files of a MediaStore table grouped by the name of the folder that holds them, in
        // MediaStore order.
        fun getFolderList(context: Context, uri: Uri): List<Pair<String, List<String>>> {
            // A null cursor gives an empty list, and rows with a null path are skipped.
            val paths = ArrayList<String>()
            context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use { cursor ->
                while (cursor.moveToNext()) {
                    cursor.getString(0)?.let { paths.add(it) }
                }
            }
            // Folders are grouped by name only, not by full path. For example, /a/Pics/1.jpg and
            // /b/Pics/2.jpg both fall into ("Pics", [both paths]). A file with no parent is
            // grouped under "". Groups keep the order in which each folder was first seen.
            return paths.groupBy { File(it).parentFile?.name ?: "" }.toList()
        }
    }
}
