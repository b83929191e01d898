package app.model

/** A latency prediction request summarised: the median, range and count of its results, and the results themselves as text. */
data class LatencyTarget(
    val host: String,
    val path: String,
    val tag: String,
    val score: Float,
    val percentile: Float,
    val scoreMin: Int,
    val scoreMax: Int,
    val samples: Int,
    val sketch: String,
    val label: String,
    val positive: Float,
    val hypercube: String,
)
