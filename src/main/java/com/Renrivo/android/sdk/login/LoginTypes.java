package com.Renrivo.android.sdk.login;

/** How a login session was opened; the name is sent as the authorization provider. */
public enum LoginTypes {
    None,
    Tobit,
    Facebook,
    DeviceToken
}
