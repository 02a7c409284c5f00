package com.Renrivo.android.slitte.events

/**
 * Is posted as soon a login process with PayPal has been finished. [accessCode] is needed to finish
 * the login process. If [canceled] is true the login process was canceled before finishing.
 */
class OnPaypalLoggedInEvent(
    var accessCode: String?,
    val canceled: Boolean
)
