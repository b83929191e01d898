package script

/** A script value; [UNDEFINED] is the value of nothing. */
open class Value(@JvmField val content: Any? = null) {
    companion object {
        @JvmField
        val UNDEFINED = Value()
    }
}
