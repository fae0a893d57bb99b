/*
 * Shows one folder's videos in a list and moves single files between storage places when a row's
 * lock or unlock action fires. onViewCreated picks the data source by folder name: the private
 * locked directory is read straight from disk, and any other name goes through a MediaStore query.
 * The adapter's row callbacks hand back a position in its videoList. moveVideo and the player
 * intent both index that list, so the list and the visible rows must stay in step.
 */
package com.alvatec.applock.voicelock.view

import android.content.Intent
import android.media.MediaMetadataRetriever
import android.media.MediaScannerConnection
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alvatec.applock.voicelock.R
import com.alvatec.applock.voicelock.core.BaseFragment
import com.alvatec.applock.voicelock.model.DataModelMediaFile
import java.io.File

/**
 * Lists the videos of the folder named in the "folderName" argument. Locking moves a video into
 * the app's own "Locked Video" folder, out of the gallery; unlocking moves it back to the public
 * Movies folder. The folder LOCKED_FOLDER lists the locked videos.
 */
class VideoFileFragment : BaseFragment() {
    /**
     * Set in onViewCreated before any callback can fire. Its videoList is the single list that
     * every row position refers to.
     */
    private lateinit var adapterVideoFile: RecyclerViewVideoFile
    private var folderName: String = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_video_files, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The same name goes to the adapter and the title view, and is compared with LOCKED_FOLDER
        // to pick the list source below.
        folderName = arguments?.getString("folderName").toString()
        adapterVideoFile = RecyclerViewVideoFile(context)
        adapterVideoFile.folderName = folderName
        // `it` is the tapped row's position in videoList. The authority built from the package
        // name must match the provider declared in the manifest, or getUriForFile throws
        // IllegalArgumentException.
        adapterVideoFile.onItemClicked = {
            // Played by the system player, which reads the file through the app's FileProvider.
            val uri = FileProvider.getUriForFile(requireContext(), "${requireContext().packageName}.provider", File(adapterVideoFile.videoList[it].path!!))
            startActivity(Intent(Intent.ACTION_VIEW).setDataAndType(uri, "video/*").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))
        }
        // Locking targets the app-specific Movies directory plus LOCKED_FOLDER, the same path
        // getLockedVideoList reads.
        adapterVideoFile.onLockClicked = {
            moveVideo(it, lockedFolder(), R.string.lock_video_success)
        }
        // Unlocking always returns the file to the shared Movies directory, not to the folder it
        // came from.
        adapterVideoFile.onUnlockClicked = {
            moveVideo(
                it,
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES),
                R.string.unlock_video_success
            )
        }
        // Built once here. Later changes reach the screen only through the removals in moveVideo.
        adapterVideoFile.videoList =
            if (folderName == LOCKED_FOLDER) getLockedVideoList() else getVideoList(folderName)
        view.findViewById<RecyclerView>(R.id.rvVideoFile).layoutManager =
            LinearLayoutManager(context)
        view.findViewById<RecyclerView>(R.id.rvVideoFile).adapter = adapterVideoFile
        view.findViewById<TextView>(R.id.tvNameVideo1).text = folderName
        // finish closes the whole hosting activity, not just this fragment.
        view.findViewById<ImageView>(R.id.tvBackImage1).setOnClickListener {
            requireActivity().finish()
        }
    }

    /**
     * Shared by locking and by the locked list, so both use the same directory.
     */
    private fun lockedFolder() =
        File(requireContext().getExternalFilesDir(Environment.DIRECTORY_MOVIES), LOCKED_FOLDER)

    /**
     * Renames the file into [folder]; on success the row leaves the list and the media index
     * learns of both paths.
     */
    private fun moveVideo(position: Int, folder: File, message: Int) {
        // position indexes videoList. A row without a path ends the call with nothing changed.
        val file = File(adapterVideoFile.videoList[position].path ?: return)
        // Creates the target directory on first use. Its result is ignored: an existing directory
        // makes it return false, and the rename still runs.
        folder.mkdirs()
        // Keeps the file name, e.g. .../DCIM/Camera/clip.mp4 becomes clip.mp4 inside the Locked
        // Video directory under the app's external Movies files directory.
        val target = File(folder, file.name)
        // On a false result nothing else runs: the row stays and no message is shown.
        if (file.renameTo(target)) {
            MediaScannerConnection.scanFile(
                requireContext(), arrayOf(file.path, target.path), null, null
            )
            // Removing from the list and then notifying the same position keeps the adapter's
            // positions matching the data for later clicks.
            adapterVideoFile.videoList.removeAt(position)
            adapterVideoFile.notifyItemRemoved(position)
            Toast.makeText(requireContext(), getString(message), Toast.LENGTH_SHORT).show()
        }
    }

    private fun getLockedVideoList(): ArrayList<DataModelMediaFile> {
        val list = ArrayList<DataModelMediaFile>()
        // listFiles returns null when the directory does not exist yet, e.g. before the first
        // lock, which leaves the list empty.
        lockedFolder().listFiles()?.forEach { file ->
            val duration = MediaMetadataRetriever().let {
                try {
                    it.setDataSource(file.path)
                    it.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                } catch (e: Exception) {
                    null
                } finally {
                    it.release()
                }
            }
            // The arguments follow the order getVideoList fills from MediaStore columns: no id,
            // name without extension as title, file name, byte length as text, duration, full
            // path, and a last null.
            list.add(
                DataModelMediaFile(
                    null, file.nameWithoutExtension, file.name, file.length().toString(),
                    duration, file.path, null
                )
            )
        }
        return list
    }

    /**
     * MediaStore videos whose path contains the folder name, as ImageFileFragment does for images.
     */
    private fun getVideoList(folderName: String): ArrayList<DataModelMediaFile> {
        val list = ArrayList<DataModelMediaFile>()
        // The LIKE pattern matches the name anywhere in DATA, so "Camera" picks
        // .../DCIM/Camera/a.mp4 and also any path containing "CameraBackup". A null context or
        // cursor gives an empty list.
        context?.contentResolver?.query(
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
            MediaStore.Video.Media.DATA + " like?", arrayOf("%$folderName%"), null
        )?.use { cursor ->
            while (cursor.moveToNext()) {
                // The null projection returns every column. getColumnIndexOrThrow throws
                // IllegalArgumentException if a column name is absent.
                fun column(name: String) = cursor.getString(cursor.getColumnIndexOrThrow(name))
                list.add(
                    DataModelMediaFile(
                        column(MediaStore.Video.Media._ID),
                        column(MediaStore.Video.Media.TITLE),
                        column(MediaStore.Video.Media.DISPLAY_NAME),
                        column(MediaStore.Video.Media.SIZE),
                        column(MediaStore.Video.Media.DURATION),
                        column(MediaStore.Video.Media.DATA),
                        null
                    )
                )
            }
        }
        return list
    }

    companion object {
        /**
         * Used both as a directory name on disk and as the marker value of the "folderName"
         * argument that VideoFolderFragment sends.
         */
        const val LOCKED_FOLDER = "Locked Video"
    }
}
