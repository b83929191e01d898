/*
 * Summarises a Prediction.Request's float results into a LatencyTarget, next to the copied host,
 * path, name, score and label. The summaries are median, minimum, maximum, count, share of
 * positives, a JSON array of the raw values and a compact three-decimal text sketch. With no
 * results, the median, min, max and positive share become -1, and the sketch is "[]". reverse
 * rebuilds a request from the host, path, tag, label and that JSON array string only, so the
 * summary figures are not carried back.
 */
package app.convert

import app.core.BiConverter
import app.model.LatencyTarget
import app.prediction.Prediction
import java.text.DecimalFormat
import java.util.Collections
import org.json.JSONArray

class ResultMapper: BiConverter<Prediction.Request, LatencyTarget> {
    override fun convert(input: Prediction.Request): LatencyTarget {
        val host = input.endpoint.host
        val path = input.endpoint.path
        val tag = input.name
        val score = input.score

        // Median of the results cut to three decimals, e.g. 0.12345 becomes 123.45, then 123, then
        // 0.123. toInt drops the fraction rather than rounding. The value is -1 when there are no
        // results.
        val median = input.results.let {
            if (it.isNotEmpty()) {
                Prediction.percentile(it, 50)
                    .times(1000.0f)
                    .toInt()
                    .div(1000.0f)
            } else -1.0f
        }

        // Negative values are skipped, so the minimum is taken over non-negative results only;
        // with none left it is -1.
        val mlscoreMin = input.results.let {
            if (it.isNotEmpty()) {
                var min = Float.MAX_VALUE
                it.forEach { value ->
                    if (value >= 0 && value < min) min = value
                }
                if (min == Float.MAX_VALUE) -1.0f else min
            } else -1.0f
        }
        // Math.round on a Float gives the nearest Int with halves going up, so 2.5 becomes 3 and
        // the -1 fallback stays -1.
        val scoreMin = Math.round(mlscoreMin)

        val mlscoreMax = input.results.let {
            if (it.isNotEmpty()) {
                // Unlike the minimum above, this takes negative values into account, so a list of
                // only negatives yields its largest negative.
                Collections.max(it)
            } else -1.0f
        }
        val scoreMax = Math.round(mlscoreMax)

        val sampleCount = input.results.size
        val resultsArray = input.results.let { it ->
            val array = JSONArray()
            it.forEach {
                array.put(it)
            }

            array
        }.toString()

        val raw = input.label
        val positives = input.results.let { it ->
            var count = 0.0f
            it.forEach {
                if (it > 0) count++
            }

            // Strictly positive results over all results. For example, [0.5, 0.0, 2.0] gives 2/3 ≈
            // 0.667, because zero does not count as positive.
            if (it.isNotEmpty()) count/it.size else -1.0f
        }

        val sketch: String = input.results.let { list ->
            val decimalFormat = DecimalFormat("0.000")
            // DecimalFormat uses the default locale, so 1.5 may come out as "1,500" before the
            // comma swap below. Joining with ", " and stripping spaces turns [1.5, 0.25] into
            // "[1.500,0.250]".
            val skeleton = list
                .joinToString(", ") { value ->
                    var result = value.toString()
                    try {
                        result = decimalFormat.format(value)
                    } catch (e: IllegalArgumentException) {
                        // keep the unformatted value
                    }

                    // replace comma delimiter with dots
                    result.replace(",", ".")
                }
                .replace(" ", "")

            "[${skeleton}]"
        }

        return LatencyTarget(host = host,
            path = path,
            tag = tag,
            score = score,
            percentile = median,
            scoreMin = scoreMin,
            scoreMax = scoreMax,
            samples = sampleCount,
            sketch = sketch,
            label = raw,
            positive = positives,
            hypercube = resultsArray)
    }

    override fun reverse(output: LatencyTarget): Prediction.Request {
        // The arguments are positional, so this order of host, path, tag, label and JSON results
        // must match the Request constructor.
        return Prediction.Request(
            output.host,
            output.path,
            output.tag,
            output.label,
            output.hypercube
        )
    }
}
