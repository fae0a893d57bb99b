package com.alvatec.applock.voicelock.locks

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.WindowManager
import com.alvatec.applock.voicelock.MainActivity
import com.alvatec.applock.voicelock.MyApplication
import com.alvatec.applock.voicelock.R
import com.alvatec.applock.voicelock.service.VoiceLockService
import com.alvatec.applock.voicelock.sharepreference.PreferenceHelper
import com.alvatec.applock.voicelock.utils.Util
import com.alvatec.applock.voicelock.view.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWindowManagerImpl
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LocksShotTmpTest {
    private val app = RuntimeEnvironment.getApplication() as MyApplication
    private fun shot(v: View, name: String) {
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY))
        v.layout(0, 0, 480, 900)
        val b = Bitmap.createBitmap(480, 900, Bitmap.Config.ARGB_8888)
        v.draw(Canvas(b))
        File("/tmp/locks-shots").mkdirs()
        File("/tmp/locks-shots/$name.png").outputStream().use { b.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
    @Test fun shots() {
        app.isStartApp = false
        val p = { n: String -> PreferenceHelper.customPreference(app, n) }
        PreferenceHelper.setFirstOpenApp(p("on_boarding"), false)
        PreferenceHelper.setSetupPinLock(p("Input_data_pin_lock"), true)
        PreferenceHelper.setSetupPatternLock(p("password_pattern"), true)
        PreferenceHelper.setSetTimerPin(p("time_pin"), true)
        for (code in listOf(-1, 3, 10)) {
            PreferenceHelper.setThemeCode(p("theme_data"), code)
            val c = Robolectric.buildService(VoiceLockService::class.java).create().startCommand(0, 1)
            app.sendBroadcast(Intent(Intent.ACTION_SCREEN_ON)); shadowOf(Looper.getMainLooper()).idle()
            val w = Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(WindowManager::class.java)).views.single()
            shot(w, "window$code")
            if (code == -1) {
                w.findViewById<View>(R.id.view1WinLock).performClick(); shot(w, "windowpin")
                (w as android.view.ViewGroup).removeViewAt(1)
                w.findViewById<View>(R.id.tvForgetLock).performClick(); shot(w, "windowforget")
            }
            c.destroy()
        }
        PreferenceHelper.setThemeCode(p("theme_data"), -1)
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        for ((n, f) in listOf("validatepin" to ValidatePinLockChangeFragment(), "validatepattern" to ValidatePatternLockChangeFragment(), "althome" to AlternativeLockHomeFragment(), "confirmtimer" to ConfirmTimerPinFragment(), "validatevoice" to ValidateVoiceLockChangeFragment())) {
            Util.pushToScreen(f, a); shadowOf(Looper.getMainLooper()).idle()
            shot(a.window.decorView, n)
        }
    }
}
