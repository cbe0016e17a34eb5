/*
 * Lists the purpose ids and special-feature ids that belong to one named group.
 */
package app.consent.vendors

class PurposeGroup(
    id: Int,
    name: String,
    description: String,
    purposes: List<Int>,
    specialFeatures: List<Int>
) : NamedItem(id, name) {
    val purposes: List<Int> = purposes
    val specialFeatures: List<Int> = specialFeatures
}
