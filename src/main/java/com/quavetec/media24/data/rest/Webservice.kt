/*
 * Declares the Retrofit GET endpoint that fetches the station's recent songs as JSON, relative to
 * API_URL.
 */
package com.quavetec.media24.data.rest

import io.pc7.bestfm.rest.model.SongsResponse
import retrofit2.Call
import retrofit2.http.GET

interface Webservice {
    companion object {
        const val API_URL = "https://data.radio.si/api/lastsongsxml/bestfm/"
    }

    @GET("json?API_KEY_PLACEHOLDER")
    fun getSongs(): Call<SongsResponse>
}
