package storage

/** Keys of the stored consent values; the IAB ones use the names the IAB specifications give them. */
enum class ConsentStringKey(val key: String) {
    TC_STRING("IABTCF_TCString"),
    GDPR_APPLIES("IABTCF_gdprApplies"),
    ADDTL_CONSENT("IABTCF_AddtlConsent"),
    HDR_GPP_STRING("IABGPP_HDR_GppString"),
    USP_STRING("IABUSPrivacy_String"),
    SAVED_MSPA_JURISDICTION("cmp_saved_mspa_jurisdiction"),
    MSPA_OPT_OUTS("cmp_mspa_opt_outs"),
    GBC_SHOWN("cmp_gbc_shown"),
    GBC_CONSENTS("cmp_gbc_consents"),
    MSPA_CONFIG_THEME_UUID("cmp_mspa_config_theme_uuid"),
    MSPA_CONFIG_LANGUAGE("cmp_mspa_config_language"),
    MSPA_CONFIG_GBC_APPLICABLE("cmp_mspa_config_gbc_applicable")
}
