package telephony

/**
 * The telephony readers' reflection helper (also read as reflection.TelephonyReflector). Its
 * callers only hold it.
 */
class TelephonyReflector
