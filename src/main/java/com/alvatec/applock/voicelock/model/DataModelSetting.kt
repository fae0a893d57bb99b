package com.alvatec.applock.voicelock.model

/**
 * One row of the language or settings list: icon (drawable), text and, for languages, the code.
 */
data class DataModelSetting(
    var imageSetting: Int?,
    var text: String?,
    var code: String? = null
)
