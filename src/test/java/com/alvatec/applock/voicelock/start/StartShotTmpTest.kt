package com.alvatec.applock.voicelock.start

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import com.alvatec.applock.voicelock.MyApplication
import com.alvatec.applock.voicelock.view.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowEnvironment
import java.io.FileOutputStream

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartShotTmpTest {
    private fun shot(a: Activity, name: String) {
        shadowOf(Looper.getMainLooper()).idle()
        val v = a.window.decorView
        val b = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
        v.draw(Canvas(b))
        FileOutputStream("/tmp/start-$name.png").use { b.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
    @Test
    fun shots() {
        (RuntimeEnvironment.getApplication() as MyApplication).isStartApp = false
        ShadowEnvironment.addExternalDir("sdcard")
        shot(Robolectric.buildActivity(SplashVoiceLockActivity::class.java).create().start().resume().visible().get(), "splash")
        shot(Robolectric.buildActivity(LanguageActivity::class.java).setup().get(), "language")
        shot(Robolectric.buildActivity(OnboardActivity::class.java).setup().get(), "onboard")
        shot(Robolectric.buildActivity(PermissionActivity::class.java).setup().get(), "permission")
    }
}
