package network

import utils.NetworkTypeUtils
import utils.NetworkTypeUtils.Generation

/**
 * The mobile generation a network type belongs to.
 */
enum class NetworkGeneration {
    TWO_G, THREE_G, FOUR_G, FIVE_G, UNKNOWN;

    companion object {
        /** The generation of the given name; UNKNOWN for any other name. */
        @JvmStatic
        fun fromName(name: String): NetworkGeneration = values().firstOrNull { it.name == name } ?: UNKNOWN

        /** The generation of a TelephonyManager NETWORK_TYPE_* value. */
        @JvmStatic
        fun fromNetworkType(networkType: Int): NetworkGeneration =
            when (NetworkTypeUtils.getGenerationSimple(networkType)) {
                Generation.GENERATION_TWO -> TWO_G
                Generation.GENERATION_THREE, Generation.GENERATION_THREE2 -> THREE_G
                Generation.GENERATION_FOUR -> FOUR_G
                Generation.GENERATION_FIVE -> FIVE_G
                Generation.UNKNOWN -> UNKNOWN
            }
    }
}
