/*
 * Shows the GDPR options dialog and keeps its edits in the TcModel of a dialog-scoped
 * ConsentViewModel. onViewCreated fills three lists through SwitchAdapter, labels and themes the
 * buttons, and starts reporting the page in the background. Switch changes reach update through
 * ConsentChangeListener and write single consents, while accept and reject first set every consent
 * with setAll. save then applies the privacy mode, hands the model to ChoiceCmp.saveGdprChoice and
 * waits for the consent action's result before closing.
 */
package app.consent

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.RecyclerView
import app.consent.purpose.ConsentChangeListener
import app.consent.purpose.ConsentListItem
import app.consent.purpose.ItemType
import app.consent.purpose.SwitchAdapter
import app.consent.purpose.SwitchType
import app.consent2.ConsentDialogFragment
import app.ui.assets.TextStyleApplier
import app.util.ChoiceCmpHolder
import com.inmobi.cmp.ChoiceCmp
import com.inmobi.cmp.R
import com.inmobi.cmp.model.Regulations
import consent.ConsentAction
import consent.ConsentActions
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The GDPR consent dialog: purposes and special features with switches, special purposes and
 * features as notices, and the vendors with switches; accept all, reject all or save the switches.
 */
class GdprOptionsDialog : ConsentDialogFragment(), ConsentChangeListener {
    /**
     * Assigned in onCreate, so it is ready before any view callback reads it.
     */
    lateinit var viewModel: ConsentViewModel
    private var purposesList: RecyclerView? = null
    private var specialPurposesList: RecyclerView? = null
    private var vendorsList: RecyclerView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model comes from this dialog's own viewModelStore, so it is scoped to this
        // dialog.
        viewModel = ViewModelProvider(viewModelStore, ConsentViewModelFactory()).get(ConsentViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_gdpr_options, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val labels = ChoiceCmpHolder.translationsRepository.translationsText.coreUiLabels
        // A translated title is used when present; an empty one falls back to the bundled string
        // resource.
        toolbarTitle?.text = labels.initScreenTitle.ifEmpty { getString(R.string.gdpr_privacy_title) }
        toolbarIcon?.setOnClickListener { dismiss() }

        purposesList = view.findViewById(R.id.rv_purposes_list)
        specialPurposesList = view.findViewById(R.id.rv_special_purposes_list)
        vendorsList = view.findViewById(R.id.rv_vendors_list)
        purposesList?.adapter = createAdapter(viewModel.getPurposeItems())
        specialPurposesList?.adapter = createAdapter(viewModel.getSpecialPurposesAndFeatures())
        // A vendor with no entry in vendorConsents is shown switched off, and without vendor data
        // the list is empty.
        val vendors = viewModel.tcModel.data?.vendors?.values.orEmpty().mapTo(ArrayList()) {
            ConsentListItem(it, viewModel.tcModel.vendorConsents[it.itemId] ?: false, SwitchType.NORMAL, ItemType.IAB_VENDOR)
        }
        vendorsList?.adapter = createAdapter(vendors)

        // The layout must hold all three buttons, because a missing one makes !! throw.
        val acceptButton = view.findViewById<Button>(R.id.btn_accept_all)!!
        val rejectButton = view.findViewById<Button>(R.id.btn_reject_all)!!
        val saveButton = view.findViewById<Button>(R.id.btn_save_and_exit)!!
        labels.agreeAllButton.takeIf { it.isNotEmpty() }?.let { acceptButton.text = it }
        labels.initScreenRejectButton.takeIf { it.isNotEmpty() }?.let { rejectButton.text = it }
        labels.saveAndExitButton.takeIf { it.isNotEmpty() }?.let { saveButton.text = it }
        // The reject button is hidden unless the portal configuration says to show it.
        if (!ChoiceCmpHolder.portalConfig.gdprPortalConfig.gdprUILabels.initScreenRejectButtonShowing) rejectButton.visibility = View.GONE
        // setAll runs before save, so the saved model already holds the bulk choice.
        acceptButton.setOnClickListener { setAll(true); save(ConsentAction.ACCEPT_ALL) }
        rejectButton.setOnClickListener { setAll(false); save(ConsentAction.REJECT_ALL) }
        // Save and exit keeps whatever the switches have already written into the model.
        saveButton.setOnClickListener { save(ConsentAction.SAVE_AND_EXIT) }

        // Without a theme the layout's colours stay, and each colour is applied only when it is
        // set.
        themeConfig?.let { theme ->
            theme.globalBackgroundColor?.let { view.findViewById<View>(R.id.gdpr_options_container)!!.setBackgroundColor(it) }
            theme.buttonTextColor?.let { color -> listOf(acceptButton, rejectButton, saveButton).forEach { it.setTextColor(color) } }
            theme.buttonBackgroundColor?.let { color -> listOf(acceptButton, rejectButton, saveButton).forEach { it.backgroundTintList = ColorStateList.valueOf(color) } }
            theme.bodyTextColor?.let { color ->
                listOf(R.id.tv_purposes_label1, R.id.tv_special_purposes, R.id.tv_vendors).forEach { view.findViewById<TextView>(it)!!.setTextColor(color) }
            }
        }
        TextStyleApplier.applyTextStyle(iconFontStyle, acceptButton, rejectButton, saveButton)
        // Report the GDPR page in the background
        viewModel.viewModelScope.launch(Dispatchers.IO) { GdprConsentSaver(viewModel).save() }
    }

