/*
 * Sends passwordless login emails through a Retrofit client. The client is built once per instance
 * from the given OkHttp client and base URL, and it posts a Gson-serialized request with an
 * optional token.
 */
package com.pritelor.auth.data.remote

import com.pritelor.api.EventbaseV4Api
import com.pritelor.auth.data.model.SendEmailResult
import io.reactivex.Single
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class EBPasswordlessLoginService(okHttpClient: OkHttpClient, baseUrl: String) : PasswordlessLoginService {

    private val retrofit: Retrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()

    /**
     * Failures never reach the caller as errors. A 429 response yields success false and throttled
     * true, and a thrown error yields both false.
     */
    override fun sendLoginEmail(eventCode: String, email: String, token: String?): Single<SendEmailResult> {
        val request = EBSendLoginEmailRequest(eventCode, email)
        return retrofit.create(EventbaseV4Api::class.java)
                .sendMagicLinkEmail(request, token)
                .map { response -> SendEmailResult(response.isSuccessful, response.code() == 429) }
                .onErrorReturn { SendEmailResult(false) }
    }
}
