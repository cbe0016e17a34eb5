/*
 * Holds the values shown in a partner detail dialog and flattens them into a Parcel so they can be
 * passed between Android components. writeToParcel writes the fields in a fixed sequence, and
 * PartnersDetailDialogArgsCreator must read them back in exactly that sequence.
 */
package partners.detail

import android.os.Parcel
import android.os.Parcelable
import app.consent.purpose.ItemType

data class PartnersDetailDialogArgs(
    val name: String = "",
    val description: String? = "",
    val purposes: String = "",
    val legitimateInterests: String = "",
    val specialPurposes: String = "",
    val features: String = "",
    val specialFeatures: String = "",
    val dataDeclarations: String = "",
    val privacyPolicy: String = "",
    val cookieMaxAge: String = "",
    val usesNonCookieAccess: String = "",
    val dataRetention: String = "",
    val vendorId: Int = 0,
    val switchItemType: ItemType = ItemType.IAB_VENDOR,
    val disclosuresUrl: String = "",
    val disclosuresErrorLabel: String = "",
    val legInterestPrivacyLink: String = ""
) : Parcelable {

    /**
     * Twelve strings come first, then the vendor id and item type as ints, then three more
     * strings. Moving or adding a write here without the same change in createFromParcel shifts
     * every later read onto the wrong field. A null description is written as a null string, which
     * the creator turns into an empty string.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(description)
        parcel.writeString(purposes)
        parcel.writeString(legitimateInterests)
        parcel.writeString(specialPurposes)
        parcel.writeString(features)
        parcel.writeString(specialFeatures)
        parcel.writeString(dataDeclarations)
        parcel.writeString(privacyPolicy)
        parcel.writeString(cookieMaxAge)
        parcel.writeString(usesNonCookieAccess)
        parcel.writeString(dataRetention)
        parcel.writeInt(vendorId)
        // The item type is stored by its numeric code.
        parcel.writeInt(switchItemType.code)
        parcel.writeString(disclosuresUrl)
        parcel.writeString(disclosuresErrorLabel)
        parcel.writeString(legInterestPrivacyLink)
    }

    /**
     * Zero, because no file descriptors are written into the parcel.
     */
    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = PartnersDetailDialogArgsCreator()
    }
}
