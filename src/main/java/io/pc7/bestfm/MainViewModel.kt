/*
 * Exposes the latest songs response and a loading flag as LiveData, and refreshes them with an
 * asynchronous Retrofit call. getSongs raises the flag and queues the request. The callback then
 * publishes the body and lowers the flag.
 */
package io.pc7.bestfm

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.quavetec.media24.data.rest.ServiceGenerator
import com.quavetec.media24.data.rest.Webservice
import io.pc7.bestfm.rest.model.SongsResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MainViewModel : ViewModel() {
    var service: Webservice = ServiceGenerator.createService(Webservice::class.java)
    var songsResponse: MutableLiveData<SongsResponse?> = MutableLiveData(null)
    /**
     * Starts as true so the UI shows loading before the first request finishes.
     */
    var loading: MutableLiveData<Boolean> = MutableLiveData(true)

    fun getSongs() {
        loading.value = true
        // Setting value directly relies on Retrofit's Android callbacks running on the main
        // thread.
        service.getSongs().enqueue(object : Callback<SongsResponse?> {
            override fun onResponse(
                call: Call<SongsResponse?>,
                response: Response<SongsResponse?>
            ) {
                // The body is null on a non-2xx response or empty body; loading is reset all the same.
                Log.d("VIEWMODEL", "onResponse: ${response.body()?.lastSongs}")
                songsResponse.value = response.body()
                loading.value = false
            }

            // A failure clears only the flag, so songsResponse keeps its previous value.
            override fun onFailure(call: Call<SongsResponse?>, t: Throwable) {
                loading.value = false
            }

        })
    }
}
