/*
 * Shows a dialog with up to three lists of toggle switches: the view model's purposes, the
 * sensitive sub-purposes of the configured sections, and the child-sensitive purposes. Each list
 * is hidden together with its label and divider when it is empty. The view model is created in
 * onCreate, and onViewCreated needs it to exist already. Switch changes reach the view model
 * through onEnable and onDisable. The save button reads every switch state back from the three
 * adapters, submits through the view model, and sends a save-and-exit action carrying an
 * accept-all, reject or partial state.
 */
package app.dialog

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.RecyclerView
import app.consent.purpose.ConsentChangeListener
import app.consent.purpose.ConsentListItem
import app.consent.purpose.ItemType
import app.consent.purpose.SwitchAdapter
import app.consent.vendors.NamedItem
import app.gbc.BuildConfig
import app.gbc.GbcFragment
import app.ui.assets.ConsentStringKeyDialogs
import app.ui.assets.TextStyleApplier
import app.consent2.ConsentDialogFragment
import app.util.ChoiceCmpHolder
import storage.ConsentStringKey
import com.inmobi.cmp.R
import consent.ConsentAcceptanceState
import consent.ConsentActions
import consent.ConsentAction
import consent.regulation.PurposeDetail
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Implements ConsentChangeListener so that every SwitchAdapter built by createAdapter reports its
 * toggles back to this dialog.
 */
