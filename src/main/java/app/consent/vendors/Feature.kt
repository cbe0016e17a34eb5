/*
 * Adds description and illustration text to the id and name that NamedItem stores.
 */
package app.consent.vendors

class Feature(
    id: Int,
    name: String,
    description: String,
    illustrations: String
) : NamedItem(id, name) {
    val description: String = description
    val illustrations: String = illustrations
}
