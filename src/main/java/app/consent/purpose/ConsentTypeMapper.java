/*
 * Turns an integer code into its ItemType, the reverse of ItemType.code. Codes 1 through 12 each
 * return the constant whose code field equals them, so fromCode(t.code) gives back t for every
 * ItemType.
 */
package app.consent.purpose;

public abstract class ConsentTypeMapper {

    // Codes without a match here fall back to IAB_VENDOR.
    public static ItemType fromCode(int code) {
        // Code 1 skips the whole branch below and returns this default directly.
        ItemType itemType = ItemType.IAB_VENDOR;
        // Every other code is tested in ascending order against 2 through 12; the first match
        // returns.
        if (code != 1) {
            ItemType itemType2 = ItemType.NON_IAB_VENDOR;
            if (code == 2) {
                return itemType2;
            }
            ItemType itemType3 = ItemType.GOOGLE_VENDOR;
            if (code == 3) {
                return itemType3;
            }
            ItemType itemType4 = ItemType.PUBLISHER_VENDOR;
            if (code == 4) {
                return itemType4;
            }
            ItemType itemType5 = ItemType.PURPOSE;
            if (code == 5) {
                return itemType5;
            }
            ItemType itemType6 = ItemType.SPECIAL_PURPOSE;
            if (code == 6) {
                return itemType6;
            }
            ItemType itemType7 = ItemType.FEATURES;
            if (code == 7) {
                return itemType7;
            }
            ItemType itemType8 = ItemType.SPECIAL_FEATURE;
            if (code == 8) {
                return itemType8;
            }
            ItemType itemType9 = ItemType.GOOGLE_BASIC_CONSENT_PURPOSE;
            if (code == 9) {
                return itemType9;
            }
            ItemType itemType10 = ItemType.PURPOSE_PARTNER;
            if (code == 10) {
                return itemType10;
            }
            if (code == 11) {
                return ItemType.MSPA_PURPOSE;
            }
            if (code == 12) {
                return ItemType.MSPA_SENSITIVE_PURPOSE;
            }
        }
        return itemType;
    }

}
