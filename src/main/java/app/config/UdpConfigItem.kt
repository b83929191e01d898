/*
 * One UDP test definition: local and remote ports, packet count, header and payload sizes, target
 * send rate in kbps, echo factor, test name and URL.
 */
package app.config

data class UdpConfigItem(
    val echoFactor: Int,
    val localPort: Int,
    val numberPacketsToSend: Int,
    val packetHeaderSizeBytes: Int,
    val payloadLengthBytes: Int,
    val remotePort: Int,
    val targetSendRateKbps: Int,
    val testName: String,
    val url: String
)
