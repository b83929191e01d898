package telephony

/**
 * The telephony helper a job's service-state monitor is built with; the monitor only holds it.
 */
class TelephonyHelper
