/*
 * Lets the user choose which launcher entry the app shows by switching activity-alias components
 * on and off through PackageManager. aliases, labels and icons are parallel lists indexed by row,
 * so a row position is also the index of its component name and icon. onCreate builds the rows
 * from the enabled states PackageManager reports, shows the icon of the first checked row, and
 * gives the adapter a callback to changeIcon. changeIcon enables exactly one alias, disables all
 * the others, updates the checked flags in the shared listApp and redraws the list.
 */
package com.alvatec.applock.voicelock.view

import android.content.ComponentName
import android.content.pm.PackageManager
import android.os.Bundle
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alvatec.applock.voicelock.R
import com.alvatec.applock.voicelock.adapter.ListIconAdapter
import com.alvatec.applock.voicelock.fake_icon.ActivityAlarm
import com.alvatec.applock.voicelock.fake_icon.ActivityCalculator
import com.alvatec.applock.voicelock.fake_icon.ActivityCalendar
import com.alvatec.applock.voicelock.fake_icon.ActivityCall
import com.alvatec.applock.voicelock.fake_icon.ActivityCamera
import com.alvatec.applock.voicelock.fake_icon.ActivityClock
import com.alvatec.applock.voicelock.fake_icon.ActivityDownload
import com.alvatec.applock.voicelock.fake_icon.ActivityFiles
import com.alvatec.applock.voicelock.fake_icon.ActivityMusic
import com.alvatec.applock.voicelock.fake_icon.ActivityWeather
import com.alvatec.applock.voicelock.model.AppIcon

/**
 * Disguises the launcher icon: the chosen launcher entry (the first row is the app's own,
 * LauncherAlias, then the fake_icon aliases) is enabled and the others are disabled. The current
 * choice is read back from the package manager.
 */
class FakeIconActivity : BaseActivity() {
    /**
     * The fake_icon classes are used only for their names. Each name must be a component declared
     * in the manifest, because PackageManager throws IllegalArgumentException for an unknown
     * component.
     */
    private val aliases = listOf(DEFAULT_LAUNCHER) + listOf(
        ActivityAlarm::class.java, ActivityCalculator::class.java, ActivityCalendar::class.java,
        ActivityCall::class.java, ActivityCamera::class.java, ActivityClock::class.java,
        ActivityDownload::class.java, ActivityFiles::class.java, ActivityMusic::class.java,
        ActivityWeather::class.java
    ).map { it.name }
    /**
     * labels and icons must follow the alias order and count (11 entries) so that a row index
     * picks matching text and art.
     */
    private val labels = listOf(
        R.string.default_text, R.string.alarm, R.string.calculator, R.string.calendar, R.string.call,
        R.string.camera, R.string.clock, R.string.download, R.string.files, R.string.music,
        R.string.weather
    )
    private val icons = listOf(
        R.mipmap.ic_app_voice_lock, R.drawable.ic_alarm, R.drawable.ic_calculator,
        R.drawable.ic_calendar, R.drawable.ic_phone, R.drawable.ic_camera, R.drawable.ic_clock,
        R.drawable.ic_download, R.drawable.ic_files, R.drawable.ic_music, R.drawable.ic_weather
    )
    /**
     * The adapter receives this same list, and changeIcon changes its items in place, so the
     * adapter sees the new flags after it is notified.
     */
    private lateinit var listApp: List<AppIcon>
    private lateinit var adapter: ListIconAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fake_icon)
        // Each row's state is read from PackageManager, not from preferences, so the screen shows
        // whatever state the system currently holds.
        listApp = aliases.indices.map {
            AppIcon(getString(labels[it]), icons[it], isEnabled(aliases[it]), false)
        }
        // If no row is checked, the header image keeps whatever the layout set.
        listApp.firstOrNull { it.checked }?.let {
            findViewById<ImageView>(R.id.imgFakeIcon).setImageResource(it.foregroundResource)
        }
        adapter = ListIconAdapter(this, listApp) { _, position -> changeIcon(position) }
        findViewById<RecyclerView>(R.id.rcAppIcon).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rcAppIcon).adapter = adapter
    }

    /**
     * Any state other than ENABLED or DEFAULT, such as disabled or disabled-by-user, counts as not
     * enabled.
     */
    private fun isEnabled(name: String): Boolean =
        when (packageManager.getComponentEnabledSetting(ComponentName(packageName, name))) {
            PackageManager.COMPONENT_ENABLED_STATE_ENABLED -> true
            // Untouched entries keep the manifest's state: only LauncherAlias is enabled there.
            PackageManager.COMPONENT_ENABLED_STATE_DEFAULT -> name == DEFAULT_LAUNCHER
            else -> false
        }

    /**
     * Every alias is written on every tap. Example: position 3 enables ActivityCalendar, disables
     * the other ten, marks only row 3 as checked and shows ic_calendar in the header.
     */
    private fun changeIcon(position: Int) {
        aliases.forEachIndexed { i, alias ->
            setEnabled(alias, i == position)
            listApp[i].checked = i == position
        }
        findViewById<ImageView>(R.id.imgFakeIcon).setImageResource(icons[position])
        // A full refresh is used because up to two rows change their checked state on each tap.
        adapter.notifyDataSetChanged()
    }

    /**
     * DONT_KILL_APP keeps the app's own process running while its components are switched.
     */
    private fun setEnabled(name: String, enabled: Boolean) {
        packageManager.setComponentEnabledSetting(
            ComponentName(packageName, name),
            if (enabled) PackageManager.COMPONENT_ENABLED_STATE_ENABLED
            else PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
            PackageManager.DONT_KILL_APP
        )
    }

    /**
     * This string is compared with component names and passed to ComponentName, so it must equal
     * the alias's name exactly.
     */
    companion object {
        /** The launcher alias of the splash with the app's own icon. */
        const val DEFAULT_LAUNCHER = "com.alvatec.applock.voicelock.view.LauncherAlias"
    }
}
