package app.consent.vendors

class PurposeGroup(
    id: Int,
    name: String,
    description: String,
    purposes: List<NamedItem>,
    specialFeatures: List<NamedItem>
) : NamedItem(id, name) {
    val purposes: List<NamedItem> = purposes
    val specialFeatures: List<NamedItem> = specialFeatures
}
