/*
 * Rebuilds PartnersDetailDialogArgs from a Parcel by reading the values back in the order
 * writeToParcel wrote them. It also supplies typed arrays for the framework.
 */
package partners.detail

import android.os.Parcel
import android.os.Parcelable
import app.consent.purpose.ConsentTypeMapper

class PartnersDetailDialogArgsCreator : Parcelable.Creator<PartnersDetailDialogArgs> {

    override fun createFromParcel(parcel: Parcel): PartnersDetailDialogArgs {
        // Each string read falls back to an empty string when the parcel holds null. As a result,
        // description is never null after a round trip, even though the class allows null.
        val name = parcel.readString() ?: ""
        val description = parcel.readString() ?: ""
        val purposes = parcel.readString() ?: ""
        val legitimateInterests = parcel.readString() ?: ""
        val specialPurposes = parcel.readString() ?: ""
        val features = parcel.readString() ?: ""
        val specialFeatures = parcel.readString() ?: ""
        val dataDeclarations = parcel.readString() ?: ""
        val privacyPolicy = parcel.readString() ?: ""
        val cookieMaxAge = parcel.readString() ?: ""
        val usesNonCookieAccess = parcel.readString() ?: ""
        val dataRetention = parcel.readString() ?: ""
        val vendorId = parcel.readInt()
        // The item type was written as its int code, so it is mapped back through
        // ConsentTypeMapper. This read must stay between vendorId and disclosuresUrl to keep the
        // sequence aligned.
        val switchItemType = ConsentTypeMapper.fromCode(parcel.readInt())
        val disclosuresUrl = parcel.readString() ?: ""
        val disclosuresErrorLabel = parcel.readString() ?: ""
        val legInterestPrivacyLink = parcel.readString() ?: ""

        // The arguments are positional, so their order must also match the constructor's parameter
        // order.
        return PartnersDetailDialogArgs(
            name, description, purposes, legitimateInterests,
            specialPurposes, features, specialFeatures, dataDeclarations,
            privacyPolicy, cookieMaxAge, usesNonCookieAccess, dataRetention,
            vendorId, switchItemType, disclosuresUrl, disclosuresErrorLabel,
            legInterestPrivacyLink
        )
    }

    /**
     * Returns an array of the requested size with every slot null.
     */
    override fun newArray(size: Int): Array<PartnersDetailDialogArgs?> {
        return arrayOfNulls(size)
    }
}
