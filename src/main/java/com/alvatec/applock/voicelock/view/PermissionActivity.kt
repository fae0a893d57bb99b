/*
 * Shows a permission screen with four switches, for storage, audio recording, drawing over other
 * apps and usage access, and keeps them in step with the system's current grants. onCreate sets up
 * the layout, a bottom sheet and a native ad. checkShowStart then paints each switch from the live
 * grant state, and checkStatusPermission attaches listeners only to switches whose permission is
 * still missing. Runtime permissions come back through onRequestPermissionsResult, which offers a
 * settings shortcut on denial. The special-access pages come back through onResume, which repaints
 * the switches and reloads the ad when isReloadNative was set. The tv_allow image always leads to
 * MainActivity and closes the task's activities.
 */
package com.alvatec.applock.voicelock.view

import android.Manifest
import android.app.AlertDialog
import android.app.AppOpsManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Process
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat

import com.amazic.ads.service.AdmobApi
import com.amazic.ads.util.AppOpenManager
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.firebase.analytics.FirebaseAnalytics
import com.alvatec.applock.voicelock.MainActivity
import com.alvatec.applock.voicelock.R
import com.alvatec.applock.voicelock.remote_config.SharePrefRemote
import com.alvatec.applock.voicelock.sharepreference.PreferenceHelper
import com.alvatec.applock.voicelock.utils.AdsUtils
import com.alvatec.applock.voicelock.utils.FirebaseAnalyticCustom
import com.alvatec.applock.voicelock.utils.Util

