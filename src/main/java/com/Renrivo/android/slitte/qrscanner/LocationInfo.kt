package com.Renrivo.android.slitte.qrscanner

/** The site part of a scanned code's answer (ChaynsCode.locationInfo); the app reads none of its fields. */
class LocationInfo
