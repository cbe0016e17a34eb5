/*
 * Callback interface the app implements to hear from the consent tool. It reports load state, UI
 * visibility, errors and each kind of consent decision, mostly as the model types imported here.
 */
package com.inmobi.cmp

import com.inmobi.cmp.core.model.ACData
import com.inmobi.cmp.core.model.GDPRData
import com.inmobi.cmp.core.model.gbc.GoogleBasicConsents
import com.inmobi.cmp.core.model.mspa.USRegulationData
import com.inmobi.cmp.model.ActionButton
import com.inmobi.cmp.model.ChoiceError
import com.inmobi.cmp.model.DisplayInfo
import com.inmobi.cmp.model.NonIABData
import com.inmobi.cmp.model.PingReturn

/** What the consent tool reports to the app. */
interface ChoiceCmpCallback {
    fun onCmpLoaded(info: PingReturn)
    fun onCMPUIStatusChanged(status: DisplayInfo)
    fun onIABVendorConsentGiven(gdprData: GDPRData)
    fun onNonIABVendorConsentGiven(nonIABData: NonIABData)
    fun onCmpError(error: ChoiceError)
    fun onGoogleVendorConsentGiven(acData: ACData)
    /**
     * Unlike the other consent callbacks, this one gets a bare string.
     */
    fun onCCPAConsentGiven(consentString: String)
    fun onGoogleBasicConsentChange(consents: GoogleBasicConsents)
    fun onReceiveUSRegulationsConsent(usRegulationData: USRegulationData)
    /**
     * The only callback that takes no argument.
     */
    fun onUserMovedToOtherState()
    fun onActionButtonClicked(actionButton: ActionButton)
}
