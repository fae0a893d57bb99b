/*
 * Exercises the theme jobs under Robolectric: the theme list and its locked rows, preview and
 * apply, an own picture set as wallpaper, and the PIN screen's look for each theme code. State
 * flows through the theme code in theme_data, the ThemeDatabase rows and the static
 * AdsConsentManager.consentGiven switch, which decides whether an ad row and the watch-to-unlock
 * sheet appear. Screens open by building an activity, pushing a fragment into content_frame and
 * idling so the transaction commits. Rows are found after a forced layout. Pictures come from an
 * in-memory MediaStore provider that picture() fills.
 */
package com.alvatec.applock.voicelock.themes

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.graphics.drawable.BitmapDrawable
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.drawToBitmap
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.alvatec.applock.voicelock.MainActivity
import com.alvatec.applock.voicelock.MyApplication
import com.alvatec.applock.voicelock.R
import com.alvatec.applock.voicelock.database.ThemeDatabase
import com.alvatec.applock.voicelock.model.DataModel
import com.alvatec.applock.voicelock.service.VoiceLockService
import com.alvatec.applock.voicelock.sharepreference.PreferenceHelper
import com.alvatec.applock.voicelock.utils.Util
import com.alvatec.applock.voicelock.view.ImageFileFragment
import com.alvatec.applock.voicelock.view.ImageLayerFragment
import com.alvatec.applock.voicelock.view.PinCodeEstablishFragment
import com.alvatec.applock.voicelock.view.PreviewThemeFragment
import com.alvatec.applock.voicelock.view.RecyclerViewPinLock
import com.alvatec.applock.voicelock.view.ThemeFragment
import com.alvatec.applock.voicelock.view.VideoImageActivity2
import com.alvatec.applock.voicelock.view.dialog.PremiumOptional
import com.amazic.ads.util.AdsConsentManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.io.File

/** Theme list, locked themes, preview and apply, own picture as wallpaper, themed PIN screen. */
@RunWith(RobolectricTestRunner::class)
class ThemesJobsTest {
    private val app = RuntimeEnvironment.getApplication() as MyApplication
    /**
     * Each use calls customPreference again instead of holding one preferences object.
     */
    private val themePrefs get() = PreferenceHelper.customPreference(app, "theme_data")

    @Before
    fun notColdStart() {
        app.isStartApp = false
    }

