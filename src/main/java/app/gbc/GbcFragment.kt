/*
 * Lists the Google basic consent purposes of the portal configuration as switches. Each switch
 * starts from the saved value or, if there is none, from the purpose's default. The switches write
 * their state into the same items list that SwitchAdapter shows, so save reads that list directly.
 * save stores the values through gbcConsentRepository and then passes them to ChoiceCmp.callback.
 */
package app.gbc

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.consent.purpose.ConsentChangeListener
import app.consent.purpose.ConsentListItem
import app.consent.purpose.ItemType
import app.consent.purpose.SwitchAdapter
import app.consent.vendors.NamedItem
import app.util.ChoiceCmpHolder
import com.inmobi.cmp.ChoiceCmp
import com.inmobi.cmp.core.model.gbc.GoogleBasicConsents
import com.inmobi.cmp.core.model.portalconfig.GBCConsentValue

/** The Google basic consent purposes as switches; save() stores them and reports the change. */
class GbcFragment : Fragment(), ConsentChangeListener {
    private val items = ArrayList<ConsentListItem>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The list is cleared first so that a recreated view does not add every purpose a second
        // time.
        items.clear()
        val saved = ChoiceCmpHolder.gbcConsentRepository.getConsents()
        ChoiceCmpHolder.portalConfig.gbcPortalConfig.applicablePurposes.forEach { purpose ->
            val value = saved[purpose.id] ?: purpose.defaultValue
            // Only GRANTED starts a switch on, and any other value starts it off. The purpose id
            // also serves as the row's name.
            items.add(ConsentListItem(item = NamedItem(purpose.id, purpose.id.toString()), isEnable = value == GBCConsentValue.GRANTED, type = ItemType.GOOGLE_BASIC_CONSENT_PURPOSE))
        }
        return RecyclerView(inflater.context).apply {
            layoutManager = LinearLayoutManager(inflater.context)
            adapter = SwitchAdapter(data = items, onChangeListener = this@GbcFragment)
        }
    }

    fun save() {
        // An unset or false switch is stored as DENIED.
        val consents = items.associate { it.item.itemId to if (it.isEnable == true) GBCConsentValue.GRANTED else GBCConsentValue.DENIED }
        ChoiceCmpHolder.gbcConsentRepository.save(consents)
        ChoiceCmp.callback?.onGoogleBasicConsentChange(GoogleBasicConsents(consents))
    }

    /**
     * Nothing to do here, because the adapter has already written isEnable, which save reads.
     */
    override fun onEnable(item: ConsentListItem) {}
    override fun onDisable(item: ConsentListItem) {}

    companion object {
        const val TAG = "GbcFragment"
    }
}
