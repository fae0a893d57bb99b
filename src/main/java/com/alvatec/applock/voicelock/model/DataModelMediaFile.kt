package com.alvatec.applock.voicelock.model

/**
 * One picture or video from MediaStore. size is in bytes and duration in ms, both as read from
 * the cursor.
 */
data class DataModelMediaFile(
    var id: String?,
    var title: String?,
    var name: String?,
    var size: String?,
    var duration: String?,
    var path: String?,
    var date: String?
)
