package xd

import app.errors.ObjectHolder

/** An Android component that carries its own container. */
interface KoinComponentHost {
    fun getKoin(): ObjectHolder
}
