/*
 * When Glide delivers the Drawable, it is set directly as the wrapped view's background. Because
 * the clear callback does nothing, the view keeps the last loaded image after the request is
 * cleared.
 */
package com.alvatec.applock.voicelock.utils

import android.graphics.drawable.Drawable
import android.view.View
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

class SetOriginalScreenTarget(private val backgroundView: View) : CustomTarget<Drawable>() {
    override fun onResourceReady(
        resource: Drawable,
        transition: Transition<in Drawable>?
    ) {
        backgroundView.background = resource
    }

    override fun onLoadCleared(placeholder: Drawable?) {
    }
}
