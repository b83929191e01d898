/*
 * Bundles a millisecond delay with a list of trigger names and a group; every field defaults to
 * zero or empty.
 */
package app.config

data class CrossTaskDelayConfig(
    val delayInMillis: Long = 0,
    val triggers: List<String> = emptyList(),
    val group: String = ""
)
