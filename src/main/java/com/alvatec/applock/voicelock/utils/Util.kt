/*
 * Shared helpers for the lock screens: fragment navigation, the keypad model, time formatting,
 * dp-to-pixel conversion, the language context, setting rows built from resource arrays, and the
 * theme table. getListTheme rebuilds the theme table from parallel lists on every call, and a
 * theme code is simply the index into those lists. getThemeToScreen and setThemePatternView both
 * depend on that mapping, and for codes 9..13 setThemePatternView uses the same box sizes as
 * convertLayoutParam. The pattern screen is painted either by setThemePatternView for codes 0..13
 * or by setOriginalPatternScreen for the default look.
 */
package com.alvatec.applock.voicelock.utils

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.content.res.TypedArray
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Environment
import android.util.TypedValue
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.alvatec.applock.voicelock.R
import com.alvatec.applock.voicelock.model.DataModel
import com.alvatec.applock.voicelock.model.DataModelSetting
import com.alvatec.applock.voicelock.model.DataModelTheme
import com.alvatec.applock.voicelock.sharepreference.PreferenceHelper
import com.alvatec.applock.voicelock.view.PatternView
import com.bumptech.glide.Glide
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object Util {

    /** Set once the permission screen has been passed. */
    var GRANT_PERMISSION = false

    /**
     * Shows fragment over the host's content_frame; Back (popBackStack) returns to the screen
     * before. With key and value the fragment gets them as its only argument.
     */
    fun pushToScreen(fragment: Fragment, activity: AppCompatActivity, key: String? = null, value: String? = null) {
        // Arguments are replaced only when a key is given. A null value is stored as null under
        // that key.
        if (key != null) fragment.arguments = bundleOf(key to value)
        // replace removes whatever fragment sits in content_frame, and addToBackStack(null) lets
        // popBackStack undo exactly this replace. commit() is asynchronous and throws if called
        // after the activity has saved its state.
        activity.supportFragmentManager.beginTransaction()
            .replace(R.id.content_frame, fragment)
            .addToBackStack(null)
            .commit()
    }

    /**
     * dropLast(1) on "" returns "" instead of throwing, so trimming an empty string is allowed.
     */
    fun removeLastChar(s: String): String = s.dropLast(1)

    /** The 12 keypad keys, new on every read: "1".."9", a blank key, "0", delete. */
    val listNumber: ArrayList<DataModel>
        get() = ArrayList((1..9).map { DataModel("$it") } + listOf(
            DataModel("", DataModel.TYPE_EMPTY), DataModel("0"), DataModel("", DataModel.TYPE_DELETE)
        ))

    /** The current-time PIN: the time now as HHmm, e.g. "0930" at 9:30. */
    val passCurrentTime: String
        get() = SimpleDateFormat("HHmm", Locale.US).format(Date())

    /**
     * The null listener means tapping OK only dismisses the dialog.
     */
    fun showAlertDialog(context: Context, messageRes: Int) {
        AlertDialog.Builder(context).setMessage(messageRes)
            .setPositiveButton(R.string.ok, null).show()
    }

    /** Milliseconds as "mm:ss", or "h:mm:ss" from one hour on. */
    fun timeConversion(ms: Long): String {
        // Example: 3_725_000 ms gives hours 1, minutes 62 % 60 = 2 and seconds 3725 % 60 = 5, so
        // the result is "1:02:05". 65_000 ms has hours 0 and gives "01:05". Locale.US keeps the
        // digits ASCII.
        val hours = ms / 3_600_000
        val minutes = ms / 60_000 % 60
        val seconds = ms / 1000 % 60
        return if (hours > 0) String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
        else String.format(Locale.US, "%02d:%02d", minutes, seconds)
    }

    /**
     * With a null context the system display density is used. For example, 129 dp at density 2.75
     * gives 354.75 px.
     */
    fun convertDpToPixel(dp: Float, context: Context?): Float =
        dp * (context?.resources ?: Resources.getSystem()).displayMetrics.density

    /**
     * The view must already have layoutParams. The pixel values are truncated by toInt, so 354.75
     * px becomes 354.
     */
    fun layoutParam(width: Float, height: Float, context: Context, view: View) {
        view.layoutParams.width = convertDpToPixel(width, context).toInt()
        view.layoutParams.height = convertDpToPixel(height, context).toInt()
        view.requestLayout()
    }

    /** Voice box size of the new themes: 9, 10 → 129×129 dp; 11..13 → 170×145 dp. */
    fun convertLayoutParam(themeCode: Int?, imageView: ImageView) {
        // Any other code, null included, leaves the view's current size untouched; nothing is
        // reset to a default.
        when (themeCode) {
            9, 10 -> layoutParam(129f, 129f, imageView.context, imageView)
            11, 12, 13 -> layoutParam(170f, 145f, imageView.context, imageView)
        }
    }

    @Suppress("DEPRECATION")
    fun lightStatusBar(window: Window, light: Boolean) {
        // This reads the flags, changes them and writes them back, so only the light-status-bar
        // bit changes and every other system UI flag is kept.
        val flags = window.decorView.systemUiVisibility
        window.decorView.systemUiVisibility = if (light) flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        else flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
    }

    /** A context whose resources use the language saved in "data_language_app", if any. */
    fun setUpLanguage(context: Context): Context {
        // A missing code returns the caller's context unchanged.
        val code = PreferenceHelper.getCodeLanguage(PreferenceHelper.customPreference(context, "data_language_app"))
            ?: return context
        // The configuration is copied so the original context's configuration is left untouched.
        // createConfigurationContext then returns a new context whose resources resolve in the
        // saved locale, for example "fr".
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(Locale(code))
        return context.createConfigurationContext(configuration)
    }

    /**
     * Rows are matched by position, so names, codes and flags must be in the same order, and codes
     * needs at least as many entries as names. flags is recycled here, so the caller must pass a
     * fresh TypedArray on each call and must not use it afterwards.
     */
    fun getListItemLanguage(context: Context, flags: TypedArray): ArrayList<DataModelSetting> {
        val names = context.resources.getStringArray(R.array.list_string_language_fragment)
        val codes = context.resources.getStringArray(R.array.list_code_language)
        val list = ArrayList(names.indices.map { DataModelSetting(flags.getResourceId(it, 0), names[it], codes[it]) })
        flags.recycle()
        return list
    }

    /**
     * This and getListItemSettingWithoutRate differ only in which pair of text and icon arrays
     * they read.
     */
    fun getListItemSetting(context: Context) =
        settingList(context, R.array.list_string_setting_fragment, R.array.list_icon_setting_fragment)

    fun getListItemSettingWithoutRate(context: Context) =
        settingList(context, R.array.list_string_setting_fragment2, R.array.list_icon_setting_fragment2)

    /**
     * An icon entry that is not a resource reference gives id 0. The icons TypedArray is opened
     * and recycled within this call.
     */
    private fun settingList(context: Context, textsRes: Int, iconsRes: Int): ArrayList<DataModelSetting> {
        val texts = context.resources.getStringArray(textsRes)
        val icons = context.resources.obtainTypedArray(iconsRes)
        val list = ArrayList(texts.indices.map { DataModelSetting(icons.getResourceId(it, 0), texts[it]) })
        icons.recycle()
        return list
    }

    /**
     * The 14 themes of the list; the index is the theme code. Codes 9..13 are the "new" group.
     */
    fun getListTheme(): List<DataModelTheme> {
        // Every list below is indexed by theme code, so each one must have exactly 14 entries in
        // the same order. A shorter list makes the map below throw IndexOutOfBoundsException.
        val thumbnails = listOf(
            R.drawable.theme_1, R.drawable.theme_2, R.drawable.theme_3, R.drawable.theme_4, R.drawable.theme_5,
            R.drawable.theme_6, R.drawable.theme_7, R.drawable.theme_8, R.drawable.theme_9, R.drawable.theme10,
            R.drawable.theme10_new, R.drawable.theme11, R.drawable.theme13, R.drawable.theme14
        )
        val backgrounds = listOf(
            R.drawable.bg11, R.drawable.bg2, R.drawable.bg3, R.drawable.bg4, R.drawable.bg5, R.drawable.bg6,
            R.drawable.bg7, R.drawable.bg8, R.drawable.bg9, R.drawable.bg_theme_new9, R.drawable.bg_theme_new10,
            R.drawable.img_bg_theme_10, R.drawable.bg_theme_new13, R.drawable.bg_theme_new14
        )
        val voices = listOf(
            R.drawable.background_voice1, R.drawable.bg_voice1, R.drawable.bg_voice3, R.drawable.bg_voice4,
            R.drawable.bg_voice5, R.drawable.bg_voice6, R.drawable.bg_vocie7, R.drawable.bg_voice8,
            R.drawable.bg_voice9, R.drawable.ic_voice_theme_10, R.drawable.ic_voice_lock_hpny,
            R.drawable.icon_voice_win, R.drawable.icon_voice_wina, R.drawable.icon_voice_win
        )
        val largeImages = listOf(
            R.drawable.large1, R.drawable.large2, R.drawable.large3, R.drawable.large4, R.drawable.large5,
            R.drawable.large6, R.drawable.large6, R.drawable.large6, R.drawable.large9, R.drawable.large10,
            R.drawable.large10, R.drawable.large10, R.drawable.large13, R.drawable.large14
        )
        val smallImages = listOf(
            R.drawable.ic_small1, R.drawable.ic_small2, R.drawable.small2, R.drawable.small4, R.drawable.ic_small1,
            R.drawable.ic_small2, R.drawable.small2, R.drawable.small4, R.drawable.ic_small1,
            R.drawable.ic_new_icon_lock, R.drawable.ic_new_icon_lock, R.drawable.small4, R.drawable.small4,
            R.drawable.small4
        )
        val pinIcons = listOf(
            R.drawable.icon_pin1, R.drawable.icon_pin2, R.drawable.icon_pin3, R.drawable.icon_pin4,
            R.drawable.icon_pin5, R.drawable.icon_pin6, R.drawable.icon_pin7, R.drawable.icon_pin8,
            R.drawable.icon_pin9, R.drawable.icon_pin10, R.drawable.icon_pin10, R.drawable.icon_pin13,
            R.drawable.icon_pin13, R.drawable.icon_pin13
        )
        // A null entry (codes 7, 11, 12 and 13) means no dot icon, so setThemePatternView keeps
        // the PatternView's current dot bitmap.
        val patternIcons = listOf(
            R.drawable.icon_pattern1, R.drawable.icon_pattern2, R.drawable.icon_pattern3, R.drawable.icon_pattern4,
            R.drawable.icon_pattern5, R.drawable.icon_pattern6, R.drawable.icon_pattern7, null,
            R.drawable.icon_pattern9, R.drawable.icon_pattern10, R.drawable.icon_pattern10, null, null, null
        )
        val fonts = listOf(
            R.font.jost, R.font.digital_7, R.font.font1, R.font.deep_jungle, R.font.hallo_witchz, R.font.jost,
            R.font.merry_sugar_snow, R.font.jost_black, R.font.jost, R.font.sf_bold, R.font.sf_bold,
            R.font.sf_bold, R.font.sf_bold, R.font.sf_bold
        )
        // The same path colours PatternLockAppFragment restores after a wrong pattern.
        val paths = listOf(
            R.color.color_EB5005, R.color.color_EB5005, R.color.color_00FFB4, R.color.color_E9D754,
            R.color.color_FD6D04, R.color.color_137045, R.color.color_815D8A, R.color.color_00BDFF,
            R.color.color_A4D498, R.color.color_EAB734, R.color.color_EAB734, R.color.color_EAB734,
            R.color.color_EAB734, R.color.color_EAB734
        )
        val functions = listOf(
            R.color.azure, R.color.bright_pink, R.color.chartreuse, R.color.cyan, R.color.orange,
            R.color.spring_green, R.color.violet, R.color.magenta, R.color.green, R.color.color_502A5E,
            R.color.color_1C2A66, R.color.color_DB7D1D, R.color.color_2D78F4, R.color.color_DF5A27
        )
        // Example: code 10 gives id 11, falls in the new group, and so gets colour FFF3CE text
        // with adsReward true. Only code 7 gets the forget-text font and colour; every other code
        // leaves both null.
        return (0..13).map { code ->
            val newGroup = code >= 9
            DataModelTheme(
                id = code + 1, isNative = false, colorTheme = thumbnails[code], bg = backgrounds[code],
                imVoice = voices[code], colorVoice = R.color.white, bgFunction = functions[code],
                fontText = fonts[code], colorText = if (newGroup) R.color.color_FFF3CE else R.color.white,
                sizeText1 = 20, sizeText2 = 16, adsReward = newGroup,
                fontTextForget = if (code == 7) R.font.sf_bold else null,
                colorTextForget = if (code == 7) R.color.yellow else null,
                largeImage = largeImages[code], smallImage = smallImages[code], iconPin = pinIcons[code],
                iconPattern = patternIcons[code], colorPath = paths[code], colorDelete = R.color.white
            )
        }
    }

    /** The theme of a code 0..13; any other code (-1: default look) gets a theme without art. */
    fun getThemeToScreen(themeCode: Int): DataModelTheme =
        getListTheme().getOrNull(themeCode) ?: DataModelTheme(null, false)

    /** Paints the pattern unlock screen with theme (codes 0..13), sized as ThemeExt does for PIN screens. */
    fun setThemePatternView(
        layoutBg: ConstraintLayout, tvDescription: TextView, imBack: ImageView, imBackgroundPattern: ImageView,
        imVPattern: ImageView, theme: DataModelTheme, context: Context, patternView: PatternView,
        actionBar: View?, themeCode: Int
    ) {
        // This is the dp box for the large image. For example, code 12 gives 170×145 dp, and codes
        // 0..8 or any other code give 155×120 dp.
        val size = when (themeCode) {
            9, 10 -> 129f to 129f
            11, 12, 13 -> 170f to 145f
            else -> 155f to 120f
        }
        // Each field is applied only when it is non-null, so a field the theme leaves null keeps
        // whatever the view already showed.
        theme.bg?.let { layoutBg.setBackgroundResource(it) }
        theme.colorText?.let { tvDescription.setTextColor(ContextCompat.getColor(context, it)) }
        theme.fontText?.let { tvDescription.typeface = ResourcesCompat.getFont(context, it) }
        theme.sizeText1?.let { tvDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, it.toFloat()) }
        // The resource is decoded at full size and then scaled to the exact pixel box.
        // filter=false skips bilinear smoothing.
        theme.largeImage?.let {
            imBackgroundPattern.setImageBitmap(Bitmap.createScaledBitmap(
                BitmapFactory.decodeResource(context.resources, it),
                convertDpToPixel(size.first, context).toInt(), convertDpToPixel(size.second, context).toInt(), false
            ))
        }
        theme.smallImage?.let { imVPattern.setBackgroundResource(it) }
        // A new dot bitmap is decoded on every call.
        theme.iconPattern?.let { patternView.setSelectResource(BitmapFactory.decodeResource(context.resources, it)) }
        theme.colorPath?.let { patternView.setColorPath(it) }
        // Only codes 9..13 change the bar background. Other codes leave it as it was, and a null
        // actionBar is skipped.
        if (themeCode in 9..13) actionBar?.setBackgroundResource(R.drawable.bg_custom_bar)
    }

    /** The pattern unlock screen of theme -1: the user's own picture (if one was set) and default dots. */
    fun setOriginalPatternScreen(
        imBackground: ImageView, tvDescription: TextView, patternView: PatternView, layoutBg: ConstraintLayout,
        context: Context
    ) {
        // The picture ImageFileFragment copied into "Voice Lock Screen" as wallpaper, if any.
        File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "Voice Lock Screen").listFiles()
            ?.firstOrNull()?.let { Glide.with(context).load(it).into(SetOriginalPatternScreenTarget(layoutBg)) }
        // The fixed path colour and dot icon overwrite anything an earlier theme set on the same
        // PatternView.
        patternView.setColorPath(R.color.color_4668FF)
        patternView.setSelectResource(BitmapFactory.decodeResource(context.resources, R.drawable.ic_point))
    }
}
