/*
 * Holds a device time of day as four bytes, carries them through Android Parcels in field order,
 * shows hour and minute as "HH:mm" text, and parses such text back into a copy that keeps second
 * and reserved.
 */
package com.ixdevex.icam.data.device_yardlamp.model

import android.os.Parcel
import android.os.Parcelable

data class Time(
    val hour: Byte = 0x0,
    val minute: Byte = 0x0,
    val second: Byte = 0x0,
    val reserved: Byte = 0x0
) : Parcelable {
    private val separator = ":"
    val formatting: String
        get() {
            // Pads each part to two digits, so hour 7 and minute 5 give "07:05"; second and
            // reserved are left out of the text.
            val hour = String.format("%02d", hour)
            val minute = String.format("%02d", minute)
            return "${hour}${separator}${minute}"
        }

    constructor(parcel: Parcel) : this(
        parcel.readByte(),
        parcel.readByte(),
        parcel.readByte(),
        parcel.readByte()
    )

    fun syncByFormatTime(formatting: String): Time {
        val data = formatting.split(separator)
        // Text without the separator, such as "0830", returns this same instance unchanged.
        if (data.size < 2) return this
        // toByte throws NumberFormatException for non-numeric text or values outside -128..127; a
        // third part such as the seconds in "08:30:15" is ignored.
        return copy(
            hour = data[0].toByte(), minute = data[1].toByte()
        )
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as Time
        if (hour != other.hour) return false
        if (minute != other.minute) return false
        if (second != other.second) return false
        return reserved == other.reserved
    }

    /**
     * Mixes all four fields, the same set that equals compares, so equal instances hash equally.
     */
    override fun hashCode(): Int {
        var result = hour.toInt()
        result = 31 * result + minute
        result = 31 * result + second
        result = 31 * result + reserved
        return result
    }

    /**
     * The write order must match the read order in the Parcel constructor, or fields come back
     * swapped.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeByte(hour)
        parcel.writeByte(minute)
        parcel.writeByte(second)
        parcel.writeByte(reserved)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Time> {
        override fun createFromParcel(parcel: Parcel): Time {
            return Time(parcel)
        }

        override fun newArray(size: Int): Array<Time?> {
            return arrayOfNulls(size)
        }
    }
}
