package com.Renrivo.android.interfaces

interface PermissionSuccessCallback {
    fun onSuccess()
}
