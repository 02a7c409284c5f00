/*
 * Immutable value holding a person's first name, last name and id, all optional.
 */
package com.Renrivo.android.chayns.api.models

data class GuardedAccount(val firstname: String? = null, val lastname: String? = null, val personId: String? = null)
