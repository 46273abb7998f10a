/*
 * Declares a Retrofit POST to sendTools/report that sends a raw request body and emits a
 * ResponseString Observable.
 */
package cn.ixsarex.rights.sdk.rest

import cn.ixsarex.rights.sdk.models.ResponseString
import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST

interface ApiTsaService {
    @POST("sendTools/report")
    fun putReportUrl(@Body body: RequestBody): Observable<ResponseString>

}
