/*
 * Checks that BestFmTheme gives MaterialTheme a dark palette with primary Purple200 when dark, and
 * a light palette with Purple500 otherwise.
 */
package io.pc7.bestfm

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material.Colors
import androidx.compose.material.MaterialTheme
import androidx.test.ext.junit.runners.AndroidJUnit4
import io.pc7.bestfm.ui.theme.BestFmTheme
import io.pc7.bestfm.ui.theme.Purple200
import io.pc7.bestfm.ui.theme.Purple500
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric

@RunWith(AndroidJUnit4::class)
class ThemeTest {
    /**
     * Composes the theme in a fresh, set-up activity and captures the colors seen inside it. They
     * must be assigned before the method returns, or reading the lateinit throws.
     */
    private fun colors(darkTheme: Boolean): Colors {
        lateinit var colors: Colors
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
            .setContent { BestFmTheme(darkTheme) { colors = MaterialTheme.colors } }
        return colors
    }

    @Test
    fun darkThemeGivesDarkPaletteAndLightThemeLightOne() {
        assertEquals(false to Purple200, colors(true).run { isLight to primary })
        assertEquals(true to Purple500, colors(false).run { isLight to primary })
    }
}
