package com.Renrivo.android.slitte.events

/**
 * Is posted as soon a login process with Apple has been finished. [accessCode] is needed to finish
 * the login process. If [canceled] is true the login process was canceled before finishing.
 */
class OnAppleLoggedInEvent(
    var accessCode: String?,
    val canceled: Boolean
)
