/*
 * Drives MainActivity under Robolectric against a shared MockWebServer and checks its screen, its
 * parsed song answer and its MediaPlayer. Each test calls launch, which either releases the answer
 * at once or holds it. The dispatcher blocks on the companion's gate, so tests passing null can
 * see the screen while the request is still pending. View-model checks come after awaitAnswer,
 * which pumps the main looper until loading turns false.
 */
package io.pc7.bestfm

import android.media.MediaPlayer
import android.os.Looper.getMainLooper
import android.os.SystemClock
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.ext.junit.runners.AndroidJUnit4
import io.pc7.bestfm.rest.model.Song
import io.pc7.bestfm.rest.model.SongsResponse
import java.time.Duration
import java.util.concurrent.CompletableFuture
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.State

@RunWith(AndroidJUnit4::class)
class MainActivityTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private lateinit var activity: MainActivity

    private val next = Song("n.mp3", "Next", "Song", "12:10")
    private val now = Song("c.mp3", "Now", "Song", "12:05")
    private val past = listOf(Song("a.mp3", "Past", "One", "12:00"), Song("b.mp3", "Past", "Two", "11:55"))
    private val songs = SongsResponse("Best FM", next, now, "2", past)
    /**
     * Carries the same content as songs, so a parsed answer can be compared with it by equality.
     * Its only "title":"Best FM" key is the top-level one, which the missing-field test strips.
     */
    private val json = """{"title":"Best FM","nextSong":${song(next)},"currentSong":${song(now)},
        "lastSongsNumber":"2","lastSongs":[${past.joinToString(",") { song(it) }}]}"""

    private fun song(s: Song) = """{"fileName":"${s.fileName}","artist":"${s.artist}",""" +
        """"title":"${s.title}","playTimeStart":"${s.playTimeStart}"}"""

    /** Starts MainActivity as Android does; the service holds its answers until [answer] is given. */
    private fun launch(answer: MockResponse? = MockResponse().setBody(json), prepareMs: Int = 0) {
        // A fresh future for each launch; with a null answer it stays open, so the request waits
        // until the test calls gate.complete.
        gate = CompletableFuture()
        answer?.let { gate.complete(it) }
        activity = Host.launch(server.url("/api/lastsongsxml/bestfm/").toString(), prepareMs)
    }

    /**
     * Relies on loading turning false on success and on failure alike, so the 500 and
     * missing-field tests use it too.
     */
    private fun awaitAnswer() = Host.await(compose) { activity.viewModel.loading.value == false }

    @Test
    fun showsLogoAndPlayButton() {
        launch()
        compose.onNodeWithContentDescription("bestfmlogo").assertIsDisplayed()
        compose.onNodeWithContentDescription("play").assertIsDisplayed()
    }

    @Test
    fun goodAnswerReachesSongsResponse() {
        launch()
        awaitAnswer()
        assertEquals(songs, activity.viewModel.songsResponse.value)
    }

    @Test
    fun nonSuccessAnswerResetsLoadingWithoutCrash() {
        launch(MockResponse().setResponseCode(500))
        awaitAnswer()
        assertNull(activity.viewModel.songsResponse.value)
    }

    @Test
    fun answerMissingFieldFailsAndKeepsEarlierSongs() {
        launch(null)
        // Set before the held answer is released, so the assertion shows that a failed parse
        // leaves an earlier value in place.
        activity.viewModel.songsResponse.value = songs
        gate.complete(MockResponse().setBody(json.replace(""""title":"Best FM",""", "")))
        awaitAnswer()
        assertEquals(songs, activity.viewModel.songsResponse.value)
    }

    @Test
    fun songsAreFetchedOnceNotOnEachRecomposition() {
        // The companion's server also counts requests from earlier tests, so only the difference
        // is checked. The twenty pauses give recompositions a chance to send more requests, which
        // would raise the count above 2.
        val before = server.requestCount
        launch(null)
        compose.waitForIdle()
        gate.complete(MockResponse().setBody(json))
        awaitAnswer()
        repeat(20) {
            Thread.sleep(20)
            compose.waitForIdle()
        }
        assertEquals(2, server.requestCount - before)
    }

    @Test
    fun cardShowsCurrentSong() {
        launch()
        awaitAnswer()
        compose.onNode(hasText("Now - Song") and hasAnySibling(hasContentDescription("kermit"))).assertIsDisplayed()
    }

    @Test
    fun songListShowsProgressUntilAnswerThenSongs() {
        // An indeterminate progress indicator must exist while the answer is held and vanish once
        // it is applied.
        val progress = hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)
        launch(null)
        compose.onNode(progress).assertExists()
        gate.complete(MockResponse().setBody(json))
        awaitAnswer()
        compose.onNode(progress).assertDoesNotExist()
        for (s in listOf(next, now) + past) {
            compose.onNode(hasText(s.playTimeStart) and hasAnySibling(hasText("${s.artist} - ${s.title}"))).assertExists()
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun playTogglesPlayerAndShowsItsIcon() {
        launch()
        val icon = compose.onNodeWithContentDescription("play").fetchSemanticsNode().boundsInWindow.center
        // 0xFFE7134F is a Long literal in Kotlin, so toInt gives the signed int that getPixel
        // returns. Native graphics mode is what puts real pixels in the screenshot.
        assertEquals(0xFFE7134F.toInt(), Host.screenshot(activity).getPixel(icon.x.toInt(), icon.y.toInt()))
        val player = shadowOf(activity.mediaPlayer)
        // With prepareMs at 0 the player is prepared when launch returns, and each tap then
        // toggles between started and paused.
        assertEquals(State.PREPARED, player.state)
        compose.onNodeWithContentDescription("play").performClick()
        assertEquals(State.STARTED, player.state)
        compose.onNodeWithContentDescription("play").performClick()
        assertEquals(State.PAUSED, player.state)
    }

    @Test
    fun slowStreamDoesNotHoldUpTheScreenAndATapPlaysItOnceReady() {
        val start = SystemClock.uptimeMillis()
        launch(prepareMs = 5_000)
        // uptimeMillis is Robolectric's own clock, so launch must return before the 5000 ms
        // preparation elapses on it.
        assertTrue(SystemClock.uptimeMillis() - start < 5_000)
        compose.onNodeWithContentDescription("play").performClick()
        // The tap lands before preparation ends. Advancing the looper 5 s completes it, and the
        // player must then be started without a second tap.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertEquals(State.STARTED, shadowOf(activity.mediaPlayer).state)
    }

    @Test
    fun recreatingReleasesEveryPlayerTheActivityMade() {
        val made = mutableListOf<MediaPlayer>()
        // Records every MediaPlayer created from here on, so the first activity's players can be
        // checked after recreate.
        ShadowMediaPlayer.setCreateListener { player, _ -> made += player }
        launch()
        val first = made.toList()
        activity.recreate()
        shadowOf(getMainLooper()).idle()
        assertEquals(first.map { State.END }, first.map { shadowOf(it).state })
    }

    @Test
    fun sliderSetsBothChannels() {
        launch()
        val player = shadowOf(activity.mediaPlayer)
        compose.waitForIdle()
        // waitForIdle first lets composition apply the initial volume before both channels are
        // read.
        assertEquals(0.5f to 0.5f, player.leftVolume to player.rightVolume)
        compose.onNode(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))
            .performSemanticsAction(SemanticsActions.SetProgress) { it(0.8f) }
        compose.waitForIdle()
        assertEquals(0.8f to 0.8f, player.leftVolume to player.rightVolume)
    }

    companion object {
        /**
         * Written by the test thread in launch and read by the server's dispatch thread.
         */
        @Volatile
        var gate = CompletableFuture<MockResponse>()
        val server = MockWebServer().apply {
            dispatcher = object : Dispatcher() {
                // Blocks the server thread until the current gate completes. After that, every
                // later request gets the same response.
                override fun dispatch(request: RecordedRequest): MockResponse = gate.get()
            }
        }
    }
}
