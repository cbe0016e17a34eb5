package mspa

/** A US-regulation purpose of the options dialog; consent is false once the user opts out. */
class MspaPurpose(
    val id: String?,
    val name: String?,
    val description: MspaText?,
    var consent: Boolean,
    val nonSwitch: Boolean
)

class MspaText(val text: String?)

/** A group of sub-purposes, such as the sensitive-data categories. */
class MspaSection(val id: Int?, val purposes: List<MspaPurpose>?)
