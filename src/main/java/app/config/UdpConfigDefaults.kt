/*
 * Provides two preset UDP test items that share every setting except test name and URL.
 */
package app.config

@Suppress("SpellCheckingInspection")
object UdpConfigDefaults {
    /**
     * Sends 200 packets with a 150-byte payload and 28 header bytes each, at a target of 24 kbps,
     * from local port 64672 to remote port 27373.
     */
    val defaultUdpConfigItem = UdpConfigItem(
        echoFactor = 1,
        localPort = 64672,
        numberPacketsToSend = 200,
        packetHeaderSizeBytes = 28,
        payloadLengthBytes = 150,
        remotePort = 27373,
        targetSendRateKbps = 24,
        testName = "ec2_0-whatsapp-opus-24kbps",
        url = "udp-a.example"
    )

    // Same settings as the default item, against a different test host
    val gceUdpConfigItem = defaultUdpConfigItem.copy(
        testName = "gce_0-whatsapp-opus-24kbps",
        url = "udp-b.example"
    )
}
