package com.quavetec.media24.data.rest

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

object ServiceGenerator {

    private val builder: Retrofit.Builder = Retrofit.Builder()
        .baseUrl(Webservice.API_URL)
        .addConverterFactory(MoshiConverterFactory.create())

    private val httClient = OkHttpClient.Builder()

    /**
     * One Retrofit instance is built when the object is first used and shared by every service it
     * creates.
     */
    private val retrofit: Retrofit = builder.client(httClient.build()).build()

    fun <S> createService(serviceClass: Class<S>): S {
        return retrofit.create(serviceClass)
    }
}
