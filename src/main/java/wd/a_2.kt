package wd

import app.errors.ObjectHolder

/** The started container's application object: [a] is the container (an ObjectHolder of kind 14). */
class a_2(@Suppress("UNUSED_PARAMETER") marker: Any?) {
    @JvmField
    val a = ObjectHolder(14)
}
