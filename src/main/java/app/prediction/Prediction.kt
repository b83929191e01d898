package app.prediction

import org.json.JSONArray

/** Latency predictions for one endpoint. */
object Prediction {
    /** The [percent] percentile of [values] by the nearest-rank rule. */
    @JvmStatic
    fun percentile(values: List<Float>, percent: Int): Float {
        val sorted = values.sorted()
        val rank = Math.ceil(percent / 100.0 * sorted.size).toInt().coerceIn(1, sorted.size)
        return sorted[rank - 1]
    }

    /** A request to predict an endpoint's latency: its name, label, score and the results measured so far. */
    class Request(host: String, path: String, val name: String, val label: String, hypercube: String, val score: Float = 0f) {
        val endpoint = Endpoint(host, path)

        /** The results, read from the JSON array text [hypercube]. */
        val results: List<Float> = JSONArray(hypercube).let { array ->
            (0 until array.length()).map { array.getDouble(it).toFloat() }
        }
    }

    data class Endpoint(val host: String, val path: String)
}
