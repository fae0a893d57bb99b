/*
 * Styles a PIN lock screen from a theme looked up by its code. setThemePinLock fetches the theme
 * through Util.getThemeToScreen and picks an icon size. It then writes the theme's resources onto
 * the views passed in and onto each DataModel in the key list. Codes 9 to 13 and all other codes
 * take separate branches, with different margins, positions and delete-key drawables. The text
 * styling after those branches is shared. The DataModel entries are changed in place rather than
 * replaced.
 */
package com.alvatec.applock.voicelock.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.TypedValue
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.alvatec.applock.voicelock.R
import com.alvatec.applock.voicelock.model.DataModel
import com.alvatec.applock.voicelock.view.custom.CustomActionBar

object ThemeExt {
    fun setThemePinLock(
        context: Context,
        themeCode: Int,
        listDataModel: ArrayList<DataModel>,
        tvDescription : TextView,
        background : ConstraintLayout,
        icon : ImageView ? = null,
        imVSmall : ImageView,
        actionbar : CustomActionBar ? = null,
        btnForward: TextView? = null
    ){
        val theme = Util.getThemeToScreen(themeCode)
        // Icon size is width to height in pixels. For example, code 11 gives 170dp by 145dp, code
        // 9 gives 129dp square, and code 3 gives 155dp by 120dp. Each value is converted with
        // Util.convertDpToPixel and truncated by toInt.
        val sizeIcon : Pair<Int, Int> = if (themeCode != -1){
            when(themeCode){
                9, 10 -> {
                    (Util.convertDpToPixel(129f, context).toInt() to (Util.convertDpToPixel(129f, context).toInt()))
                }

                11, 12, 13 ->{
                    (Util.convertDpToPixel(170f, context).toInt() to (Util.convertDpToPixel(145f, context).toInt()))
                }
                else ->{
                    (Util.convertDpToPixel(155f, context).toInt() to (Util.convertDpToPixel(120f, context).toInt()))
                }
            }
        }else{
            (Util.convertDpToPixel(149f, context).toInt() to (Util.convertDpToPixel(149f, context).toInt()))
        }
        // Code -1 skips every step below, so no view or list entry is changed for it.
        if (themeCode != -1){

            when(themeCode){
                9, 10, 11, 12, 13 ->{
                    // Codes 9 and 10 draw the fixed lock icon instead of the theme's own small
                    // image, but still only when the theme defines a small image.
                    if(themeCode == 9 || themeCode == 10){
                        theme.smallImage?.let {
                            imVSmall.setBackgroundResource(R.drawable.ic_new_icon_lock)
                        }
                    }else{
                        theme.smallImage?.let {
                            imVSmall.setBackgroundResource(it)
                        }
                    }

                    icon?.let {
                        // largeImage is force-unwrapped, so a theme without it throws whenever an
                        // icon view is passed. The bitmap is decoded at full size, then scaled to
                        // sizeIcon without filtering.
                        it.setImageBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.resources, theme.largeImage!!), sizeIcon.first, sizeIcon.second, false))
                    }
                    // Entries 0 to 10 are treated as number keys and get the theme's key drawable,
                    // font, white text and size 25. Later entries only take the delete colour, and
                    // only when the theme has one.
                    listDataModel.forEachIndexed { index, dataModel ->
                        dataModel.margin = 3
                        if (index <= 10){
                            dataModel.backgroundPinButton = theme.iconPin
                            dataModel.typeFace = theme.fontText
                            dataModel.colorNumber = ContextCompat.getColor(
                                context,
                                R.color.white
                            )
                            dataModel.sizeNumber = 25
                        } else{
                            theme.colorDelete?.let {
                                dataModel.colorDelete = ContextCompat.getColor(context,it)
                            }

                        }
                        dataModel.x = 110
                        dataModel.y = 56
                    }
                    // Index 11 is written directly, so the list must hold at least twelve entries
                    // or this throws IndexOutOfBoundsException. The loop above never sets this
                    // entry's key drawable, so this is its only one.
                    listDataModel[11].backgroundPinButton = R.drawable.round_delete_57
                }
                else -> {
                    icon?.let {
                        it.setImageBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.resources, theme.largeImage!!), sizeIcon.first, sizeIcon.second, false))
                    }
                    theme.smallImage?.let {
                        imVSmall.setBackgroundResource(it)
                    }
                    val iconPattern = theme.iconPattern.let { if (it != null) BitmapFactory.decodeResource(context.resources, it) else null }
                    var bitmap: Bitmap? = null
                    iconPattern?.let {
                        bitmap = Bitmap.createScaledBitmap(it, Util.convertDpToPixel(56f, context).toInt(), Util.convertDpToPixel(56f, context).toInt(), true)
                    }
                    listDataModel.forEachIndexed { index, dataModel ->
                        dataModel.margin = if(icon == null) 25 else 15
                        if (index <= 10){
                            dataModel.backgroundPinButton = theme.iconPin
                            dataModel.typeFace = theme.fontText
                            dataModel.colorNumber = ContextCompat.getColor(context,  R.color.white)
                            dataModel.sizeNumber = 25
                        } else{
                            theme.colorDelete?.let {
                                dataModel.colorDelete = ContextCompat.getColor(context, it)
                            }

                        }
                        dataModel.x = 53
                        dataModel.y = 60
                    }
                    listDataModel[11].backgroundPinButton = R.drawable.round_delete_56
                }
            }
            theme.bg?.let {
                background.setBackgroundResource(it)
            }
            theme.colorText?.let {
                tvDescription.setTextColor(ContextCompat.getColor(context, it))
            }
            theme.fontText?.let {
                tvDescription.typeface = ResourcesCompat.getFont(context, it)
                // btnForward is optional, so its font, text size and colour change only when it is
                // passed.
                btnForward?.typeface = ResourcesCompat.getFont(context, it)
            }
            theme.sizeText1?.let { tvDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, it.toFloat()) }
            theme.sizeText2?.let { btnForward?.setTextSize(TypedValue.COMPLEX_UNIT_SP, it.toFloat()) }

            theme.colorTextForget?.let {
                btnForward?.setTextColor(ContextCompat.getColor(context, it))
            }

            // Without a theme text colour, both action bar values fall back to the white colour
            // resource. A resource id is stored here, not a resolved colour.
            actionbar?.colorTitle = theme.colorText ?: R.color.white
            actionbar?.colorTintButton = theme.colorText ?: R.color.white
        }
    }

}
