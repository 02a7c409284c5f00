package com.Renrivo.android.sdk.login.tobit.models

/**
 * Immutable pair of expiry and token strings; both are required and non-null.
 */
data class GuardedAccountData(
    val expires: String,
    val token: String
)
