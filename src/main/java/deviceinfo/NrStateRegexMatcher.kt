package deviceinfo

/**
 * Reads the 5G NR state that ServiceState prints (e.g. "nrState=CONNECTED") from its text.
 */
class NrStateRegexMatcher {
    /** The platform's NetworkRegistrationInfo NR_STATE_* values. */
    enum class NrState(val value: Int) { NONE(0), RESTRICTED(1), NOT_RESTRICTED(2), CONNECTED(3) }

    private val pattern = Regex("nrState\\s*=\\s*([A-Z_]+)")

    /** The NR state value in [serviceStateText], or NONE's when it names none. */
    fun nrState(serviceStateText: String?): Int {
        val name = serviceStateText?.let { pattern.find(it)?.groupValues?.get(1) }
        return NrState.values().firstOrNull { it.name == name }?.value ?: NrState.NONE.value
    }
}
