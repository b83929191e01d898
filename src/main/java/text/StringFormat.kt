package text

/** Joins text and numbers into one string. */
object StringFormat {
    @JvmStatic
    fun concat(vararg parts: Any?): String = parts.joinToString("")
}
