package com.alvatec.applock.voicelock.applock

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import com.alvatec.applock.voicelock.MyApplication
import com.alvatec.applock.voicelock.lockapp.LockAppActivity
import com.alvatec.applock.voicelock.sharepreference.DataLockApp
import com.alvatec.applock.voicelock.sharepreference.PreferenceHelper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.FileOutputStream

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLockShotTmpTest {
    @Test
    fun shot() {
        val app = RuntimeEnvironment.getApplication() as MyApplication
        app.isStartApp = false
        DataLockApp.init(app)
        PreferenceHelper.setSetupPinLock(PreferenceHelper.customPreference(app, "Input_data_pin_lock"), true)
        PreferenceHelper.setSetupPatternLock(PreferenceHelper.customPreference(app, "password_pattern"), true)
        for ((type, name) in listOf("VOICE_LOCK" to "voice", "PIN_LOCK" to "pin", "PATTERN_LOCK" to "pattern")) {
            DataLockApp.save("TYPE_LOCK_FOR_LOCK_APP", type)
            val a = Robolectric.buildActivity(LockAppActivity::class.java, Intent().putExtra("KEY", "x")).setup().get()
            shadowOf(Looper.getMainLooper()).idle()
            val v = a.window.decorView
            val b = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
            v.draw(Canvas(b))
            FileOutputStream("/tmp/applock-$name.png").use { b.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }
}
