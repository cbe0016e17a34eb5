/*
 * Names notice, opt-out, consent and MSPA mode kinds, with NONE last; ordinals follow declaration
 * order, so inserting entries shifts them.
 */
package consent.regulation;

public enum NoticeType {
    SharingNotice,
    SaleOptOutNotice,
    SharingOptOutNotice,
    TargetedAdvertisingOptOutNotice,
    SensitiveDataProcessingOptOutNotice,
    SensitiveDataLimitUseNotice,
    ProcessingNotice,

    SaleOptOut,
    SharingOptOut,
    TargetedAdvertisingOptOut,

    SensitiveDataProcessing,
    KnownChildSensitiveDataConsents,
    PersonalDataConsents,
    MspaCoveredTransaction,
    MspaOptOutOptionMode,
    MspaServiceProviderMode,

    NONE
}
