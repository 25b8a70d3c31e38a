/*
 * Holds one day of the user's competition record, filled from JSON by Gson and passed between
 * components as a Parcelable. Its six fields go into and come out of a Parcel in one fixed order.
 */
package com.priroto.walkerpal.modules.goal.data

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * 我的比赛记录
 * Day	否	String	时间
 * status	否	Int	是否完成
 * reachnum	否	Int	完成人数
 * rewardcoins	否	Int	获取的金币
 */
data class RecordRecordInfo(
    //比赛日期
    @SerializedName("day")
    var day: String = "",
    // 0未参与（没有参赛记录）1失败 2 等待决定输赢 3 胜利
    @SerializedName("status")
    var status: Int,
    @SerializedName("statusstr")
    var statusstr: String,
    //完成人数

    @SerializedName("reachnum")
    var reach_numner: Int,

    @SerializedName("totalprize")
    val total_prize: Int,
    //获取的金币
    @SerializedName("rewardcoins")
    val get_coin: Int): Parcelable {

    /**
     * Returns 0 since no file descriptors are among the written values.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes string, int, string, then three ints; createFromParcel reads in exactly this
     * sequence, so both must change together.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(day)
        parcel.writeInt(status)
        parcel.writeString(statusstr)
        parcel.writeInt(reach_numner)
        parcel.writeInt(total_prize)
        parcel.writeInt(get_coin)
    }
    companion object CREATOR : Parcelable.Creator<RecordRecordInfo> {
        override fun createFromParcel(parcel: Parcel): RecordRecordInfo {
            // Both string reads use a non-null assertion, so a null day or statusstr in the parcel
            // throws here instead of producing an object.
            return RecordRecordInfo(
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt()
            )
        }
        /**
         * Supplies a null-filled array of the requested length for the platform to populate.
         */
        override fun newArray(size: Int): Array<out RecordRecordInfo?> {
            return arrayOfNulls(size)
        }
    }
}