    /**
     * Every list shares this dialog as its change listener and uses the same theme colours and
     * fonts.
     */
    private fun createAdapter(data: ArrayList<ConsentListItem>) = SwitchAdapter(
        data = data,
        onChangeListener = this,
        itemTitleColor = themeConfig?.bodyTextColor,
        toggleActiveColor = themeConfig?.toggleActiveColor,
        toggleInactiveColor = themeConfig?.toggleInactiveColor,
        dividerColor = themeConfig?.dividerColor,
        titleFontStyle = titleFontStyle,
        poweredByFontStyle = poweredByFontStyle
    )

    /**
     * Sets consent for every purpose and special feature already present in the maps and for every
     * vendor of the loaded data. Purposes or features without an entry are not added. Google
     * vendors are switched through the consent bits of ChoiceCmp.viewModel, not through this
     * dialog's TcModel.
     */
    private fun setAll(consent: Boolean) {
        val tcModel = viewModel.tcModel
        // Only the values of existing keys are replaced, so writing while iterating the keys does
        // not change the map's structure.
        tcModel.purposeConsents.keys.forEach { tcModel.purposeConsents[it] = consent }
        tcModel.specialFeatureConsents.keys.forEach { tcModel.specialFeatureConsents[it] = consent }
        tcModel.data?.vendors?.values?.forEach { tcModel.vendorConsents[it.itemId] = consent }
        val consentBits = ChoiceCmp.viewModel.cmpState.consentBits
        viewModel.googleVendorList.vendors.values.forEach { if (consent) consentBits.set(it.id) else consentBits.unset(it.id) }
    }

    private fun save(action: ConsentAction) {
        viewModel.applyPrivacyMode()
        ChoiceCmp.saveGdprChoice(viewModel.tcModel)
        // observe(this) ties the observation to this fragment's lifecycle. Each emitted result
        // dismisses the dialog and reports GDPR as closed.
        ConsentActions.sendConsentAction(action).observe(this) {
            dismiss()
            ChoiceCmp.dialogClosed(Regulations.GDPR)
        }
    }

    override fun onEnable(item: ConsentListItem) = update(item)

    override fun onDisable(item: ConsentListItem) = update(item)

    private fun update(item: ConsentListItem) {
        // A null isEnable counts as no consent.
        val consent = item.isEnable == true
        // Only purpose, special feature and IAB vendor rows change the model; rows of any other
        // type are ignored.
        when (item.type) {
            ItemType.PURPOSE -> viewModel.tcModel.purposeConsents[item.item.itemId] = consent
            ItemType.SPECIAL_FEATURE -> viewModel.tcModel.specialFeatureConsents[item.item.itemId] = consent
            ItemType.IAB_VENDOR -> viewModel.tcModel.vendorConsents[item.item.itemId] = consent
            else -> {}
        }
    }
}
