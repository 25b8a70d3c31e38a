/*
 * Holds one competition as Gson fills it from JSON through the SerializedName keys, and lets it
 * travel between Android components as a Parcelable. Parcel writing and reading must stay paired:
 * createFromParcel rebuilds the object by reading the same ten values back in the order
 * writeToParcel wrote them.
 */
package com.priroto.walkerpal.modules.goal.data

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * 比赛列表 比赛页面
 * id	是	Int	比赛id
 * Enrolstatus 报名状态 0无状态未参加过比赛 1 参与 2退出
 * reachnum 比赛日完成人数
 * */
data class CompetitionInfo(
    @SerializedName("id")
    val id: Int,
    @SerializedName("day")
    var day: String = "",
    @SerializedName("enrolstatus")
    var is_signup: Int,
    //奖金总额
    @SerializedName("totalprize")
    var total_prize: Int,
    //达到任务的人数
    @SerializedName("reachnum")
    var reach_numner: Int,
    //报名可获得奖金
    @SerializedName("expectprize")
    val expect_coin: Int,
    @SerializedName("reachsteps")
    val reachsteps: Int,
    @SerializedName("enrolnum")
    val singup_numner: Int,
    @SerializedName("begindatetime")
    var start_time: Long,
    @SerializedName("enddatetime")
    var end_time: Long) : Parcelable {
    /**
     * Returns 0 because only plain ints, longs and a string are written, never file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Order is int, string, six ints, two longs; any field added or moved here must be moved
     * identically in createFromParcel, or later values are read from the wrong positions.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(day)
        parcel.writeInt(is_signup)
        parcel.writeInt(total_prize)
        parcel.writeInt(reach_numner)
        parcel.writeInt(expect_coin)
        parcel.writeInt(reachsteps)
        parcel.writeInt(singup_numner)
        parcel.writeLong(start_time)
        parcel.writeLong(end_time)
    }
    companion object CREATOR : Parcelable.Creator<CompetitionInfo> {
        override fun createFromParcel(parcel: Parcel): CompetitionInfo {
            // Arguments follow the constructor order, so the string read second becomes day; the
            // non-null assertion on readString throws if a null day was written.
            return CompetitionInfo(
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readLong(),
                parcel.readLong()
            )
        }
        /**
         * Gives an array of nulls of the requested size, which the platform then fills.
         */
        override fun newArray(size: Int): Array<out CompetitionInfo?> {
            return arrayOfNulls(size)
        }
    }
}
