package app.consent.purpose

import app.consent.vendors.NamedItem

/** One row of a consent list; isEnable is null for rows without a switch. */
class ConsentListItem(
    val item: NamedItem,
    var isEnable: Boolean? = null,
    val switchType: SwitchType? = SwitchType.NORMAL,
    val type: ItemType,
    val disclosure: String? = null,
    val count: Int? = null
)
