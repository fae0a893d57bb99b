package com.alvatec.applock.voicelock

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The start command (README): runs the app from its launcher entry with Robolectric as the host,
 * follows each activity it starts until a screen waits for the user, prints the activities reached
 * and writes target/start.png. Not a test: `mvn test` does not pick it up by name.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
class StartApp {
    @Test
    fun start() {
        val reached = launchFromLauncher()
        println("Activities reached: " + reached.joinToString(" -> ") { it.javaClass.simpleName })
        val view = reached.last().window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target").mkdirs()
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen written to target/start.png")
    }
}

/**
 * Launches the MAIN/LAUNCHER entry as a launcher would, lets the main looper run its posted and
 * delayed work, and follows every activity started until none is started for ten seconds.
 */
fun launchFromLauncher(): List<Activity> {
    val app = RuntimeEnvironment.getApplication()
    var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
    val reached = mutableListOf<Activity>()
    while (intent != null) {
        val info = app.packageManager.resolveActivity(intent, 0)!!.activityInfo
        val type = Class.forName(info.targetActivity ?: info.name).asSubclass(Activity::class.java)
        reached += Robolectric.buildActivity(type, intent).setup().get()
        intent = null
        for (second in 1..10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            intent = shadowOf(app).nextStartedActivity ?: continue
            break
        }
    }
    return reached
}
