/*
 * Immutable record of one vaccination entry that can be passed between Android components through
 * a Parcel.
 */
package com.Renrivo.android.slitte.data.model

import android.os.Parcel
import android.os.Parcelable

data class WalletGreenPassVaccination(
    val vaccinationDate: String?,
    val doseNumber: Int,
    val totalDoses: String?,
    val expirationTime: String?,
    val vaccineId: Int,
    val certificateIdentifier: String?,
    val rawCertificate: String?
): Parcelable {
    /**
     * Reads values in exactly the order writeToParcel writes them; if either order changes alone,
     * values land in the wrong fields.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(vaccinationDate)
        parcel.writeInt(doseNumber)
        parcel.writeString(totalDoses)
        parcel.writeString(expirationTime)
        parcel.writeInt(vaccineId)
        parcel.writeString(certificateIdentifier)
        parcel.writeString(rawCertificate)
    }

    override fun describeContents(): Int {
        // 0 means the parcelled contents hold no file descriptors.
        return 0
    }

    /**
     * Named CREATOR so that Android finds the static field the Parcelable contract requires;
     * newArray returns an array of nulls to be filled.
     */
    companion object CREATOR : Parcelable.Creator<WalletGreenPassVaccination> {
        override fun createFromParcel(parcel: Parcel): WalletGreenPassVaccination {
            return WalletGreenPassVaccination(parcel)
        }

        override fun newArray(size: Int): Array<WalletGreenPassVaccination?> {
            return arrayOfNulls(size)
        }
    }
}
