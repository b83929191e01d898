/*
 * Parses the text with InetAddress and rebuilds it from the first eight bytes. Null, unparseable
 * or IPv4 text gives null.
 */
package app.obfuscation

import java.net.Inet6Address
import java.net.InetAddress

/**
 * Masks an IPv6 address for reporting: only its /64 prefix is kept, e.g. 2001:4860:4860:0:0:0:0:8888
 * gives 2001:4860:4860:0::.
 */
class IpV6Obfuscator {
    fun obfuscate(address: String?): String? {
        if (address == null) return null
        val parsed = try {
            InetAddress.getByName(address.substringBefore('%'))
        } catch (e: Exception) {
            null
        } as? Inet6Address ?: return null
        val bytes = parsed.address
        // Each group is printed in hex without leading zeros, so 0x0db8 gives db8 and 0 gives 0.
        val groups = (0 until 4).map { ((bytes[it * 2].toInt() and 0xff) shl 8 or (bytes[it * 2 + 1].toInt() and 0xff)).toString(16) }
        return groups.joinToString(":") + "::"
    }
}
