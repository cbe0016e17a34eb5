/*
 * Selects a vendor list: all, IAB, non-IAB or Google vendors.
 */
package app.search;

public enum VendorListType {
   ALL_VENDORS,
   IAB_VENDORS,
   NON_IAB_VENDORS,
   GOOGLE_VENDORS
}
