package app.errors

import androidx.core.util.Pools

/** A pool of at most [capacity] released objects; [flag] is kept as the holder gave it. */
class ObjectPool<T>(capacity: Int, @JvmField val flag: Int) : Pools.SimplePool<T>(capacity)
