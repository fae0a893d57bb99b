/*
 * A Glide target that installs the loaded Drawable as the given view's background when the request
 * finishes. onLoadCleared is empty, so clearing the load leaves that background in place.
 */
package com.alvatec.applock.voicelock.utils

import android.graphics.drawable.Drawable
import android.view.View
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

class SetOriginalPatternScreenTarget(private val backgroundView: View) : CustomTarget<Drawable>() {
    override fun onResourceReady(
        resource: Drawable,
        transition: Transition<in Drawable>?
    ) {
        backgroundView.background = resource
    }

    override fun onLoadCleared(placeholder: Drawable?) {
    }
}
