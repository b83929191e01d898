package app.obfuscation

/**
 * Masks an IPv4 address for reporting: the last octet is zeroed, e.g. 8.8.4.4 gives 8.8.4.0.
 */
class IpV4Obfuscator {
    fun obfuscate(address: String?): String? {
        if (address == null) return null
        val octets = address.split(".")
        if (octets.size != 4) return null
        return octets.take(3).joinToString(".") + ".0"
    }
}
