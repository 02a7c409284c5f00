package com.Renrivo.android.slitte.ar

/** Result of [SceneActivity]: the result code and the URLs of the uploaded photos and videos. */
data class ARActivityResult(val code: Int?, val urls: ArrayList<String>?)
