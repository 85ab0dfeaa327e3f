/*
 * Plays a live radio stream with MediaPlayer and shows a Compose screen with the current, next and
 * recent songs from MainViewModel. onCreate asks for song data, starts preparing the player in the
 * background and only then sets the content, so every composable that touches mediaPlayer finds it
 * assigned. The play button and the prepared listener share the prepared and playWhenPrepared
 * flags, so a tap made before preparation is acted on when preparation completes. Song text comes
 * from viewModel.songsResponse as observed state, so each new response recomposes the card and the
 * list. The player is released in onDestroy.
 */
package io.pc7.bestfm

import android.media.AudioAttributes
import android.media.MediaPlayer
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.Image
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Card
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Slider
import androidx.compose.material.SliderDefaults
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.VolumeMute
import androidx.compose.material.icons.filled.VolumeUp
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.pc7.bestfm.rest.model.SongsResponse
import kotlinx.coroutines.delay

class MainActivity : ComponentActivity() {
    /**
     * Scoped to the activity by viewModels(), so onCreate and every composable below work on the
     * same instance and the same songsResponse.
     */
    val viewModel: MainViewModel by viewModels()
    /**
     * Assigned in musicStreamPrepare; reading it before that call throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mediaPlayer: MediaPlayer
    // The stream prepares in the background; a tap before it is ready is carried out once it is.
    var prepared = false
    /**
     * Set to the button's isPlaying after every tap and read by the prepared listener. Both flags
     * are plain fields, not Compose state, so changing them never triggers recomposition.
     */
    var playWhenPrepared = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Requests song data before any UI exists; the composables pick up the result through
        // songsResponse.
        viewModel.getSongs()


        musicStreamPrepare()

