package com.alvatec.applock.voicelock.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.io.Serializable

/**
 * One lock-screen theme of table tb_theme (schema in database/ThemeDatabase_Impl.java). Drawable,
 * font and colour fields hold resource ids; sizeText1/sizeText2 are sp. isNative marks the ad
 * row of the list, adsReward a theme locked until a rewarded ad is watched.
 */
@Entity(tableName = "tb_theme")
data class DataModelTheme(
    @PrimaryKey var id: Int?,
    var isNative: Boolean,
    var colorTheme: Int? = null,
    var colorPinButton: Int? = null,
    var bg: Int? = null,
    var imVoice: Int? = null,
    var colorVoice: Int? = null,
    var bgFunction: Int? = null,
    var fontText: Int? = null,
    var colorText: Int? = null,
    var sizeText1: Int? = null,
    var sizeText2: Int? = null,
    var adsReward: Boolean = false,
    var fontTextForget: Int? = null,
    var colorTextForget: Int? = null,
    var colorBack: Int? = null,
    var largeImage: Int? = null,
    var smallImage: Int? = null,
    var iconPin: Int? = null,
    var iconPattern: Int? = null,
    var colorInputPin: Int? = null,
    var colorPath: Int? = null,
    var colorDelete: Int? = null
) : Serializable
