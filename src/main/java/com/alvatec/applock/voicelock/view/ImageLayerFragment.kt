/*
 * Inflates the full-screen image layout and, once the view exists, loads the file named by the
 * "path" argument into imImageLayer through Glide, bound to this fragment's lifecycle.
 */
package com.alvatec.applock.voicelock.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.alvatec.applock.voicelock.R
import com.alvatec.applock.voicelock.core.BaseFragment
import com.bumptech.glide.Glide
import java.io.File

/**
 * Shows the picture at the "path" argument full screen.
 */
class ImageLayerFragment : BaseFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_image_layer, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no arguments or no "path" string, nothing is loaded and the ImageView keeps its
        // layout content.
        arguments?.getString("path")?.let {
            Glide.with(this).load(File(it)).into(view.findViewById<ImageView>(R.id.imImageLayer))
        }
    }
}
