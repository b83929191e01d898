package secure

import app.storage.KeyValueRepository
import secrets.ApiSecrets

/** Keeps the SDK's API secrets in the key-value store. */
class SecureInfoRepository(private val keyValueRepository: KeyValueRepository) {
    fun saveSecrets(secrets: ApiSecrets) = keyValueRepository.putString("api_secrets", secrets.text)
}
