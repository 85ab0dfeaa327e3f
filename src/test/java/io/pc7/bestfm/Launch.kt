package io.pc7.bestfm

import android.graphics.Bitmap
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

/**
 * The start: runs the app as its host does, against the song service's stand-in on port 8099
 * (`mvn test -Dtest=Launch`), prints the texts on its screen and writes target/screen.png.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launch {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        // Port 8099 must match the port SongService is started with.
        val activity = Host.launch("http://localhost:8099/api/lastsongsxml/bestfm/")
        // Waits for a parsed answer rather than the end of loading, so a failed fetch times out
        // here.
        Host.await(compose) { activity.viewModel.songsResponse.value != null }
        compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text)).fetchSemanticsNodes()
            .forEach { println(it.config[SemanticsProperties.Text].joinToString()) }
        File("target/screen.png").outputStream().use {
            // PNG is lossless, so the quality 100 has no effect.
            Host.screenshot(activity).compress(Bitmap.CompressFormat.PNG, 100, it)
        }
    }
}
