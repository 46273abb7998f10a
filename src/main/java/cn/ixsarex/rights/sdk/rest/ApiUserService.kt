/*
 * Declares a Retrofit POST to api/me that returns the response as a Gson JsonObject.
 */
package cn.ixsarex.rights.sdk.rest

import com.google.gson.JsonObject
import io.reactivex.Observable
import retrofit2.http.POST

interface ApiUserService {
    @POST("api/me")
    fun getApiMe(): Observable<JsonObject>
}