    /**
     * consentGiven is static and outlives a test, so resetting it here keeps a consent test from
     * adding the ad row to the tests that follow.
     */
    @After
    fun noConsent() {
        AdsConsentManager.consentGiven = false
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Returns whatever fragment fills content_frame now, so after navigation it is the new screen.
     */
    private fun MainActivity.screen(): Fragment? = supportFragmentManager.findFragmentById(R.id.content_frame)

    /**
     * Forces a measure and layout on every call, with a tall height so that the rows the tests
     * touch are bound; an unbound row gives a null holder and the non-null assertion fails.
     */
    private fun RecyclerView.row(position: Int): View {
        measure(0, 0)
        layout(0, 0, 480, 4000)
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun openThemes(): Pair<MainActivity, RecyclerView> {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Idling lets the pushed fragment's transaction run, so screen() finds ThemeFragment and
        // its view.
        Util.pushToScreen(ThemeFragment(), activity)
        idle()
        return activity to activity.screen()!!.requireView().findViewById(R.id.rvTheme)
    }

    private fun RecyclerView.tapTheme(position: Int) {
        // Idles after the click so that any navigation or dialog the click posts has already
        // happened.
        row(position).findViewById<View>(R.id.imThemeSet).performClick()
        idle()
    }

    private fun RecyclerView.checked(position: Int) =
        row(position).findViewById<View>(R.id.containercheck).visibility == View.VISIBLE

    @Test
    fun themeList_seeds14Themes_marksAppliedOne_badgesLockedOnes() {
        // Code 2 is stored before the screen opens, so row 2 is marked and its neighbours are not.
        PreferenceHelper.setThemeCode(themePrefs, 2)
        val (_, list) = openThemes()

        // After the list opens the database holds 14 themes, and without consent the adapter shows
        // exactly those.
        assertEquals(14, ThemeDatabase.getInstance(app).themeDao().getAll().size)
        assertEquals(14, list.adapter!!.itemCount)
        assertTrue(list.checked(2))
        assertFalse(list.checked(1))
        assertFalse(list.checked(3))
        // Row 9 shows the reward badge that marks it as locked, while row 0 does not.
        assertEquals(View.GONE, list.row(0).findViewById<View>(R.id.adsReward).visibility)
        assertEquals(View.VISIBLE, list.row(9).findViewById<View>(R.id.adsReward).visibility)
    }

    @Test
    fun themeList_withAdRow_marksTheThemeNotTheRowIndex() {
        // With consent the list gains one row, and the mark follows the theme, not the index:
        // theme 2 now shows at row 3.
        AdsConsentManager.consentGiven = true
        PreferenceHelper.setThemeCode(themePrefs, 2)
        val (_, list) = openThemes()

        assertEquals(15, list.adapter!!.itemCount)
        assertTrue(list.checked(3))
        assertFalse(list.checked(2))
    }

    @Test
    fun lockedTheme_withoutConsent_opensPreviewDirectly() {
        val (activity, list) = openThemes()
        // Without consent the tap goes straight to preview with position 9 and shows no dialog.
        list.tapTheme(9)

        val preview = activity.screen() as PreviewThemeFragment
        assertEquals(9, preview.requireArguments().getInt("position"))
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun preview_themes9To13_everyTileTakesTheThemeColour() {
        val (activity, list) = openThemes()
        list.tapTheme(11)
        val preview = activity.screen()!!.requireView()
        for (tile in listOf(R.id.view1Win, R.id.view2Win, R.id.view3Win).map { preview.findViewById<View>(it).drawToBitmap() }) {
            assertEquals(app.getColor(R.color.color_DB7D1D), tile.getPixel(tile.width / 2, tile.height / 2))
        }
    }

    @Test
    fun lockedTheme_withConsent_asksToWatch_cancelOrNoAdKeepsItLocked_offlineOnlyToast() {
        AdsConsentManager.consentGiven = true
        // Robolectric's networks have no type name, which the app's network check reads.
        val wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI")
        // Registers the connected Wi-Fi info so the app's network check sees a connection until it
        // is switched off below.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi)
        val (activity, list) = openThemes()
        // The ad row sits at index 1, so theme 9 is row 10.
        list.tapTheme(10)
        // The first tap shows a PremiumOptional sheet; cancel closes it and the list stays on
        // screen.
        val sheet = ShadowDialog.getLatestDialog() as PremiumOptional
        assertTrue(sheet.isShowing)
        sheet.findViewById<View>(R.id.btnCancel).performClick()
        assertFalse(sheet.isShowing)
        assertTrue(activity.screen() is ThemeFragment)

        list.tapTheme(10)
        val again = ShadowDialog.getLatestDialog() as PremiumOptional
        again.findViewById<View>(R.id.btnWatch).performClick()
        idle()
        // No rewarded ad is loaded: the sheet closes and nothing else happens.
        assertFalse(again.isShowing)
        assertTrue(activity.screen() is ThemeFragment)
        // Database row 9 still has adsReward set, so the theme stays locked.
        assertTrue(ThemeDatabase.getInstance(app).themeDao().getAll()[9].adsReward)

        shadowOf(wifi).setConnectionStatus(NetworkInfo.State.DISCONNECTED)
        list.tapTheme(10)
        assertEquals(app.getString(R.string.please_enable_network_connection), ShadowToast.getTextOfLatestToast())
        // getLatestDialog still returns the earlier sheet, which shows that the offline tap built
        // no new sheet.
        assertTrue(ShadowDialog.getLatestDialog() === again)
    }

    @Test
    fun preview_apply_storesThemeCode_leavesBothScreens_restartsVoiceService() {
        // Sets the on-service flag in Input_data before opening, so that apply has a running voice
        // service to restart.
        PreferenceHelper.setOnService(PreferenceHelper.customPreference(app, "Input_data"), true)
        val (activity, list) = openThemes()
        list.tapTheme(4)
        val preview = activity.screen() as PreviewThemeFragment
        val tvSpeak = preview.requireView().findViewById<TextView>(R.id.tvSpeak)
        assertEquals(app.getColor(R.color.white), tvSpeak.currentTextColor)

        // Apply stores code 4 and pops both the preview and the theme list, leaving the back stack
        // empty, then starts VoiceLockService.
        preview.requireView().findViewById<View>(R.id.btnApply).performClick()
        idle()
        assertEquals(4, PreferenceHelper.getThemeCode(themePrefs))
        assertEquals(0, activity.supportFragmentManager.backStackEntryCount)
        assertEquals(VoiceLockService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
    }

    /** MediaStore images held in an in-memory table, filtered by the query's selection. */
    class TestMediaProvider : ContentProvider() {
        /**
         * create(null) opens a database in memory, so each provider instance starts empty; its
         * columns match those that picture() writes.
         */
        private val db = SQLiteDatabase.create(null).apply {
            execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, title TEXT, _display_name TEXT, _data TEXT)")
        }

        override fun onCreate() = true
        /**
         * The row id returned by insert is appended to the given uri as its last path segment.
         */
        override fun insert(uri: Uri, values: ContentValues?): Uri =
            Uri.withAppendedPath(uri, db.insert("images", null, values).toString())
        /**
         * The uri is ignored, and the caller's projection, selection, arguments and sort run
         * against the one table, so the app's folder filters act on real rows.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?) =
            db.query("images", projection, selection, args, null, null, sort)
        override fun getType(uri: Uri): String? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    /**
     * Writes the text as the file's content under external storage, then records its title,
     * display name and path as a MediaStore image.
     */
    private fun picture(folder: String, name: String, bytes: String): File {
        val file = File(Environment.getExternalStorageDirectory(), "$folder/$name")
        file.parentFile!!.mkdirs()
        file.writeText(bytes)
        app.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put(MediaStore.MediaColumns.TITLE, name)
            put(MediaStore.MediaColumns.DISPLAY_NAME, name)
            put(MediaStore.MediaColumns.DATA, file.path)
        })
        return file
    }

    @Test
    fun ownPicture_folderListsItsPictures_showsOne_setCopiesItAsWallpaper() {
        // Registering under MediaStore's authority routes the content resolver's MediaStore calls,
        // including the inserts in picture(), to the in-memory table.
        Robolectric.setupContentProvider(TestMediaProvider::class.java, MediaStore.AUTHORITY)
        val camera = picture("DCIM/Camera", "cat.png", "cat")
        picture("Pictures/Other", "dog.png", "dog")
        // A stale old.png and the stored theme 3 let the set step show that it replaces both.
        val wallpapers = File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "Voice Lock Screen")
        wallpapers.mkdirs()
        File(wallpapers, "old.png").writeText("old")
        PreferenceHelper.setThemeCode(themePrefs, 3)

        val activity = Robolectric.buildActivity(VideoImageActivity2::class.java).setup().get()
        val screen = { activity.supportFragmentManager.findFragmentById(R.id.content_frame)!! }
        val folders = screen().requireView().findViewById<RecyclerView>(R.id.rvImageFolder)
        // The two pictures sit in different folders, which gives two folder rows; Camera comes
        // first and lists only cat.png.
        assertEquals(2, folders.adapter!!.itemCount)
        assertEquals("Camera", folders.row(0).findViewById<TextView>(R.id.tvFolderImageName).text.toString())
        folders.row(0).findViewById<View>(R.id.ctItemImageFolder).performClick()
        idle()

        val files = screen() as ImageFileFragment
        assertEquals("Camera", files.requireView().findViewById<TextView>(R.id.tvNameFolder).text.toString())
        val list = files.requireView().findViewById<RecyclerView>(R.id.rvImageFile)
        assertEquals(1, list.adapter!!.itemCount)
        list.row(0).findViewById<View>(R.id.ctItemImageFile).performClick()
        idle()
        assertEquals(camera.path, (screen() as ImageLayerFragment).requireArguments().getString("path"))

        // Popping the back stack returns to the file list, where set1 is tapped on the same row.
        activity.supportFragmentManager.popBackStack()
        idle()
        val back = (screen() as ImageFileFragment).requireView()
        back.findViewById<RecyclerView>(R.id.rvImageFile).row(0).findViewById<View>(R.id.set1).performClick()
        // After set, the wallpaper folder holds only cat.png with the picture's content, and the
        // theme code becomes -1.
        assertEquals(listOf("cat.png"), wallpapers.list()!!.toList())
        assertEquals("cat", File(wallpapers, "cat.png").readText())
        assertEquals(-1, PreferenceHelper.getThemeCode(themePrefs))
        assertEquals(app.getString(R.string.successfully_set_theme), ShadowToast.getTextOfLatestToast())

        // Back from the file list finishes the activity.
        back.findViewById<View>(R.id.tvBackImageFile).performClick()
        assertTrue(activity.isFinishing)
    }

    /**
     * The code is stored before a fresh MainActivity is built, so the PIN fragment reads it during
     * setup.
     */
    private fun openPinSetup(themeCode: Int): Pair<View, ArrayList<DataModel>> {
        PreferenceHelper.setThemeCode(themePrefs, themeCode)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Util.pushToScreen(PinCodeEstablishFragment(), activity)
        idle()
        val view = activity.screen()!!.requireView()
        return view to (view.findViewById<RecyclerView>(R.id.rv_button_pin_lock).adapter as RecyclerViewPinLock).dataModel
    }

    /**
     * Converts dp to pixels through the app's helper and truncates the result to a whole pixel
     * count.
     */
    private fun dp(value: Float) = Util.convertDpToPixel(value, app).toInt()

    @Test
    fun pinScreen_themeCodeSetsKeysAndIconSizes_ownPictureThemeLeavesThemAlone() {
        // Theme 3 gives a 155 by 120 dp icon, icon_pin4 keys with margin 15, round_delete_56 at
        // index 11 and a 20sp description.
        val (classic, classicKeys) = openPinSetup(3)
        val icon = (classic.findViewById<ImageView>(R.id.imgpinlock).drawable as BitmapDrawable).bitmap
        assertEquals(dp(155f) to dp(120f), icon.width to icon.height)
        assertEquals(R.drawable.icon_pin4, classicKeys[0].backgroundPinButton)
        assertEquals(15, classicKeys[0].margin)
        assertEquals(R.drawable.round_delete_56, classicKeys[11].backgroundPinButton)
        val description = classic.findViewById<TextView>(R.id.tv_description_create)
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20f, app.resources.displayMetrics), description.textSize)

        // Theme 11 gives a 170 by 145 dp icon, a first key with margin 3 and x 110, and
        // round_delete_57 at index 11.
        val (newer, newerKeys) = openPinSetup(11)
        val newerIcon = (newer.findViewById<ImageView>(R.id.imgpinlock).drawable as BitmapDrawable).bitmap
        assertEquals(dp(170f) to dp(145f), newerIcon.width to newerIcon.height)
        assertEquals(3, newerKeys[0].margin)
        assertEquals(110, newerKeys[0].x)
        assertEquals(R.drawable.round_delete_57, newerKeys[11].backgroundPinButton)

        // Code -1, the value an own picture stores, leaves both key backgrounds null and the
        // margin at 25.
        val (_, ownKeys) = openPinSetup(-1)
        assertNull(ownKeys[0].backgroundPinButton)
        assertNull(ownKeys[11].backgroundPinButton)
        assertEquals(25, ownKeys[0].margin)
    }
}
