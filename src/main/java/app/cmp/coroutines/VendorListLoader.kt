/*
 * Fetches the vendor-list JSON and the Google vendor JSON from portal URLs and parses them into
 * the models the start sequence uses. It also maps the configured non-IAB vendors into vendors of
 * their own. readItems reads each top-level section into a map keyed by the JSON object keys, and
 * ids reads each id array into an ordered set. A missing section or array yields an empty
 * collection, but a missing "id" in any item makes getInt throw.
 */
package app.cmp.coroutines

import api.ApiClient
import app.consent.model.GoogleVendor
import app.consent.model.GoogleVendorList
import app.consent.vendors.Feature
import app.consent.vendors.Purpose
import app.consent.vendors.PurposeGroup
import app.consent.vendors.SpecialPurpose
import app.consent.vendors.TcModelData
import app.consent.vendors.Vendor
import app.util.ChoiceCmpHolder
import com.inmobi.cmp.ChoiceCmp
import org.json.JSONArray
import org.json.JSONObject

/** Loads the global vendor list (purposes, features, stacks, vendors) from the portal. */
suspend fun loadTcModelData(): TcModelData? {
    // The whole response is parsed at once, and a body that is not a JSON object throws
    // JSONException here.
    val json = JSONObject(ApiClient().fetchText(ChoiceCmp.portalUrl("vendor-list.json")))
    return TcModelData().apply {
        vendorListVersion = json.optInt("vendorListVersion")
        // When tcfPolicyVersion is absent, the value TcModelData already holds is kept; a missing
        // vendorListVersion falls back to 0 instead.
        tcfVersion = json.optInt("tcfPolicyVersion", tcfVersion)
        purposes = readItems(json, "purposes") { Purpose(it.getInt("id"), it.optString("name"), it.optString("description"), it.optString("illustrations")) }
        specialPurposes = readItems(json, "specialPurposes") { SpecialPurpose(it.optString("name"), it.getInt("id"), it.optString("description")) }
        features = readItems(json, "features") { Feature(it.getInt("id"), it.optString("name"), it.optString("description"), it.optString("illustrations")) }
        specialFeatures = readItems(json, "specialFeatures") { Feature(it.getInt("id"), it.optString("name"), it.optString("description"), it.optString("illustrations")) }
        // The stacks section becomes PurposeGroup items, with their purpose and special feature
        // ids turned into lists.
        purposeGroups = readItems(json, "stacks") {
            PurposeGroup(it.getInt("id"), it.optString("name"), it.optString("description"), ids(it.optJSONArray("purposes")).toList(), ids(it.optJSONArray("specialFeatures")).toList())
        }
        vendors = readItems(json, "vendors") {
            Vendor(
                id = it.getInt("id"),
                name = it.optString("name"),
                purposes = ids(it.optJSONArray("purposes")),
                legIntPurposes = ids(it.optJSONArray("legIntPurposes")),
                flexiblePurposes = ids(it.optJSONArray("flexiblePurposes")),
                specialPurposes = ids(it.optJSONArray("specialPurposes")),
                features = ids(it.optJSONArray("features")),
                specialFeatures = ids(it.optJSONArray("specialFeatures")),
                policyUrl = it.optString("policyUrl")
            )
        }
    }
}

/** The non-IAB vendors of the portal configuration, which join the vendor list as vendors of their own. */
suspend fun loadPendingVendors(): List<Vendor> =
    ChoiceCmpHolder.portalConfig.gdprPortalConfig.nonIabVendorsInfo.nonIabVendorList.map { it.toVendor() }

/** Loads Google's ad technology providers when the portal configuration enables them. */
suspend fun loadGoogleVendorList(): GoogleVendorList {
    // With Google vendors disabled, an empty list is returned and nothing is fetched.
    if (!ChoiceCmpHolder.portalConfig.gdprPortalConfig.googleEnabled) return GoogleVendorList()
    val json = JSONObject(ApiClient().fetchText(ChoiceCmp.portalUrl("google-vendors.json")))
    return GoogleVendorList(readItems(json, "vendors") { GoogleVendor(it.getInt("id"), it.optString("name")) })
}

/**
 * Reads json[key] as an object of objects. The result is keyed by the JSON keys, such as "1", in
 * the order keys() yields them, and read maps each value.
 */
private fun <T> readItems(json: JSONObject, key: String, read: (JSONObject) -> T): MutableMap<String, T> {
    // A missing or non-object section gives an empty map rather than an error.
    val items = json.optJSONObject(key) ?: return mutableMapOf()
    return items.keys().asSequence().associateWithTo(LinkedHashMap()) { read(items.getJSONObject(it)) }
}

/**
 * A null array counts as length 0, so the range is empty and array!! is never reached.
 */
private fun ids(array: JSONArray?): MutableSet<Int> =
    (0 until (array?.length() ?: 0)).mapTo(LinkedHashSet()) { array!!.getInt(it) }
