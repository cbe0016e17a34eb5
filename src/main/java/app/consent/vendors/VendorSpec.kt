/*
 * Holds a vendor id, which is read back through vendorId.
 */
package app.consent.vendors

class VendorSpec(
    id: Int,
    purposes: LinkedHashMap<*, *>,
    specialPurposes: LinkedHashMap<*, *>
) {
    val vendorId: Int = id
}
