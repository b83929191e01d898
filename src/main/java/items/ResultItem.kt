package items

/** One stored test result as the map shows it. */
class ResultItem(
    val id: Long,
    val latitude: Double,
    val longitude: Double,
    val download: Double,
    val isCellular: Boolean,
    var label: String
)
