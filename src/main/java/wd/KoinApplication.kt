package wd

import app.errors.ObjectHolder

/** The started container's application object: [koin] is the container (an ObjectHolder of kind 14). */
class KoinApplication {
    @JvmField
    val koin = ObjectHolder(14)
}
