package maps

import items.ResultItem

/** Which of the results the map shows: all, those at or above the average download speed, or those below it. */
object ResultsFilter {
    enum class Type { ALL, BEST, WORST }

    fun apply(items: List<ResultItem>, type: Type): List<ResultItem> {
        if (type == Type.ALL || items.isEmpty()) return items
        val average = items.sumOf { it.download } / items.size
        return items.filter { if (type == Type.BEST) it.download >= average else it.download < average }
    }
}
