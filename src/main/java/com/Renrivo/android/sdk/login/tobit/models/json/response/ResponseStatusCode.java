package com.Renrivo.android.sdk.login.tobit.models.json.response;

/** Outcome of a request to the login service. */
public enum ResponseStatusCode {
    SUCCESS,
    ERROR_UNAUTHORIZED,
    TOO_MANY_REQUESTS
}
