package telephony

/**
 * The telephony readers' reflection helper. Its callers only hold it.
 */
class TelephonyReflector
