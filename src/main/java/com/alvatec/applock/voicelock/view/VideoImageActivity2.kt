package com.alvatec.applock.voicelock.view

import android.os.Bundle
import com.alvatec.applock.voicelock.R

/**
 * Media host. It opens on the picture folders, or on the video folders when started with
 * "media" = "video"; the next screens are pushed into content_frame by Util.pushToScreen.
 */
class VideoImageActivity2 : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_image2)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.content_frame, if (intent.getStringExtra("media") == "video") VideoFolderFragment() else ImageFolderFragment())
                .commit()
        }
    }
}
