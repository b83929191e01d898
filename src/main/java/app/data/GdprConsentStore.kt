/*
 * Persists one consent flag as a boolean in keyValueRepository under a fixed key; the flag reads
 * as false until it is first set.
 */
package app.data

import app.monitor.Toggle
import app.storage.KeyValueRepository

class GdprConsentStore(private val keyValueRepository: KeyValueRepository) : Toggle {

    override fun isOn(): Boolean = keyValueRepository.getBoolean(GDPR_CONSENT_GIVEN, false)

    override fun setOn(value: Boolean) = keyValueRepository.putBoolean(GDPR_CONSENT_GIVEN, value)

    companion object {
        private const val GDPR_CONSENT_GIVEN = "gdpr_consent_given"
    }
}
