/*
 * Holds one ad platform's configuration, read by Gson from the keys platformidentity, maxtimes,
 * intervaltime and adid, together with two counters that have no explicit JSON key: the last
 * request timestamp and today's used count. The class implements Parcelable, so it can be passed
 * through an Intent or Bundle. writeToParcel and createFromParcel must keep the same field order,
 * or the values will be read into the wrong fields.
 */
package com.synolix.walkingmoney.common

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

//平台和配置的对应
data class AdPlatformInfo(
    @SerializedName("platformidentity")
    val platformidentity: String,
    @SerializedName("maxtimes")
    var maxtimes: Int = 6,
    @SerializedName("intervaltime")
    var intervaltime: Int = 300,
    @SerializedName("adid")
    var adid: String,
    var lastLoadTime: Long = 0, // 记录最后一次请求时间戳
    var todayUsedCount: Int = 0

) : Parcelable{
    /**
     * Reads the fields in exactly the order that writeToParcel wrote them. The two strings come
     * from non-null properties, so the !! checks hold for parcels that writeToParcel produced.
     */
    companion object CREATOR : Parcelable.Creator<AdPlatformInfo> {
        override fun createFromParcel(parcel: Parcel): AdPlatformInfo {
            return AdPlatformInfo(
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readLong(),
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<AdPlatformInfo?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The flags are not used, and every field is written, including the local counters.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(platformidentity)
        parcel.writeInt(maxtimes)
        parcel.writeInt(intervaltime)
        parcel.writeString(adid)
        parcel.writeLong(lastLoadTime)
        parcel.writeInt(todayUsedCount)
    }

}
