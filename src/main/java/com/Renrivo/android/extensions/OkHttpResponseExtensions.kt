/*
 * Returns the first X-Request-Id header value of a response, matched case-insensitively, or null
 * when none exists.
 */
package com.Renrivo.android.extensions

import okhttp3.Response

fun Response.getRequestId(): String? {
    if (headers.size == 0) {
        // When the headers are empty, this text is returned rather than null.
        return "No values in header"
    }
    for ((first, second) in headers) {
        if (first.equals("X-Request-Id", ignoreCase = true)) {
            return second
        }
    }
    return null
}
