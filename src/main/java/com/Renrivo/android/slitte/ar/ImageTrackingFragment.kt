package com.Renrivo.android.slitte.ar

private val TAG = "ImageTrackingFragment"

private const val QR_SCANNING_FRAME_INTERVAL = 10
private const val INTENT_QR_CODE_RESULT = "INTENT_QR_CODE_RESULT"
private const val GLB_EXTENSION = ".glb"
