/*
 * Receives a Glide-loaded Drawable and assigns it as the background of the view passed in.
 * onLoadCleared is left empty, so the background stays unchanged when the load is cleared.
 */
package com.alvatec.applock.voicelock.utils

import android.graphics.drawable.Drawable
import android.view.View
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

class SetOriginalThemeUnlockScreenTarget(private val backgroundView: View) : CustomTarget<Drawable>() {
    override fun onResourceReady(
        resource: Drawable,
        transition: Transition<in Drawable>?
    ) {
        backgroundView.background = resource
    }

    override fun onLoadCleared(placeholder: Drawable?) {
    }
}
