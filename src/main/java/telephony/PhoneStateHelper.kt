package telephony

/**
 * The phone-state helper a job's service-state monitor is built with; the monitor only holds it.
 */
class PhoneStateHelper
