package app.consent.model

import app.consent.vendors.TcModelData

/** The vendor list in use and the user's consents by purpose, special feature and vendor id. */
class TcModel(var data: TcModelData? = null) {
    val purposeConsents = mutableMapOf<Int, Boolean>()
    val specialFeatureConsents = mutableMapOf<Int, Boolean>()
    val vendorConsents = mutableMapOf<Int, Boolean>()
}
