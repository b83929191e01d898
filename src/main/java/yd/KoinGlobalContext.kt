package yd

import app.errors.ObjectHolder

/** The container that the app made global at its start; null until then. */
object KoinGlobalContext {
    @JvmField
    var koin: ObjectHolder? = null
}
