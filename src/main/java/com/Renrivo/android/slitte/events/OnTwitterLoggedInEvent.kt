package com.Renrivo.android.slitte.events

/**
 * Is posted as soon a login process with Twitter has been finished. [oauthToken] and
 * [oauthVerifier] are needed to finish the login process. If [canceled] ist true the login process
 * was canceled manually before finishing.
 *
 * @constructor Creates a new instance of [OnTwitterLoggedInEvent].
 *
 * @property oauthToken The token which is needed to finish the login.
 * @property oauthVerifier The secret key which is needed to finish the login.
 * @property canceled Whether or not the login was canceled.
 */
class OnTwitterLoggedInEvent(
    var oauthToken: String?,
    var oauthVerifier: String?,
    val canceled: Boolean
)