        setContent {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black)
            ) {
                Screen()

            }
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Frees the player's native resources; mediaPlayer is not used after this.
        mediaPlayer.release()
    }


    @Composable
    fun Timer(
        totalTime: Long,
        initialValue: Float = 1f
    ) {
        // remember has no key, so the first totalTime is kept even if a later call passes another
        // value. With the 10000 that Screen passes, 100 steps of 100 ms bring it to 0.
        var timeLeft by remember { mutableStateOf(totalTime) }


        SongsList()

        // Counts the remaining time down; each change restarts the effect
        LaunchedEffect(key1 = timeLeft) {
            // The effect is keyed on timeLeft, so each decrement relaunches it and the chain ends
            // once the value is no longer positive. For example, 250 goes to 150, then 50, then
            // -50, and stops there.
            if (timeLeft > 0) {
                delay(100L)
                timeLeft -= 100L
            }
        }
    }


    @Composable
    fun Screen() {
        Column(Modifier
            .fillMaxWidth()
            .padding(top = 20.dp)
        ) {
            // fillMaxHeight(0.9f) gives this column nine tenths of the height, which leaves the
            // last tenth for VolumeRow below it.
            Column(Modifier
                .fillMaxWidth()
                .fillMaxHeight(0.9f), horizontalAlignment = Alignment.CenterHorizontally) {

                Spacer(modifier = Modifier.height(18.dp))
                Box(
                    modifier = Modifier.height(75.dp)
                ) {
                    val imageModifier = Modifier.fillMaxSize()
                    val painter = painterResource(id = R.drawable.bestfm_logo)


                    Image(painter = painter, contentDescription = "bestfmlogo", modifier = imageModifier)
                }
                Spacer(modifier = Modifier.height(30.dp))
                FullCard()
                PlayPauseButton()
                // Timer draws SongsList, so the song list appears here under the play button.
                Timer(10000L)
            }
            VolumeRow()

        }
    }


    @Composable
    fun FullCard() {
        // observeAsState yields null until the LiveData holds a value, which is why ImageCard
        // takes a nullable response.
        val response = viewModel.songsResponse.observeAsState();

        val painter = painterResource(id = R.drawable.note)
        // The card is inset 16 dp at the sides, the same as the padding SongsList uses.
        Box(
            Modifier
                .fillMaxWidth()
                .padding(start = 16.dp, top = 20.dp, end = 16.dp),

            ) { ImageCard(painter, "kermit", "kermit", response = response.value) }

    }



    @Composable
    fun ImageCard(
        painter: Painter,
        contentDescription: String,
        title: String,
        modifier: Modifier = Modifier,
        response: SongsResponse?,
    ) {
        Card(
            modifier = modifier
                .fillMaxWidth(),
            shape = RoundedCornerShape(0.dp),
            border = BorderStroke(2.dp, Color.White)
        ) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Image(painter = painter, contentDescription = contentDescription, modifier = modifier)
                // With a null response or currentSong, the string templates print "null - null"
                // and do not throw.
                Text("${response?.currentSong?.artist} - ${response?.currentSong?.title}")
            }
        }
    }

    @Composable
    fun PlayPauseButton() {
        // Both values survive recomposition and start in the not-playing state with the play icon,
        // whatever the player is doing.
        var isPlaying by remember { mutableStateOf(false) }
        var buttonIcon by remember { mutableStateOf(Icons.Filled.PlayArrow) }
        IconButton(
            onClick = {
                if (isPlaying) {
                    // start and pause are only called on a prepared player. Tapping play before
                    // preparation just sets isPlaying and playWhenPrepared to true, and the
                    // listener starts playback later. A second tap before then sets
                    // playWhenPrepared back to false, so nothing plays.
                    if (prepared) mediaPlayer.pause()
                    buttonIcon = Icons.Filled.PlayArrow
                } else {
                    if (prepared) mediaPlayer.start()
                    buttonIcon = Icons.Filled.Pause
                }
                isPlaying = !isPlaying
                playWhenPrepared = isPlaying
            },
            modifier = Modifier
                .padding(vertical = 7.dp)
                .width(60.dp)
                .height(60.dp)
        ) {
            Image(
                imageVector = buttonIcon,
                contentDescription = "play",
                modifier = Modifier.fillMaxSize(),
                colorFilter = ColorFilter.tint(Color(0xFFe7134f))
            )
        }
    }

    @Composable
    fun SongsList() {
        // Keyed on Unit, so getSongs runs once when SongsList enters the composition and not on
        // each recomposition.
        LaunchedEffect(Unit) { viewModel.getSongs() }
        val response = viewModel.songsResponse.observeAsState()

        // A spinner stays in place until the first response arrives.
        if (response.value == null) {
            CircularProgressIndicator(color = Color(0xFFe7134f))
        } else {
            val scrollState = rememberScrollState()
            Column(modifier = Modifier
                .verticalScroll(scrollState)
                .padding(horizontal = 16.dp)
            ) {
                // Rows follow this order: the next song in white, the current song in the accent
                // tint, then each of lastSongs in white.
                Row {
                    Text(
                        response.value?.nextSong?.playTimeStart ?: "",
                        style = TextStyle(color = Color.White, fontSize = 16.sp)
                    )
                    Text(" ")
                    Text(
                        "${response.value?.nextSong?.artist} - ${response.value?.nextSong?.title}",
                        style = TextStyle(color = Color.White, fontSize = 16.sp)
                    )
                }

                Row {
                    Text(response.value?.currentSong?.playTimeStart ?: "",
                        style = TextStyle(color = Color(0xFFe7134f), fontSize = 16.sp)
                    )
                    Text(" ")
                    Text("${response.value?.currentSong?.artist} - ${response.value?.currentSong?.title}",
                        style = TextStyle(color = Color(0xFFe7134f), fontSize = 16.sp)
                    )
                }

                // orEmpty turns a null lastSongs into an empty list, so no rows are added and
                // nothing throws.
                response.value?.lastSongs.orEmpty().forEach { song ->
                    Row {
                        Text(
                            song.playTimeStart,
                            style = TextStyle(color = Color.White, fontSize = 16.sp)
                        )
                        Text(" ")
                        Text(
                            "${song.artist} - ${song.title}",
                            style = TextStyle(color = Color.White, fontSize = 16.sp)
                        )
                    }
                }
            }
        }
    }




    @Composable
    fun VolumeRow() {
        // Starts at half volume. The Slider's default range is 0 to 1, the same range setVolume
        // takes per channel.
        var sliderPosition by remember { mutableStateOf(0.5f) }
        Row(modifier = Modifier.padding(start=6.dp, top=6.dp, end=6.dp),) {
            Icon(
                imageVector = Icons.Filled.VolumeMute,
                contentDescription = "",
                modifier = Modifier.size(45.dp),
                tint = Color(0xFFe7134f)
            )
            Spacer(modifier = Modifier.width(6.dp))
            Box(
                modifier = Modifier
                    .fillMaxWidth(0.8f)
                    .padding(bottom = 0.dp)

            ) {
                Slider(
                    value = sliderPosition, onValueChange =
                    { newValue ->
                        sliderPosition = newValue
                    },
                    colors = SliderDefaults.colors(
                        thumbColor = Color(0xFFe7134f),
                        activeTrackColor = Color(0xFFe7134f)
                    )
                )
                // This call runs on each recomposition of the Box, so every slider move sets the
                // left and right channels to the same value; 0.5 means half volume on both.
                mediaPlayer.setVolume(sliderPosition, sliderPosition)
            }
            Spacer(modifier = Modifier.width(6.dp))
            Icon(
                imageVector = Icons.Filled.VolumeUp,
                contentDescription = "",
                modifier = Modifier.size(45.dp),
                tint = Color(0xFFe7134f)
            )
        }
    }


    /**
     * Builds the player, configures it for media music, sets the stream source and the prepared
     * listener, and then starts preparation.
     */
    fun musicStreamPrepare() {

        // This runs before setContent, so the buttons and slider act on this instance. prepareAsync()
        // returns at once and reports a network error to the player, not as an exception.
        mediaPlayer = MediaPlayer().apply {

            // Audio attributes are applied before preparation starts, because MediaPlayer only
            // takes them before prepare or prepareAsync.
            setAudioAttributes(
                AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .build()
            )
            setDataSource("https://live.radio.si/BestFM")
            setOnPreparedListener {
                // prepared is set first, so every later tap calls start or pause directly.
                // Playback then starts only if the most recent tap left playWhenPrepared true.
                prepared = true
                if (playWhenPrepared) it.start()
            }
            prepareAsync()
        }
    }
}
