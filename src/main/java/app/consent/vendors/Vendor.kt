package app.consent.vendors

import android.os.Parcelable

class Vendor(
    id: Int = 0,
    name: String = "",
    description: String? = null,
    purposes: Set<Parcelable> = LinkedHashSet(),
    legIntPurposes: Set<Parcelable> = LinkedHashSet(),
    flexiblePurposes: Set<Parcelable> = LinkedHashSet(),
    specialPurposes: Set<Parcelable> = LinkedHashSet(),
    features: Set<Parcelable> = LinkedHashSet(),
    specialFeatures: Set<Parcelable> = LinkedHashSet(),
    policyUrl: String = "",
    alternatePolicyUrl: String? = null,
    vendorVersion: Int = -1,
    usesNonCookieAccess: Boolean? = null,
    dataDeclaration: Set<Parcelable> = LinkedHashSet(),
    vendorSpec: VendorSpec? = null,
    urls: Set<Parcelable> = LinkedHashSet(),
    deviceStorageDisclosureUrl: String = ""
) : NamedItem(id, name) {
    val description: String? = description
    val purposes: Set<Parcelable> = purposes
    val legIntPurposes: Set<Parcelable> = legIntPurposes
    val flexiblePurposes: Set<Parcelable> = flexiblePurposes
    val specialPurposes: Set<Parcelable> = specialPurposes
    val features: Set<Parcelable> = features
    val specialFeatures: Set<Parcelable> = specialFeatures
    val policyUrl: String = policyUrl
    val alternatePolicyUrl: String? = alternatePolicyUrl
    val vendorVersion: Int = vendorVersion
    val usesNonCookieAccess: Boolean? = usesNonCookieAccess
    val dataDeclaration: Set<Parcelable> = dataDeclaration
    val vendorSpec: VendorSpec? = vendorSpec
    val urls: Set<Parcelable> = urls
    val deviceStorageDisclosureUrl: String = deviceStorageDisclosureUrl
}
