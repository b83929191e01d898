package task.network

import app.config.DeviceConnection

/**
 * Decides whether the device's connection changed between two samples.
 */
interface ConnectionChecker {
    fun hasConnectionChanged(oldConnection: DeviceConnection?, newConnection: DeviceConnection): Boolean
}
