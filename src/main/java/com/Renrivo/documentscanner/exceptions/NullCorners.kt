package com.renrivo.documentscanner.exceptions

/** No document outline was found in the picture. */
class NullCorners : Throwable("No corners detected")
