/*
 * Holds one goal-reach record that Gson fills from JSON using the SerializedName keys, and passes
 * it between Android components as a Parcelable. writeToParcel writes the nine fields in
 * constructor order, and CREATOR.createFromParcel reads them back by position in that same order.
 * The two methods must therefore change together whenever a field is added, removed or reordered.
 */
package com.synolix.walkingmoney.modules.goal.data

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class ReachResultInfo(@SerializedName("id") val id: Int,
                           @SerializedName("day") var day: String = "",
                           @SerializedName("type") var type: Int,//执行类型
                           @SerializedName("is_get") var is_get: Int,//是否领取奖励
                           @SerializedName("status") var status: Int,//状态
                           @SerializedName("reachnum") var reach_numner: Int,//总共达成的执行总数
                           @SerializedName("totalprize") val total_prize: Int,//执行总奖励
                           @SerializedName("rewardcoins") val get_coin: Int,//金币
                           @SerializedName("showstatus") val showstatus: Int//是否显示
) : Parcelable {

    /**
     * Returns 0 because only ints and one string are written, with no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The order here is the wire format. The parcel keeps no field names, so createFromParcel
     * reads these values back purely by position.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(day)
        parcel.writeInt(type)
        parcel.writeInt(is_get)
        parcel.writeInt(status)
        parcel.writeInt(reach_numner)
        parcel.writeInt(total_prize)
        parcel.writeInt(get_coin)
        parcel.writeInt(showstatus)
    }

    companion object CREATOR : Parcelable.Creator<ReachResultInfo> {
        override fun createFromParcel(parcel: Parcel): ReachResultInfo {
            // The arguments are read in the order they were written. The !! throws if the parcel
            // holds null where day was written.
            return ReachResultInfo(
                    parcel.readInt(),
                    parcel.readString()!!,
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt()
            )
        }

        /**
         * Builds a null-filled array of the requested size for the framework to populate.
         */
        override fun newArray(size: Int): Array<ReachResultInfo?> {
            return arrayOfNulls(size)
        }
    }
}
