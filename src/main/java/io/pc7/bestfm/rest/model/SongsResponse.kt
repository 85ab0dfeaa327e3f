/*
 * Top-level songs JSON holding the current, next and recent tracks.
 */
package io.pc7.bestfm.rest.model

data class SongsResponse(
    val title: String,
    val nextSong: Song,
    val currentSong: Song,
    val lastSongsNumber: String,
    val lastSongs: List<Song>,
)
