package app.consent.vendors

class Feature(
    id: Int,
    name: String,
    description: String,
    illustrations: String
) : NamedItem(id, name), DescribedItem {
    override val description: String = description
    override val illustrations: String = illustrations
}
