/*
 * Groups jurisdiction, signal mode, auto pop-up and purpose settings; the text fields default to
 * empty strings, while purposes and sections default to null.
 */
package consent.portal.config

import mspa.MspaPurpose
import mspa.MspaSection

data class MSPAPortalConfig(
    val mspaJurisdiction: String? = "",
    val isCoveredTransaction: Boolean = false,
    val mspaSignalMode: String? ="",
    val mspaAutoPopUp: Boolean = false,
    val mspaOptOutPurposeIds: List<Any> = listOf(),
    val mspaSensitiveDataPurposeIds: List<Any> = listOf(),
    val purposes: List<MspaPurpose>? = null,
    val sections: List<MspaSection>? = null)
