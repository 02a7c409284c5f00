/*
 * Builds one instance lazily from the first argument passed, with double-checked locking; later
 * arguments are ignored.
 */
package com.Renrivo.android.slitte.ar

open class Singleton<out T: Any, in A: Any>(creator: (A) -> T) {
    @Volatile private var instance: T? = null
    private var creator: ((A) -> T)? = creator

    fun instance(arg: A): T = instance ?: synchronized(this) {
        instance ?: creator!!(arg).also {
            instance = it
            creator = null
        }
    }
}
