package speedtest

/**
 * A speed test's settings in the order its callers give them; a subclass passes its values and,
 * last, the mask of the values left at their defaults.
 */
open class TestConfig(vararg val settings: Any?)
