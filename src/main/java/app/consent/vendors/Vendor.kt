/*
 * Describes one vendor: its id and name through NamedItem, plus sets of purpose, feature and
 * special-feature ids, policy links, a version and declarations. Every parameter has a default, so
 * Vendor() builds an empty record.
 */
package app.consent.vendors

import android.os.Parcelable

class Vendor(
    id: Int = 0,
    name: String = "",
    description: String? = null,
    purposes: MutableSet<Int> = LinkedHashSet(),
    legIntPurposes: MutableSet<Int> = LinkedHashSet(),
    flexiblePurposes: MutableSet<Int> = LinkedHashSet(),
    specialPurposes: MutableSet<Int> = LinkedHashSet(),
    features: MutableSet<Int> = LinkedHashSet(),
    specialFeatures: MutableSet<Int> = LinkedHashSet(),
    policyUrl: String = "",
    alternatePolicyUrl: String? = null,
    vendorVersion: Int = -1,
    usesNonCookieAccess: Boolean? = null,
    dataDeclaration: Set<Parcelable> = LinkedHashSet(),
    vendorSpec: VendorSpec? = null,
    urls: Set<PolicyTexts> = LinkedHashSet(),
    deviceStorageDisclosureUrl: String = ""
) : NamedItem(id, name) {
    val description: String? = description
    /**
     * Each id set is the same MutableSet object that was passed in, so changes made through the
     * caller's reference and through this vendor affect each other. The LinkedHashSet defaults
     * keep insertion order.
     */
    val purposes: MutableSet<Int> = purposes
    val legIntPurposes: MutableSet<Int> = legIntPurposes
    val flexiblePurposes: MutableSet<Int> = flexiblePurposes
    val specialPurposes: MutableSet<Int> = specialPurposes
    val features: MutableSet<Int> = features
    val specialFeatures: MutableSet<Int> = specialFeatures
    val policyUrl: String = policyUrl
    val alternatePolicyUrl: String? = alternatePolicyUrl
    /**
     * Stays -1 when no version is given.
     */
    val vendorVersion: Int = vendorVersion
    /**
     * Null means not stated, which is distinct from false.
     */
    val usesNonCookieAccess: Boolean? = usesNonCookieAccess
    val dataDeclaration: Set<Parcelable> = dataDeclaration
    val vendorSpec: VendorSpec? = vendorSpec
    val urls: Set<PolicyTexts> = urls
    val deviceStorageDisclosureUrl: String = deviceStorageDisclosureUrl
}
