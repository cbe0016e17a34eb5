/*
 * Stores Google basic consent values under GBC_CONSENTS as comma-separated "id:VALUE" pairs and
 * parses them back into a map.
 */
package app.consent.repository

import com.inmobi.cmp.core.model.portalconfig.GBCConsentValue
import storage.ConsentStringKey
import storage.ConsentStringProvider

/** Stores the Google basic consent values as "id:VALUE" pairs. */
class GbcConsentRepository(private val provider: ConsentStringProvider) {
    fun getConsents(): Map<Int, GBCConsentValue> =
        provider.get(ConsentStringKey.GBC_CONSENTS).orEmpty().split(",").filter { it.contains(":") }
            .associate { it.substringBefore(":").toInt() to GBCConsentValue.valueOf(it.substringAfter(":")) }

    fun save(consents: Map<Int, GBCConsentValue>) {
        // For example, {1: GRANTED, 2: DENIED} is written as "1:GRANTED,2:DENIED".
        provider.put(ConsentStringKey.GBC_CONSENTS, consents.entries.joinToString(",") { "${it.key}:${it.value.name}" })
    }
}
