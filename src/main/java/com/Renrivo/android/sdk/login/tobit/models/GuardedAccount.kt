/*
 * Mutable account record with name, person id, account data and web token; all fields default to
 * null.
 */
package com.Renrivo.android.sdk.login.tobit.models

import com.Renrivo.android.sdk.login.tobit.models.json.WebTokenData

data class GuardedAccount(
    var firstname: String? = null,
    var lastname: String? = null,
    var personId: String? = null,
    var guardedAccountData: GuardedAccountData? = null,
    var webTokenData: WebTokenData? = null
)