class MspaOptionsDialog(
) : ConsentDialogFragment(), ConsentChangeListener {
    /**
     * Assigned in onCreate only when an activity is attached; reading it before that assignment
     * throws UninitializedPropertyAccessException.
     */
    lateinit var viewModel: MspaViewModel
    /**
     * View references stay null until onViewCreated binds them. Every access uses a safe call, so
     * an id missing from the layout leaves that step doing nothing.
     */
    private var purposesLabel: TextView? = null
    private var purposesList: RecyclerView? = null
    private var sensitivePurposesLabel: TextView? = null
    private var sensitivePurposesList: RecyclerView? = null
    private var childSensitivePurposesLabel: TextView? = null
    private var childSensitivePurposesList: RecyclerView? = null
    private var saveButton: Button? = null
    /**
     * Hosts the child GbcFragment and is visible only when ENABLE_GBC_PURPOSES_FOR_MSPA is on.
     */
    private var fragmentContainer: FrameLayout? = null
    /**
     * Root of the options layout; it receives the theme's global background colour.
     */
    private var optionsContainer: ConstraintLayout? = null
    private var purposesDivider: View? = null
    private var sensitivePurposesDivider: View? = null
    private var childSensitivePurposesDivider: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no attached activity, onCreate returns before the view model is created.
        if (activity == null) return
        val factory = MspaViewModelFactory()
        // Using this fragment's own viewModelStore gives one MspaViewModel per dialog, and that
        // view model is kept across configuration changes.
        viewModel = ViewModelProvider(viewModelStore, factory).get(MspaViewModel::class.java)
        viewModel.getPurposesByIds(PurposeDetail.purposeIds)
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.dialog_mspa_options, container, false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Toolbar title
        toolbarTitle?.text = getString(R.string.ccpa_privacy_title)
        // Initialize views (findViewById only)
        purposesLabel = view.findViewById(R.id.tv_purposes_label1)
        purposesList = view.findViewById(R.id.rv_purposes_list)
        sensitivePurposesLabel = view.findViewById(R.id.tv_sensitive_purposes)
        childSensitivePurposesLabel = view.findViewById(R.id.tv_child_sensitive_purposes)
        saveButton = view.findViewById(R.id.btn_save_and_exit)
        sensitivePurposesList = view.findViewById(R.id.rv_sensitive_purposes_list)
        childSensitivePurposesList = view.findViewById(R.id.rv_child_sensitive_purposes_list)
        fragmentContainer = view.findViewById(R.id.gbc_fragment_container)
        optionsContainer = view.findViewById(R.id.mspa_options_container)
        purposesDivider = view.findViewById(R.id.purposes_divider)
        sensitivePurposesDivider = view.findViewById(R.id.sensitive_purposes_divider)
        childSensitivePurposesDivider = view.findViewById(R.id.child_sensitive_purposes_divider)

        // Dismiss
        toolbarIcon?.setOnClickListener { dismissOnClick(this, it) }
        // Purposes
        val purposes = viewModel.getPurposesByIds(PurposeDetail.purposeIds)
        // The label, list and divider of a section are shown or hidden together, so an empty
        // section leaves no header and no gap.
        if (purposes.isNotEmpty()) {
            purposesList?.adapter = createAdapter(purposes)
            purposesLabel?.visibility = View.VISIBLE
            purposesList?.visibility = View.VISIBLE
            purposesDivider?.visibility = View.VISIBLE
        } else {
            purposesLabel?.visibility = View.GONE
            purposesList?.visibility = View.GONE
            purposesDivider?.visibility = View.GONE
        }
        // Sensitive purposes: sub-purposes of the sections whose id is a sensitive id
        val sensitivePurposes = ArrayList<ConsentListItem>()
        // Only sections whose id is in PurposeDetail.sensitiveIds are used. A section with a null
        // id or null purposes adds nothing, and a purpose with a null id is skipped. A null name
        // becomes an empty title. Example: if sensitiveIds contains 3 and the sections have ids 1
        // and 3, only the purposes of section 3 are listed.
        viewModel.mspaConfig.sections
            ?.filter { section -> section.id?.let { it in PurposeDetail.sensitiveIds } ?: false }
            ?.forEach { section ->
                section.purposes?.forEach { purpose ->
                    purpose.id?.let { id ->
                        sensitivePurposes.add(
                            ConsentListItem(
                                item = NamedItem(id.toInt(), purpose.name?:""),
                                isEnable = purpose.consent,
                                type = ItemType.MSPA_SENSITIVE_PURPOSE
                            )
                        )
                    }
                }
            }
        if (sensitivePurposes.isNotEmpty()) {
            sensitivePurposesList?.adapter = createAdapter(sensitivePurposes)
            sensitivePurposesLabel?.visibility = View.VISIBLE
            sensitivePurposesList?.visibility = View.VISIBLE
            sensitivePurposesDivider?.visibility = View.VISIBLE
        } else {
            sensitivePurposesLabel?.visibility = View.GONE
            sensitivePurposesList?.visibility = View.GONE
            sensitivePurposesDivider?.visibility = View.GONE
        }
        // Child-sensitive purposes come from the view model by id, not from the walk over the
        // sections above.
        val childSensitivePurposes = viewModel.getPurposesByIds(PurposeDetail.childSensitiveIds)
        if (childSensitivePurposes.isNotEmpty()) {
            childSensitivePurposesList?.adapter = createAdapter(childSensitivePurposes)
            childSensitivePurposesLabel?.visibility = View.VISIBLE
            childSensitivePurposesList?.visibility = View.VISIBLE
            childSensitivePurposesDivider?.visibility = View.VISIBLE
        } else {
            childSensitivePurposesLabel?.visibility = View.GONE
            childSensitivePurposesList?.visibility = View.GONE
            childSensitivePurposesDivider?.visibility = View.GONE
        }

        // GBC Fragment
        if (!BuildConfig.ENABLE_GBC_PURPOSES_FOR_MSPA) {
            fragmentContainer?.visibility = View.GONE
        } else {
            // Looking up the tag first stops a second GbcFragment from being added when the view
            // is created again and the child fragment manager still holds the earlier one.
            // addToBackStack(null) puts the add on the child back stack.
            if (childFragmentManager.findFragmentByTag(GbcFragment.TAG) == null) {
                childFragmentManager.beginTransaction()
                    .add(R.id.gbc_fragment_container, GbcFragment(), GbcFragment.TAG)
                    .addToBackStack(null)
                    .commit()
            }
            fragmentContainer?.visibility = View.VISIBLE
            if (BuildConfig.ENABLE_GBC_PURPOSES_FOR_MSPA) {
                // Records that the GBC section was shown.
                val storage = ChoiceCmpHolder.provider
                // Writes GBC_SHOWN to the shared ChoiceCmpHolder provider each time this view is
                // created with the flag on.
                storage.put(ConsentStringKey.GBC_SHOWN, true)
            }
        }

        // Save and exit button
        bindSaveButton()
        // Apply theme config
        themeConfig?.let { theme ->
            theme.globalBackgroundColor?.let { optionsContainer?.setBackgroundColor(it) }
            // Every theme value is optional, and a null value keeps the layout's default.
            theme.bodyTextColor?.let { color ->
                purposesLabel?.setTextColor(color)
                sensitivePurposesLabel?.setTextColor(color)
                childSensitivePurposesLabel?.setTextColor(color)
            }
            theme.buttonTextColor?.let { saveButton?.setTextColor(it) }
            // A single-colour ColorStateList applies the same tint in every button state.
            theme.buttonBackgroundColor?.let { saveButton?.backgroundTintList = ColorStateList.valueOf(it) }
        }
        // Apply font styles
        TextStyleApplier.applyTextStyle(titleFontStyle, purposesLabel, sensitivePurposesLabel, childSensitivePurposesLabel)
        TextStyleApplier.applyTextStyle(iconFontStyle, saveButton)
        // Report the MSPA page in the background
        viewModel.viewModelScope.launch(Dispatchers.IO) {
            SaveConsentCoroutine(viewModel).run(this)
        }
    }
    /**
     * All three lists share this dialog as listener and use the same theme colours and fonts. When
     * themeConfig is null, every colour passed is null.
     */
    private fun createAdapter(data: ArrayList<ConsentListItem>): SwitchAdapter {
        return SwitchAdapter(
            data = data,
            onChangeListener = this,
            itemTitleColor = themeConfig?.bodyTextColor,
            toggleActiveColor = themeConfig?.toggleActiveColor,
            toggleInactiveColor = themeConfig?.toggleInactiveColor,
            dividerColor = themeConfig?.dividerColor,
            titleFontStyle = titleFontStyle,
            poweredByFontStyle = poweredByFontStyle
        )
    }
    private fun bindSaveButton() {
        saveButton?.setOnClickListener { view -> onSaveAndExitClick(this, view) }
    }
    /**
     * SwitchAdapter calls this through the onChangeListener set in createAdapter.
     */
    override fun onEnable(consentItem: ConsentListItem) {
        viewModel.enableItem(consentItem)
    }
    override fun onDisable(consentItem: ConsentListItem) {
        viewModel.enableItem(consentItem)
    }
    /**
     * The click handlers take the fragment explicitly and read its fields and view model through
     * it.
     */
    companion object {
        private fun dismissOnClick(fragment: MspaOptionsDialog, view: View) {
            fragment.dismiss()
        }
        private fun onSaveAndExitClick(fragment: MspaOptionsDialog, view: View) {
            // With the flag on, the child GbcFragment saves first. If it is not found or has
            // another type, the safe cast gives null and nothing is saved.
            if (BuildConfig.ENABLE_GBC_PURPOSES_FOR_MSPA) {
                val gbcFragment = fragment.childFragmentManager.findFragmentByTag(GbcFragment.TAG)
                (gbcFragment as? GbcFragment)?.save()
            }
            val viewModel = fragment.viewModel
            // States are read back from each adapter's items. A section that got no adapter
            // because it was empty contributes nothing.
            val adapter = fragment.purposesList?.adapter as? SwitchAdapter
            val purposesList = adapter?.items?.map { it.isEnable } ?: emptyList()
            val sensitiveAdapter = fragment.sensitivePurposesList?.adapter as? SwitchAdapter
            val sensitivePurposesList = sensitiveAdapter?.items?.map { it.isEnable } ?: emptyList()
            val childSensitiveAdapter = fragment.childSensitivePurposesList?.adapter as? SwitchAdapter
            val childSensitivePurposesList = childSensitiveAdapter?.items?.map { it.isEnable } ?: emptyList()
            // The order is purposes, then sensitive, then child-sensitive; only the values matter
            // below. Example: [true, false] + [] + [true] gives ACCEPT_PARTIAL, and [false] + [] +
            // [false] gives REJECT.
            val allConsents = purposesList + sensitivePurposesList + childSensitivePurposesList
            // The companion's storeConfig and the instance's submitMspaPurposes both run before
            // the acceptance action is sent.
            MspaViewModel.storeConfig()
            viewModel.submitMspaPurposes()
            // A switch that is on keeps the purpose's consent. If no section has items, allConsents
            // is empty and all{} returns true, so the first branch is taken.
            val consentState = when {
                allConsents.all { it == true } -> ConsentAcceptanceState.ACCEPT_ALL
                allConsents.all { it == false } -> ConsentAcceptanceState.REJECT
                else -> ConsentAcceptanceState.ACCEPT_PARTIAL
            }
            // The result is observed with the dialog as lifecycle owner, and each message it emits
            // triggers showSavedMessage.
            ConsentActions.sendAcceptanceAction(
                action = ConsentAction.SAVE_AND_EXIT,
                consentAcceptanceState = consentState
            ).observe(fragment as androidx.lifecycle.LifecycleOwner) { message ->
                showSavedMessage(fragment, message)
            }
        }
        private fun showSavedMessage(fragment: MspaOptionsDialog, message: String) {
            // A fragment that is no longer attached has no activity, so no dialog is shown.
            val activity = fragment.activity ?: return
            ConsentStringKeyDialogs.show(activity, DismissCallback(fragment))
        }
    }
}
