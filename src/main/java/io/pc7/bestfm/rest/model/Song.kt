/*
 * A single track from the songs JSON, with every field kept as a string.
 */
package io.pc7.bestfm.rest.model

data class Song(
    val fileName: String,
    val artist: String,
    val title: String,
    val playTimeStart: String,
)
