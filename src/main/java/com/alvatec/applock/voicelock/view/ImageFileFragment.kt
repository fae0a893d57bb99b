/*
 * Lists device images whose MediaStore path contains the folder name passed in the arguments, and
 * lets the user open one or set it as the lock-screen theme. onViewCreated reads the name, builds
 * RecyclerViewImageFile from a MediaStore query and then wires the adapter's callbacks. That order
 * is needed because the query filters on the name and the callbacks are set on the adapter.
 * Opening an item pushes ImageLayerFragment with the image path. Setting the theme copies the file
 * into the app's "Voice Lock Screen" pictures folder and resets two theme preferences.
 */
package com.alvatec.applock.voicelock.view

import android.content.Context
import android.database.Cursor
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alvatec.applock.voicelock.R
import com.alvatec.applock.voicelock.core.BaseFragment
import com.alvatec.applock.voicelock.model.DataModelMediaFile
import com.alvatec.applock.voicelock.sharepreference.PreferenceHelper
import com.alvatec.applock.voicelock.utils.Util
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream

class ImageFileFragment : BaseFragment(){
    /**
     * Assigned in initView; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var adapterImageFile: RecyclerViewImageFile
    private var folderName:String = ""
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_image_file, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getFolderName()
        initView()
        initAction()
    }
    private fun isNetworkConnected(): Boolean {
        val cm: ConnectivityManager =
            requireActivity().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return cm.activeNetworkInfo != null && cm.activeNetworkInfo!!.isConnected
    }

    private  fun getFolderName() {
        folderName = arguments?.getString("folderName").toString()
    }
    private  fun initAction() {
        // The callback gets the adapter position. The path travels under the key "path", and the
        // cast requires the host activity to be VideoImageActivity2.
        adapterImageFile.onItemClicked = {
            val bundle = Bundle()
            bundle.putString("path",adapterImageFile.imageList[it].path)
            val imageLayer = ImageLayerFragment()
            imageLayer.arguments = bundle
            Util.pushToScreen(imageLayer, activity as VideoImageActivity2)
        }
        adapterImageFile.onSetThemeClicked = {
            try {
                val selectedImage = adapterImageFile.imageList[it]
                // getExternalFilesDir gives an app-specific directory, and the folder is created
                // on first use.
                val myFile = File(requireContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES),"Voice Lock Screen")
                if (!myFile.exists()) {
                    myFile.mkdirs()
                }
                if (myFile.isDirectory) {
                    // Every listed entry is deleted, so that after the copy the folder holds the
                    // chosen image. If listFiles fails it returns null, and the loop is skipped.
                    val listFiles = myFile.listFiles()
                    if (listFiles != null) {
                        for (i in 0 until listFiles.size) {
                            listFiles[i].delete()
                        }
                    }
                }
                // The copy keeps the image's display name.
                val myFilePath = File(myFile, selectedImage.name)
                if (!myFilePath.exists()) {
                    myFilePath.createNewFile()
                }
                // If no stream opens, the copy is skipped, but the empty file created above stays.
                // Both streams are closed also when the copy fails.
                val input: InputStream? =
                    requireContext().getContentResolver().openInputStream(Uri.fromFile(File(selectedImage.path)))
                input.use { FileOutputStream(myFilePath).use { output -> input?.copyTo(output) } }
                context?.let {
                    // These preferences are reset only when the copy above did not throw, and both
                    // values are set to -1.
                    val pref = PreferenceHelper.customPreference(it,"theme_data")
                    PreferenceHelper.setThemeCode(pref,-1)
                    PreferenceHelper.setThemePinButton(pref,-1)

                }
                Toast.makeText(requireContext(), resources.getString(R.string.successfully_set_theme), Toast.LENGTH_LONG).show()
            val filesAfterCopy = myFile.listFiles()
            Log.i("TAG", "initAction: "+filesAfterCopy?.size)
            }catch (e:Exception){
                Log.e("TAG", "initAction: ",e )
            }
        }
        requireView().findViewById<ImageView>(R.id.tvBackImageFile).setOnClickListener {
            // Back finishes the whole host activity instead of popping this fragment.
            requireActivity().finish()
        }
        requireView().findViewById<TextView>(R.id.tvNameFolder).text = folderName

    }

    private  fun initView() {
        requireView().findViewById<RecyclerView>(R.id.rvImageFile).layoutManager =LinearLayoutManager(context, RecyclerView.VERTICAL,false)
        adapterImageFile = RecyclerViewImageFile(requireContext())
        adapterImageFile.imageList = getImageList(folderName)
        requireView().findViewById<RecyclerView>(R.id.rvImageFile).adapter = adapterImageFile
    }

    private fun getImageList(folderName: String) : ArrayList<DataModelMediaFile> {
        val arrayImagesFile: ArrayList<DataModelMediaFile?> = java.util.ArrayList()
        val uriExternal: Uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        // This is a SQL LIKE on the file path. For example, "%Camera%" matches
        // /storage/emulated/0/DCIM/Camera/a.jpg, and it also matches any other path containing
        // "Camera", such as a file named Camera_1.jpg.
        val selection: String = MediaStore.Images.Media.DATA+ " like?"
        val selectionArgs = arrayOf("%$folderName%")
        var cursor: Cursor? = null
        try {
            cursor = context?.contentResolver?.query(uriExternal, null, selection, selectionArgs, null)
            // The first moveToNext moves to the first row. A null or empty cursor gives an empty
            // list.
            if (cursor != null && cursor.moveToNext()) {
                do {
                    val id = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID))
                    val  title= cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.TITLE))
                    val  name= cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME))
                    val  path= cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA))
                    // Only id, title, display name and path are read, so the other model fields
                    // stay null.
                    val mediaFileModel = DataModelMediaFile(id,title,name,null,null,path,null)
                    arrayImagesFile.add(mediaFileModel)
                } while (cursor.moveToNext())
            }
        } finally {
            // The finally block closes the cursor also when getColumnIndexOrThrow throws for a
            // missing column.
            cursor?.close()
        }
        // Only non-null models are added, so the cast to a list of non-null items holds.
        return arrayImagesFile as ArrayList<DataModelMediaFile>
    }

}
