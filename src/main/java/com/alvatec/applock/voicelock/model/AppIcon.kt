package com.alvatec.applock.voicelock.model

import androidx.annotation.DrawableRes

/**
 * One launcher disguise of the fake icon list: label, list icon, current choice, premium flag.
 */
data class AppIcon(
    val component: String,
    @DrawableRes val foregroundResource: Int,
    var checked: Boolean = false,
    val isPremium: Boolean = false
)
