package io.pc7.bestfm

import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/** What Android and the device do for the app before MainActivity starts, under Robolectric. */
object Host {
    fun prepare(apiUrl: String) {
        System.setProperty("bestfm.api.url", apiUrl)
        // Retrofit calls back on the main looper, as on Android, only where the VM is Dalvik.
        val vm = System.getProperty("java.vm.name")
        System.setProperty("java.vm.name", "Dalvik")
        try {
            Class.forName("retrofit2.Platform")
        } finally {
            System.setProperty("java.vm.name", vm)
        }
        // The live stream that musicStreamPrepare plays, as ShadowMediaPlayer's device knows it.
        ShadowMediaPlayer.addMediaInfo(
            DataSource.toDataSource("https://live.radio.si/BestFM"),
            ShadowMediaPlayer.MediaInfo(60_000, 0)
        )
    }
}
