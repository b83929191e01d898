/*
 * UDP test settings: a list of items, a packet-sending offset flag and a completion method code.
 */
package app.config

data class UdpConfig(
    val udpConfigItems: List<UdpConfigItem>,
    val packetSendingOffsetEnabled: Boolean,
    val testCompletionMethod: Int
)
