/*
 * Kinds of consent list item, each tagged with a distinct integer code from 1 to 12 that
 * ConsentTypeMapper.fromCode maps back.
 */
package app.consent.purpose;

public enum ItemType {

    IAB_VENDOR(1),
    NON_IAB_VENDOR(2),
    GOOGLE_VENDOR(3),
    PUBLISHER_VENDOR(4),
    PURPOSE(5),
    SPECIAL_PURPOSE(6),
    FEATURES(7),
    SPECIAL_FEATURE(8),
    GOOGLE_BASIC_CONSENT_PURPOSE(9),
    PURPOSE_PARTNER(10),

    MSPA_PURPOSE(11),
    MSPA_SENSITIVE_PURPOSE(12);

    /**
     * Unique per constant and not equal to ordinal, which starts at 0.
     */
    public final int code;

    ItemType(int code) {
        this.code = code;
    }

}
