/*
 * Drives a Google OAuth2 sign-in shown in a WebView dialog. The dialog closes once a redirect
 * carries a code or an error, and each finished page is scanned for the code, which is stored on
 * the LoginManager. With a stored code, an asynchronous OkHttp call exchanges it at GoogleData's
 * token URL, and the returned id_token is passed to LoginManager.login. Failures are only logged,
 * and nothing is reported back to the dialog.
 */
package com.Renrivo.android.slitte.manager

import android.app.Dialog
import android.net.Uri
import android.text.TextUtils
import android.webkit.URLUtil
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.Renrivo.android.helpers.OkHttpClientHelper
import com.Renrivo.android.slitte.manager.Google.GoogleData
import com.renrivo.javaLogger.Log
import com.renrivo.loggerInterface.LogData
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONObject

internal class AuthGoogleLoginWebViewClient(private val mAuthDialog: Dialog,
                                            private val mManager: LoginManager) : WebViewClient() {

    override fun shouldOverrideUrlLoading(view: WebView,
                                          request: WebResourceRequest): Boolean {
        // Returning false lets the WebView load the URL anyway, so onPageFinished still sees the
        // redirect carrying the code even after the dialog is dismissed here.
        if (!URLUtil.isValidUrl(request.url.toString()) || !TextUtils.isEmpty(request.url.getQueryParameter(
                "code")) || !TextUtils.isEmpty(request.url.getQueryParameter("error"))) {
            mAuthDialog.dismiss()
        }

        return false
    }

    override fun onPageFinished(view: WebView, url: String) {
        super.onPageFinished(view, url)
        if (url.contains("code=")) {
            mManager.oAuth2Code = Uri.parse(url).getQueryParameter("code")
        } else if (url.contains("error=")) {
            val s: String = LoginManager.TAG
            Log.w(s, "Google OAuth2 login failed", LogData().add("url", url))
        }

        // This reads the manager's stored code rather than this URL, so once a code is set, every
        // later finished page also starts the exchange.
        if (TextUtils.isEmpty(mManager.oAuth2Code)) {
            return
        }
        val client = OkHttpClientHelper.getCertificateClient()
        client.newCall(
            Request.Builder().url(GoogleData.getTokenUrl(mManager.oAuth2Code!!)).head()
                .post(RequestBody.create(null, ByteArray(0))).build()).enqueue(
            object : Callback {
                override fun onFailure(call: Call, ex: IOException) {
                    val s: String = LoginManager.TAG
                    Log.w(s, ex, "Failed to get token for Google OAuth2 login")
                }

                override fun onResponse(call: Call, response: Response) {
                    try {
                        // Non-200 replies are dropped without a log entry; a missing id_token
                        // field makes getString throw, which lands in the catch below.
                        if (response.code == 200 && response.body != null) {
                            val object1 = JSONObject(response.body!!.string())
                            val idToken = object1.getString("id_token")
                            mManager.login(idToken)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        val s: String = LoginManager.TAG
                        Log.e(s, e, "Error during Google OAuth2 login")
                    } finally {
                        response.close()
                    }
                }
            }
        )
    }
}
