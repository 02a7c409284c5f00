/*
 * Checks whether a string looks like a base64 data URI.
 */
package com.Renrivo.android.extensions

import android.text.TextUtils

/**
 * Only checks the data: prefix and that base64 appears somewhere in the string.
 */
fun String.isBase64Url(): Boolean = !TextUtils.isEmpty(this) &&
        startsWith("data:") &&
        contains("base64")
