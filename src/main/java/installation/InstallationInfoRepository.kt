package installation

import app.storage.KeyValueRepository

/** The installation's stored facts, such as the time the device id was made (DEVICE_ID_TIME). */
class InstallationInfoRepository(val keyValueRepository: KeyValueRepository) {
    fun getDeviceIdTime(): String? = keyValueRepository.getString("DEVICE_ID_TIME", null)
}
