/*
 * Holds one tutorial tab's id, image value and text content.
 */
package com.alvatec.applock.voicelock.model

data class TabTutorialModel(

    var idTab: Int,

    var imgSrc: Int,

    var content: String
)
