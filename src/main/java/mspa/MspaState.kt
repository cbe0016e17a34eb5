package mspa

import android.util.Log
import app.util.ChoiceCmpHolder
import com.inmobi.cmp.core.model.mspa.USRegulationData
import storage.ConsentStringKey

/** Turns the US-regulation choices into the stored opt-outs and the US privacy string. */
object MspaState {
    fun submitPurposes(mspaPurpose: List<MspaPurpose>, completion: (USRegulationData?) -> Unit) {
        val config = ChoiceCmpHolder.mspaConfig
        val jurisdiction = config.mspaJurisdiction.orEmpty()
        if (jurisdiction.isEmpty()) {
            Log.e("MspaState", "no MSPA jurisdiction in the portal configuration")
            completion(null)
            return
        }
        val optOuts = mspaPurpose.mapNotNull { purpose -> purpose.id?.toIntOrNull()?.let { it to !purpose.consent } }.toMap()
        // US privacy string: version 1, notice given, opted out of sale (purpose 1), covered by the LSPA
        val uspString = "1Y" + (if (optOuts[1] == true) "Y" else "N") + (if (config.isCoveredTransaction) "Y" else "N")
        ChoiceCmpHolder.provider.put(ConsentStringKey.USP_STRING, uspString)
        ChoiceCmpHolder.provider.put(ConsentStringKey.MSPA_OPT_OUTS, optOuts.filterValues { it }.keys.joinToString(","))
        ChoiceCmpHolder.provider.put(ConsentStringKey.SAVED_MSPA_JURISDICTION, jurisdiction)
        completion(USRegulationData(jurisdiction, uspString, optOuts))
    }
}
