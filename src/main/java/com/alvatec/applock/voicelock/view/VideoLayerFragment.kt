package com.alvatec.applock.voicelock.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.MediaController
import android.widget.VideoView
import com.alvatec.applock.voicelock.core.BaseFragment
import com.alvatec.applock.voicelock.R

/**
 * Plays the video at the "path" argument full screen, with the platform's playback controls.
 */
class VideoLayerFragment : BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_video_layer, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val videoView = view.findViewById<VideoView>(R.id.exoPlayerView)
        videoView.setMediaController(MediaController(requireContext()).also {
            it.setAnchorView(videoView)
        })
        videoView.setVideoPath(arguments?.getString("path"))
        videoView.start()
    }
}
