/*
 * Robolectric queues posted work on a paused main looper, so the test idles it after each setup,
 * letting HomeActivity start its next screen before that screen is checked. Only one hop is
 * followed: if the second screen starts a third, the third is not built.
 */
package com.cymevik.scoop

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.cymevik.scoop.activities.home.HomeActivity
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import standin.StandIns
import java.io.File

/**
 * The README's start command: launches the manifest's launcher activity the way Android does, follows
 * it to the screen it opens, prints that screen's texts and writes target/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    companion object {
        @JvmStatic @BeforeClass fun standIns() { StandIns.start() }
    }

    @Test fun start() {
        var activity: android.app.Activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(activity).nextStartedActivity?.let { intent ->
            activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<android.app.Activity>, intent).setup().get()
            shadowOf(Looper.getMainLooper()).idle()
        }
        println("Screen: ${activity.javaClass.simpleName}")
        val root = activity.window.decorView
        printTexts(root)
        // createBitmap throws if the decor view has zero width or height; the class's NATIVE
        // graphics mode lets draw render real pixels.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // outputStream does not create missing directories, so target must already exist.
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/start.png")
    }

    private fun printTexts(view: View) {
        // Invisible and gone views are skipped together with all their children.
        if (view.visibility != View.VISIBLE) return
        // When the text is empty the hint is printed instead, so empty input fields still show
        // their prompt.
        if (view is TextView) (view.text?.takeIf { it.isNotEmpty() } ?: view.hint)?.let { println("  $it") }
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
