/*
 * Runs every 5G field extractor over the same phone state and input JSON and returns the longest
 * JSON any of them produced. Collection for all extractors finishes before any result is read.
 */
package data.collection.fiveg

import deviceinfo.FiveGFieldExtractor
import phone.PhoneStateRepository
import device.DeviceSdk

class FiveGFieldDataCollector(
    @JvmField val fiveGFieldExtractors: List<FiveGFieldExtractor>,
    @JvmField val deviceSdk: DeviceSdk,
    @JvmField val phoneStateRepository: PhoneStateRepository,
) {
    fun collectResultJson(
        jsonObjectString: String,
    ): String {
        for (extractor in fiveGFieldExtractors) {
            extractor.collectNetworkInfo(phoneStateRepository.networkInfo, jsonObjectString)
            extractor.collectCellInfo(phoneStateRepository.cellInfo)
        }
        var longest = ""
        for (extractor in fiveGFieldExtractors) {
            val resultJson = extractor.getResultJson()
            // Because the test is >=, a tie goes to the later extractor; with an empty extractor
            // list the result is the empty string.
            if (resultJson.length >= longest.length) {
                longest = resultJson
            }
        }
        return longest
    }

    /**
     * Equality and hashCode both cover all three properties, so equal collectors hash alike.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as FiveGFieldDataCollector

        if (phoneStateRepository != other.phoneStateRepository) return false
        if (fiveGFieldExtractors != other.fiveGFieldExtractors) return false
        if (deviceSdk != other.deviceSdk) return false

        return true
    }

    override fun hashCode(): Int {
        var result = phoneStateRepository.hashCode()
        result = 31 * result + fiveGFieldExtractors.hashCode()
        result = 31 * result + deviceSdk.hashCode()
        return result
    }
}
