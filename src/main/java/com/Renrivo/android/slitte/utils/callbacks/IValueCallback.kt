package com.Renrivo.android.slitte.utils.callbacks

/** Hands one result to the waiting caller; a callback taking `T?` also serves where `T` is handed. */
fun interface IValueCallback<in T> {
    fun callback(value: T)
}
