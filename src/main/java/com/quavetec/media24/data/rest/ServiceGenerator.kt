/*
 * Builds one shared Retrofit instance that parses JSON with Moshi, using Kotlin reflection, and
 * creates typed service proxies from it. The base URL comes from the bestfm.api.url system
 * property and falls back to Webservice.API_URL.
 */
package com.quavetec.media24.data.rest

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

object ServiceGenerator {

    private val builder: Retrofit.Builder = Retrofit.Builder()
        .baseUrl(System.getProperty("bestfm.api.url", Webservice.API_URL))
        .addConverterFactory(MoshiConverterFactory.create(Moshi.Builder().add(KotlinJsonAdapterFactory()).build()))

    private val httpClient = OkHttpClient.Builder()

    /**
     * This is built once, when the object is first accessed, so a URL override must be set before
     * then.
     */
    private val retrofit: Retrofit = builder.client(httpClient.build()).build()

    fun <S> createService(serviceClass: Class<S>): S {
        return retrofit.create(serviceClass)
    }
}
