package io.pc7.bestfm

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper.getMainLooper
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.test.core.app.ActivityScenario
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/** What Android and the device do for the app, under Robolectric. */
object Host {
    /** Starts MainActivity through its own onCreate, with the song service at [apiUrl]. */
    fun launch(apiUrl: String, prepareMs: Int = 0): MainActivity {
        // Set before launching, since the activity receives the service URL only through this
        // property.
        System.setProperty("bestfm.api.url", apiUrl)
        // Retrofit calls back on the main looper, as on Android, only where the VM is Dalvik.
        val vm = System.getProperty("java.vm.name")
        System.setProperty("java.vm.name", "Dalvik")
        try {
            // Class.forName initializes Platform now, so its choice is made while the name reads
            // Dalvik; the finally restores the real name for everything after.
            Class.forName("retrofit2.Platform")
        } finally {
            System.setProperty("java.vm.name", vm)
        }
        // The live stream that musicStreamPrepare plays, as ShadowMediaPlayer's device knows it.
        ShadowMediaPlayer.addMediaInfo(
            DataSource.toDataSource("https://live.radio.si/BestFM"),
            ShadowMediaPlayer.MediaInfo(60_000, prepareMs)
        )
        lateinit var activity: MainActivity
        // launch returns once the activity has been created, so activity is assigned before it is
        // returned.
        ActivityScenario.launch(MainActivity::class.java).onActivity { activity = it }
        return activity
    }

    /** Retrofit posts answers to the main looper, which runs here only when the host lets it. */
    fun await(compose: ComposeTestRule, condition: () -> Boolean) = compose.waitUntil(10_000) {
        // Without idling, posted callbacks never run and the condition stays false until the 10 s
        // timeout.
        shadowOf(getMainLooper()).idle()
        condition()
    }

    /** The screen as drawn, under Robolectric's native graphics. */
    fun screenshot(activity: MainActivity): Bitmap {
        val view = activity.window.decorView
        // Width and height are zero before layout, and createBitmap throws on a zero size.
        return Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
    }
}
