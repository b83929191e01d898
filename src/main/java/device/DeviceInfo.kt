package device

/**
 * The device facts a job's service-state monitor is built with; the monitor only holds them.
 */
class DeviceInfo
