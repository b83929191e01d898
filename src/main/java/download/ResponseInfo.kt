package download

import java.util.TreeMap

/**
 * The status and headers an URL answered with; both null when the request failed. Header names
 * are matched case-insensitively, as HTTP defines them and as Android's own header map does.
 */
class ResponseInfo(val statusCode: Int?, headers: Map<String?, List<String>>?) {
    val headers: Map<String?, List<String>>? =
        headers?.let { TreeMap<String?, List<String>>(nullsFirst(String.CASE_INSENSITIVE_ORDER)).apply { putAll(it) } }
}
