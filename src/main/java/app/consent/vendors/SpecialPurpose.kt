/*
 * The parameter order here is name before id, unlike the sibling types.
 */
package app.consent.vendors

class SpecialPurpose(
    name: String,
    id: Int,
    description: String
) : NamedItem(id, name)
