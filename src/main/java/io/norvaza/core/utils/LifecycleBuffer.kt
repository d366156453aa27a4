package io.norvaza.core.utils

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

/**
 * Values handed from one screen or service to another, one process-wide entry per key: any owner
 * reads what any other saved. An entry lives as long as the owner that saved it; when that owner
 * is destroyed it is dropped once the main thread has finished its current work, so the screen
 * that comes back to the front in that same step still reads it.
 */
class LifecycleBuffer private constructor(private val owner: LifecycleOwner) {

    operator fun get(key: String): Any? = entries[key]?.value

    fun save(key: String, value: Any) {
        if (owner.lifecycle.currentState == Lifecycle.State.DESTROYED) return
        entries[key] = Entry(owner, value)
        if (watchedOwners.add(owner)) owner.lifecycle.addObserver(DropOnDestroy)
    }

    fun remove(key: String) {
        entries.remove(key)
    }

    private class Entry(val owner: LifecycleOwner, val value: Any)

    private object DropOnDestroy : DefaultLifecycleObserver {
        override fun onDestroy(owner: LifecycleOwner) {
            watchedOwners.remove(owner)
            mainHandler.post { entries.values.removeAll { it.owner == owner } }
        }
    }

    companion object {
        private val entries = mutableMapOf<String, Entry>()
        private val watchedOwners = mutableSetOf<LifecycleOwner>()
        private val mainHandler = Handler(Looper.getMainLooper())

        operator fun get(owner: LifecycleOwner): LifecycleBuffer = LifecycleBuffer(owner)
    }
}
