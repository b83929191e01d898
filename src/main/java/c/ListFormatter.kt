package c

/** Writes a list as its items joined by commas, e.g. [1, 2, 3] as "1,2,3". */
object ListFormatter {
    @JvmStatic
    fun format(list: List<*>): String = list.joinToString(",")
}
