package com.Renrivo.android.slitte.data.model

import com.Renrivo.android.slitte.manager.LoginManager

/** The user's account and guarded accounts, handed to a page (getGuardedAccounts). */
class CurrentAccounts {
    class Account(val personId: String?, val firstName: String?, val lastName: String?)

    /** Person id of the account in use. */
    val currentPersonId: String? = LoginManager.getInstance().currentPersonId

    val accounts: List<Account> =
        LoginManager.getInstance().tobitSession?.guardedAccounts.orEmpty().map { Account(it.personId, it.firstname, it.lastname) }
}
