/*
 * Binds ConsentListItem rows to item_consent_switch views: a title with an optional count, an
 * optional description and a switch. The adapter reads the very list it was given, so a caller
 * that keeps that list sees every isEnable written here. When the user flips a switch, its
 * listener writes the new state into the row's item and then calls onEnable or onDisable.
 */
package app.consent.purpose

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.text.LabelFormatter
import app.ui.assets.TextStyleApplier
import app.ui.style.FontStyle
import com.inmobi.cmp.R

/**
 * Consent rows: the item's name (with its vendor count), its disclosure text and a switch when the
 * row has a consent state. A changed switch writes isEnable and tells onChangeListener.
 */
class SwitchAdapter(
    data: ArrayList<ConsentListItem>,
    private val onChangeListener: ConsentChangeListener,
    private val itemTitleColor: Int? = null,
    private val toggleActiveColor: Int? = null,
    private val toggleInactiveColor: Int? = null,
    private val dividerColor: Int? = null,
    private val titleFontStyle: FontStyle? = null,
    private val poweredByFontStyle: FontStyle? = null
) : RecyclerView.Adapter<SwitchAdapter.ViewHolder>() {
    /**
     * Starts as the caller's list itself, not a copy.
     */
    var items: List<ConsentListItem> = data

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Every row layout must contain these four views, because a missing one makes !! throw
         * when the holder is created.
         */
        val title: TextView = view.findViewById<TextView>(R.id.tv_item_title)!!
        val description: TextView = view.findViewById<TextView>(R.id.tv_item_description)!!
        val switch: Switch = view.findViewById<Switch>(R.id.sw_item)!!
        val divider: View = view.findViewById<View>(R.id.item_divider)!!
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_consent_switch, parent, false))

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.title.text = LabelFormatter.formatWithCount(item.count, item.item.itemName, holder.itemView.context.getString(R.string.cmp_vendors))
        holder.description.text = item.disclosure.orEmpty()
        // The description is hidden when disclosure is null or empty.
        holder.description.visibility = if (item.disclosure.isNullOrEmpty()) View.GONE else View.VISIBLE
        itemTitleColor?.let { holder.title.setTextColor(it) }
        dividerColor?.let { holder.divider.setBackgroundColor(it) }
        TextStyleApplier.applyTextStyle(titleFontStyle, holder.title)
        TextStyleApplier.applyTextStyle(poweredByFontStyle, holder.description)
        // The old listener is removed before isChecked is set. This stops a recycled row from
        // writing the previous item's state or calling the change listener while it binds.
        holder.switch.setOnCheckedChangeListener(null)
        // No switch is shown for a row without a consent state or for one marked NON_SWITCH.
        holder.switch.visibility = if (item.isEnable == null || item.switchType == SwitchType.NON_SWITCH) View.GONE else View.VISIBLE
        holder.switch.isChecked = item.isEnable == true
        // Tinting needs both colours; if either is missing, the default thumb stays. States are
        // matched in order, so checked uses the active colour and the empty state set matches
        // everything else.
        if (toggleActiveColor != null && toggleInactiveColor != null) {
            holder.switch.thumbTintList = ColorStateList(
                arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf()),
                intArrayOf(toggleActiveColor, toggleInactiveColor)
            )
        }
        // isEnable is written before the listener runs, so onEnable and onDisable see the new
        // state.
        holder.switch.setOnCheckedChangeListener { _, checked ->
            item.isEnable = checked
            if (checked) onChangeListener.onEnable(item) else onChangeListener.onDisable(item)
        }
    }
}
