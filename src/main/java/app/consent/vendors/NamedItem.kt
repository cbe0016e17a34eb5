/*
 * Keeps the id and name shared by Feature, Purpose, PurposeGroup, SpecialPurpose and Vendor.
 */
package app.consent.vendors

open class NamedItem(
    id: Int,
    name: String
) {
    val itemId: Int = id
    val itemName: String = name
    /**
     * Gives id 0 and an empty name.
     */
    constructor() : this(0, "")
}
