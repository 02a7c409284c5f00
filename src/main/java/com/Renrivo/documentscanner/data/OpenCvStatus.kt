/*
 * Outcomes reported by the OpenCV loading callback.
 */
package com.renrivo.documentscanner.data

enum class OpenCvStatus {
    LOADED, ERROR
}
