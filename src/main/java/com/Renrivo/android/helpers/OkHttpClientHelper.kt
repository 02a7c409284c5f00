package com.Renrivo.android.helpers

import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

/** HTTP clients that check the server certificate against the system's trusted authorities. */
object OkHttpClientHelper {
    fun getCertificateClientBuilder(): OkHttpClient.Builder = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)

    fun getCertificateClient(): OkHttpClient = getCertificateClientBuilder().build()
}