class PermissionActivity : BaseActivity() {
    /**
     * Set right after an overlay or usage-access settings page is launched; onResume reads it
     * once, clears it and reloads the native ad, so an ordinary resume does not reload the ad.
     */
    private var isReloadNative = false
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    /**
     * Holds the most recent denial alert. Each denial builds a new one and overwrites this field,
     * and the button callbacks go through the field, so they act on whichever alert was built
     * last.
     */
    private var alertDialog: AlertDialog? = null
    /**
     * Bottom sheet built in onCreate; it must exist before checkStatusPermission runs, because
     * that method sets listeners on it.
     */
    private lateinit var dialog: BottomSheetDialog
    /**
     * Container for the native ad; it is assigned first in onCreate because loadNativePermission,
     * the sheet's dismiss listener and onResume all use it.
     */
    private lateinit var fr_ads: FrameLayout
    /**
     * Each time the window regains focus, for example after a dialog or a settings page, the
     * navigation bar is hidden again; with the sticky immersive flag a swipe shows it only for a
     * moment.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            window.decorView.systemUiVisibility =
                (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_permission)
        fr_ads = findViewById(R.id.native_ad_view)

        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        FirebaseAnalyticCustom.logEvent("permission_view", "")
        // Writes the boolean openPer as true into the private MY_PRE preferences on every creation
        // of this screen; apply stores it in the background without blocking onCreate.
        this@PermissionActivity.getSharedPreferences("MY_PRE", Context.MODE_PRIVATE).edit()
            .putBoolean("openPer", true).apply()
        dialog = BottomSheetDialog(this)
        dialog.setContentView(R.layout.bottomsheet_permission)
        // Not cancelable, so back or an outside touch leaves it open; it closes only through
        // dismiss calls, and each of them runs the listener below and shows the ad container.
        dialog.setCancelable(false)
        dialog.setOnDismissListener {
            fr_ads.visibility = View.VISIBLE
        }

        loadNativePermission()
        // Runs before checkStatusPermission, so the switches are set from the current grants while
        // no change listener is attached yet, and these first isChecked writes trigger no request.
        checkShowStart()
        // Leads to MainActivity whatever the grant state is; the switches do not gate this click.
        findViewById<ImageView>(R.id.tv_allow).setOnClickListener {
            openMainScreen()
            FirebaseAnalyticCustom.logEvent("permission_allow_click","")
        }
        checkStatusPermission()
    }
    /**
     * If recording is already granted it goes straight on; otherwise the answer arrives in
     * recorderPermission, which also ends on MainActivity either way.
     */
    private fun checkPermission() {
        if (ContextCompat.checkSelfPermission(
                this@PermissionActivity,
                Manifest.permission.RECORD_AUDIO
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            FirebaseAnalyticCustom.logEventButton("click_button_voice_lock","button_voice_lock")
            openMainScreen()
        } else {
            recorderPermission.launch(Manifest.permission.RECORD_AUDIO)
        }
    }
    /**
     * Writes true through PreferenceHelper.setFistOnboard into the on_boarding preferences, sets
     * the shared Util.GRANT_PERMISSION flag, then starts MainActivity. finishAffinity closes this
     * activity and those below it with the same affinity, so back does not return here.
     */
    private fun openMainScreen()
    {
        PreferenceHelper.setFistOnboard( PreferenceHelper.customPreference(this,"on_boarding"),true)
        Util.GRANT_PERMISSION = true
        FirebaseAnalyticCustom.logEventButton("click_permission_continue","button_permission_continue")
        startActivity(Intent(this, MainActivity::class.java))
        finishAffinity()
    }
    /**
     * Registered as a property initializer, which runs while the activity is constructed, because
     * result launchers must be registered before the activity starts. Both outcomes reach
     * MainActivity. Only the flag written by setFirstOpenApp differs, true on grant and false on
     * denial, and only the grant path also sets openMainScreen's flags.
     */
    private val recorderPermission =
        registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { isGranted: Boolean ->
            if (isGranted) {
                PreferenceHelper.setFirstOpenApp(PreferenceHelper.customPreference(this,"on_boarding"),true)
                openMainScreen()
            } else {
                PreferenceHelper.setFirstOpenApp(PreferenceHelper.customPreference(this,"on_boarding"),false)
                FirebaseAnalyticCustom.logEventButton("click_permission_continue","button_permission_continue")

                startActivity(Intent(this, MainActivity::class.java))
                finishAffinity()
            }
        }

    /**
     * Attaches switch listeners only where a grant is missing. Switches that are already granted
     * get checked, and some are also locked with isClickable false so they cannot be toggled off.
     */
    private fun checkStatusPermission() {
        // Storage permission
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            if (ContextCompat.checkSelfPermission(
                    applicationContext,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(
                    applicationContext,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                findViewById<SwitchCompat>(R.id.switch_storage).isChecked = true
                checkShowStart()
            } else {
                findViewById<SwitchCompat>(R.id.switch_storage).setOnCheckedChangeListener { _, isChecked ->
                    if (isChecked) {
                        // Request code 1111 routes the answer to the storage branch of
                        // onRequestPermissionsResult.
                        requestPermissions(
                            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                            1111
                        )
                    }
                }
            }
        } else {
            if (Environment.isExternalStorageManager()) {
                findViewById<SwitchCompat>(R.id.switch_storage).isChecked = true
                checkShowStart()
            }
        }
        if (ContextCompat.checkSelfPermission(
                this@PermissionActivity,
                Manifest.permission.RECORD_AUDIO
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            findViewById<SwitchCompat>(R.id.switch_camera_recorder).isChecked = true
            checkShowStart()
            dialog.setOnDismissListener {
                fr_ads.visibility = View.VISIBLE
            }
            dialog.setOnShowListener {

            }
        } else {
            findViewById<SwitchCompat>(R.id.switch_camera_recorder).setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    // Request code 1112 routes the answer to the recording branch of
                    // onRequestPermissionsResult.
                    requestPermissions(
                        arrayOf(Manifest.permission.RECORD_AUDIO),
                        1112
                    )
                }
            }
        }
        //over lay
        if (!Settings.canDrawOverlays(this)) {
            // Overlay access is not a runtime permission, so the switch opens the system page for
            // it; the new state is picked up later in onResume through checkShowStart.
            findViewById<SwitchCompat>(R.id.switch_screen_per).setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    val intent = Intent(
                        Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:com.alvatec.applock.voicelock")
                    )
                    startActivity(intent)
                    // Called right after the settings page is launched; isReloadNative is set
                    // together with it so that onResume reloads the native ad once the user is
                    // back.
                    AppOpenManager.getInstance().disableAppResumeWithActivity(PermissionActivity::class.java)
                    isReloadNative = true
                }
            }
        } else {
            findViewById<SwitchCompat>(R.id.switch_screen_per).isChecked = true
            findViewById<SwitchCompat>(R.id.switch_screen_per).isClickable = false
            checkShowStart()
        }
        // usage access settings
        val appOps = getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        // Only MODE_ALLOWED counts as granted; MODE_DEFAULT, MODE_IGNORED and MODE_ERRORED all
        // leave the switch open to the user. checkOpNoThrow returns a mode instead of throwing on
        // a bad uid or package.
        val granted =
            appOps.checkOpNoThrow(
                AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(),
                packageName
            ) == AppOpsManager.MODE_ALLOWED
        if (granted) {
            findViewById<SwitchCompat>(R.id.switch_app_manager_per).isChecked = true
            findViewById<SwitchCompat>(R.id.switch_app_manager_per).isClickable = false
            checkShowStart()
        } else {
            findViewById<SwitchCompat>(R.id.switch_app_manager_per).setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    val intent = Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS)
                    // Above API 29 the intent carries the hard-coded package URI so the settings
                    // page can point at this app; on older releases the general usage-access list
                    // opens.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                        val uri: Uri = Uri.parse("package:com.alvatec.applock.voicelock")
                        intent.data = uri
                    }
                    startActivity(intent)
                    AppOpenManager.getInstance()
                        .disableAppResumeWithActivity(PermissionActivity::class.java)
                    isReloadNative = true
                }
            }
        }
    }

    /**
     * Handles the two request codes sent by requestPermissions in checkStatusPermission. An empty
     * grantResults array, which the system gives when a request is cancelled, is skipped and
     * leaves the switches unchanged.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (grantResults.size > 0) {
            if (requestCode == 1111) {
                // Each request asks for one permission, so the count ends at 0 or 1; for example,
                // a single DENIED entry gives 1 and opens the alert below.
                var countDeny = 0
                for (grantResult in grantResults) {
                    // Any single denial counts as a denial for the whole request.
                    if (grantResult == PackageManager.PERMISSION_DENIED) {
                        countDeny++
                    }
                }
                if (countDeny > 0) {
                    // The switch the user flipped on is turned back off and left clickable, so
                    // they can try again.
                    findViewById<SwitchCompat>(R.id.switch_storage).isChecked = false
                    findViewById<SwitchCompat>(R.id.switch_storage).isClickable = true
                    alertDialog = AlertDialog.Builder(
                        this, R.style.AlertDialogCustom
                    ).create()
                    alertDialog?.setTitle(applicationContext.getString(R.string.Grant_Permission))
                    alertDialog?.setCancelable(false)
                    alertDialog?.setMessage(getString(R.string.Please_grant_all_permissions))
                    // This is the only button, and because the alert is not cancelable it is the
                    // only way to close the alert.
                    alertDialog?.setButton(DialogInterface.BUTTON_POSITIVE,
                        getString(R.string.Go_to_setting),
                        { dialog: DialogInterface, which: Int ->
                            AppOpenManager.getInstance().disableAppResumeWithActivity(
                                PermissionActivity::class.java
                            )
                            alertDialog?.dismiss()
                            // The request is repeated while the system still asks, then app
                            // details settings are opened on top, where the permission can be
                            // turned on after repeated denials.
                            if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) requestPermissions(
                                arrayOf(
                                    Manifest.permission.READ_EXTERNAL_STORAGE
                                ),
                                1111
                            )
                            // Runs whether or not the request above was sent, so this button
                            // always opens the app's details page in settings.
                            val intent =
                                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                            val uri = Uri.fromParts("package", applicationContext.packageName, null)
                            intent.data = uri
                            startActivity(intent)
                        })
                    // The dialog's buttons exist only once it is shown, so the text color is set
                    // in the show listener instead of right after create.
                    alertDialog?.setOnShowListener {
                        alertDialog?.apply {
                            this.getButton(DialogInterface.BUTTON_POSITIVE)
                                ?.setTextColor(resources.getColor(R.color.black))
                        }
                    }
                    alertDialog?.show()
                } else {
                    // On grant the switch is pinned on and made unclickable.
                    findViewById<SwitchCompat>(R.id.switch_storage).isChecked = true
                    findViewById<SwitchCompat>(R.id.switch_storage).isClickable = false
                }
            }
            // Same flow as the storage branch, applied to recording; its settings button follows
            // the rule noted inside it.
            if (requestCode == 1112) {
                var countDeny = 0
                for (grantResult in grantResults) {
                    if (grantResult == PackageManager.PERMISSION_DENIED) {
                        countDeny++
                    }
                }
                if (countDeny > 0) {
                    findViewById<SwitchCompat>(R.id.switch_camera_recorder).isChecked = false
                    findViewById<SwitchCompat>(R.id.switch_camera_recorder).isClickable = true
                    alertDialog = AlertDialog.Builder(
                        this, R.style.AlertDialogCustom
                    ).create()
                    alertDialog?.setTitle(applicationContext.getString(R.string.Grant_Permission))
                    alertDialog?.setCancelable(false)
                    alertDialog?.setMessage(getString(R.string.Please_grant_all_permissions))
                    alertDialog?.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.Go_to_setting), { dialog, which ->
                        AppOpenManager.getInstance()
                            .disableAppResumeWithActivity(PermissionActivity::class.java)
                        alertDialog?.dismiss()
                        // Once the system no longer asks, a request would be denied at once and
                        // bring this alert back, so only the settings page opens.
                        if (shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO), 1112)
                        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        val uri = Uri.fromParts("package", applicationContext.packageName, null)
                        intent.data = uri
                        startActivity(intent)
                    })
                    alertDialog?.setOnShowListener {
                        alertDialog?.apply {
                            this.getButton(DialogInterface.BUTTON_POSITIVE)
                                ?.setTextColor(resources.getColor(R.color.black))
                        }
                    }
                    alertDialog?.show()
                } else {
                    // A granted recording permission locks the switch on, matching what
                    // checkShowStart does on API 30 and above.
                    findViewById<SwitchCompat>(R.id.switch_camera_recorder).isChecked = true
                    findViewById<SwitchCompat>(R.id.switch_camera_recorder).isClickable = false
                }
            }
        }
    }

    /**
     * Runs on every return, including from the settings pages opened above, so the switches
     * reflect grants changed outside the app. checkShowStart runs before super.onResume, which
     * works because the views exist from onCreate.
     */
    override fun onResume() {
        checkShowStart()
        super.onResume()
        if (isReloadNative) {
            isReloadNative = false
            // The old ad view is cleared and a shimmer placeholder is shown while
            // loadNativePermission fetches a new ad.
            fr_ads.removeAllViews()
            fr_ads.addView(
                layoutInflater
                    .inflate(R.layout.ads_native_shimer_2, null)
            )
            loadNativePermission()
        }
    }

    /**
     * Second launcher, used only from the bottom sheet's buttons in showDialog. On grant the sheet
     * is dismissed, its buttons are refreshed through showDialog and the ad container is shown; on
     * denial the sheet is only dismissed.
     */
    private val requestPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted: Boolean ->
        if (isGranted) {
            dialog.dismiss()
            showDialog()
            fr_ads.visibility = View.VISIBLE
        } else {
            dialog.dismiss()
        }
    }

    /**
     * Fills the bottom sheet: a granted item shows a check mark as its text, and a missing one
     * gets a click handler that asks for it. The buttons are looked up on the sheet and may be
     * null, hence the safe calls.
     */
    private fun showDialog() {
        val btnStorage =
            dialog.findViewById<Button>(R.id.btn_storage)
        val btnRecorder =
            dialog.findViewById<Button>(R.id.btn_Recorder)
        val btnWall =
            dialog.findViewById<Button>(R.id.btn_wall)

        // Same API split as checkStatusPermission: below API 30 either read or write counts, and a
        // click asks for write through requestPermissionLauncher.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            if (ContextCompat.checkSelfPermission(
                    applicationContext,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(
                    applicationContext,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                btnStorage?.apply {
                    text = "✓"
                }
                checkShowStart()
            } else {
                btnStorage?.setOnClickListener {
                    requestPermissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    AppOpenManager.getInstance().disableAppResumeWithActivity(
                        PermissionActivity::class.java
                    )
                }
            }
        } else {
            if (Environment.isExternalStorageManager()) {
                btnStorage?.apply {
                    text = "✓"
                }
                checkShowStart()
            } else {
                btnStorage?.setOnClickListener {
                }
            }
        }
        if (ContextCompat.checkSelfPermission(
                this@PermissionActivity,
                Manifest.permission.RECORD_AUDIO
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            btnRecorder?.apply {
                text = "✓"
            }
            checkShowStart()
            dialog.setOnDismissListener {
                fr_ads.visibility = View.VISIBLE
            }
            dialog.setOnShowListener {

            }
        } else {
            btnRecorder?.setOnClickListener {
                AppOpenManager.getInstance().disableAppResumeWithActivity(
                    PermissionActivity::class.java
                )
                requestPermissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
            }
        }

        // The sheet is dismissed before the overlay page opens, which also runs its dismiss
        // listener and shows the ad container.
        if (!Settings.canDrawOverlays(this)) {
            btnWall?.setOnClickListener {
                dialog.dismiss()
                val intent = Intent(
                    Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:com.alvatec.applock.voicelock")
                )
                startActivity(intent)
                AppOpenManager.getInstance().disableAppResumeWithActivity(PermissionActivity::class.java)

            }
        } else {
            btnWall?.apply {
                text = "✓"
            }
            checkShowStart()
        }
        // The close button runs closeDialog and then repaints the main screen's switches.
        dialog.findViewById<ImageButton>(R.id.imageButton)?.setOnClickListener {
            closeDialog()
            checkShowStart()
        }
    }

    /**
     * Sets Util.GRANT_PERMISSION and shows the ad only when storage, recording and overlay are all
     * granted; usage access is not checked here. The sheet is dismissed in every case. Below API
     * 30, storage here needs read specifically, not read or write.
     */
    private fun closeDialog() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            if (ContextCompat.checkSelfPermission(
                    applicationContext,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(
                    this@PermissionActivity,
                    Manifest.permission.RECORD_AUDIO
                ) == PackageManager.PERMISSION_GRANTED &&
                Settings.canDrawOverlays(this)
            ) {
                Util.GRANT_PERMISSION = true
                fr_ads.visibility = View.VISIBLE
            }
        } else {
            if (Environment.isExternalStorageManager()) {
                if (ContextCompat.checkSelfPermission(
                        this@PermissionActivity,
                        Manifest.permission.RECORD_AUDIO
                    ) == PackageManager.PERMISSION_GRANTED
                    && Settings.canDrawOverlays(this)
                ) {
                    Util.GRANT_PERMISSION = true
                    fr_ads.visibility = View.VISIBLE
                }
            }
        }
        dialog.dismiss()
    }

    /**
     * Reads the four grant states afresh on each call and writes them into the switches and the
     * tv_allow image. It is called from onCreate, onResume, the sheet and several grant paths, so
     * the screen is repainted from the live state after each of them.
     */
    private fun checkShowStart() {
        val appOps = getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        val mode: Int = appOps.checkOpNoThrow(
            AppOpsManager.OPSTR_GET_USAGE_STATS,
            Process.myUid(), packageName
        )
        // For example, MODE_ALLOWED gives true, which checks switch_app_manager_per and makes it
        // unclickable at the end of this method.
        val checkApps = mode == AppOpsManager.MODE_ALLOWED
        // Both branches do the same work and differ only in how storage is read: the read grant
        // below API 30, and all-files access from API 30 on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            if (ContextCompat.checkSelfPermission(
                    applicationContext,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(
                    this@PermissionActivity,
                    Manifest.permission.RECORD_AUDIO
                ) == PackageManager.PERMISSION_GRANTED &&
                Settings.canDrawOverlays(this) && checkApps
            ) {
                // With all four granted, the image is dimmed and disabled here, but allowContinue
                // at the end of this method sets alpha, enabled and clickable again, so the values
                // it writes are the ones that stay.
                findViewById<ImageView>(R.id.tv_allow).setAlpha(0.2f)
                findViewById<ImageView>(R.id.tv_allow).setEnabled(false)
            } else {
                findViewById<ImageView>(R.id.tv_allow).setAlpha(1f)
                findViewById<ImageView>(R.id.tv_allow).setEnabled(true)
            }
            // Below API 30 only switch_storage is locked when granted; switch_camera_recorder gets
            // its checked state here, but its clickability is left as it was.
            if (ContextCompat.checkSelfPermission(
                    applicationContext,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                findViewById<SwitchCompat>(R.id.switch_storage).isChecked = true
                findViewById<SwitchCompat>(R.id.switch_storage).isClickable = false
            } else {
                findViewById<SwitchCompat>(R.id.switch_storage).isChecked = false
                findViewById<SwitchCompat>(R.id.switch_storage).isClickable = true
            }
            findViewById<SwitchCompat>(R.id.switch_camera_recorder).isChecked =
                ContextCompat.checkSelfPermission(
                    this@PermissionActivity,
                    Manifest.permission.RECORD_AUDIO
                ) == PackageManager.PERMISSION_GRANTED
            findViewById<SwitchCompat>(R.id.switch_screen_per).isChecked = Settings.canDrawOverlays(this)
            findViewById<SwitchCompat>(R.id.switch_app_manager_per).isChecked = checkApps
        } else {
            if (Environment.isExternalStorageManager() &&
                ContextCompat.checkSelfPermission(
                    this@PermissionActivity,
                    Manifest.permission.RECORD_AUDIO
                ) == PackageManager.PERMISSION_GRANTED &&
                Settings.canDrawOverlays(this) && checkApps
            ) {
                findViewById<ImageView>(R.id.tv_allow).setAlpha(0.2f)
                findViewById<ImageView>(R.id.tv_allow).setEnabled(false)
            } else {
                findViewById<ImageView>(R.id.tv_allow).setAlpha(1f)
                findViewById<ImageView>(R.id.tv_allow).setEnabled(true)
            }
            if (Environment.isExternalStorageManager()) {
                findViewById<SwitchCompat>(R.id.switch_storage).isChecked = true
                findViewById<SwitchCompat>(R.id.switch_storage).isClickable = false
            } else {
                findViewById<SwitchCompat>(R.id.switch_storage).isChecked = false
                findViewById<SwitchCompat>(R.id.switch_storage).isClickable = true
            }
            if (ContextCompat.checkSelfPermission(
                    this@PermissionActivity,
                    Manifest.permission.RECORD_AUDIO
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                findViewById<SwitchCompat>(R.id.switch_camera_recorder).isChecked = true
                findViewById<SwitchCompat>(R.id.switch_camera_recorder).isClickable = false
            } else {
                findViewById<SwitchCompat>(R.id.switch_camera_recorder).isChecked = false
                findViewById<SwitchCompat>(R.id.switch_camera_recorder).isClickable = true
            }
            findViewById<SwitchCompat>(R.id.switch_screen_per).isChecked = Settings.canDrawOverlays(this)
            findViewById<SwitchCompat>(R.id.switch_app_manager_per).isChecked = checkApps
        }
        // Shared by both branches: the overlay and usage switches are locked exactly when they are
        // granted, so a granted item cannot be toggled back into a request.
        findViewById<SwitchCompat>(R.id.switch_screen_per).isClickable = !Settings.canDrawOverlays(this)
        findViewById<SwitchCompat>(R.id.switch_app_manager_per).isClickable = !checkApps
        // Passes true only when usage access and overlay are both granted; storage and recording
        // play no part in this value.
        allowContinue(
            checkApps &&
                    Settings.canDrawOverlays(this)
        )
    }

    /**
     * Loads the permission-screen native ad into fr_ads with the ads_native_permission layout, the
     * ID list held by AdmobApi and the SharePrefRemote.native_per value; how those two are used is
     * decided inside AdsUtils.
     */
    private fun loadNativePermission() {
        AdsUtils.loadNative(
            this@PermissionActivity,
            fr_ads,
            R.layout.ads_native_permission,
            AdmobApi.getInstance().listIDNativePermission,
            SharePrefRemote.native_per
        )
    }

    /**
     * Both branches set the image to full opacity, enabled and clickable, so the outcome is the
     * same for either value of isCheck.
     */
    private fun allowContinue(isCheck: Boolean) {
        if (isCheck) {
            findViewById<ImageView>(R.id.tv_allow).setAlpha(1f)
            findViewById<ImageView>(R.id.tv_allow).setEnabled(true)
            findViewById<ImageView>(R.id.tv_allow).setClickable(true)
        } else {
            findViewById<ImageView>(R.id.tv_allow).setAlpha(1f)
            findViewById<ImageView>(R.id.tv_allow).setEnabled(true)
            findViewById<ImageView>(R.id.tv_allow).setClickable(true)
        }
    }
}
