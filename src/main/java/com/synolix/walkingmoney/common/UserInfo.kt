/*
 * Models the user account as parsed by Gson, with each JSON key given by @SerializedName, and lets
 * it pass between Android components as a Parcelable. writeToParcel flattens all seventeen fields
 * in a fixed order, and the CREATOR companion rebuilds an instance by reading them back in that
 * same order. Adding, removing or reordering a field therefore means changing both lists together.
 */
package com.synolix.walkingmoney.common

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Only id lacks a default; appId defaults to 1, the other numbers to 0 and the strings to empty.
 */
data class UserInfo(
    @SerializedName("id")
    val id: Int,

    @SerializedName("openid")
    var weixinId: String = "",

    @SerializedName("imgurl")
    var avatar: String = "",

    @SerializedName("sex")
    var gender: Int = 0,

    @SerializedName("username")
    var nickName: String = "",

    @SerializedName("invitecode")
    val invitationCode: String = "",

    @SerializedName("created_at")
    var createdDate: String = "",

    @SerializedName("updated_at")
    var updatedDate: String = "",

    @SerializedName("status")
    var status: Int = 0,

    @SerializedName("last_active_time")
    var lastActiveTime: String = "",

    @SerializedName("device_id")
    val deviceId: String = "",

    @SerializedName("app_id")
    val appId: Int = 1,

    @SerializedName("phone")
    var phone: String = "",

    @SerializedName("token")
    var token: String = "",

    @SerializedName("coins")
    var coins: Int = 0, // 首页金币数量

    @SerializedName("dailycheckstatus")
    var dailycheckstatus: Int = 0,

    @SerializedName("doubledailycheckstatus")
    var doubledailycheckstatus: Int = 0

) : Parcelable {
    /**
     * No file descriptors are written, so the content flags are 0.
     */
    override fun describeContents(): Int = 0
    /**
     * Ints and strings alternate here exactly as the constructor call in createFromParcel reads
     * them; a mismatch would shift every later field.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeInt(id)
            writeString(weixinId)
            writeString(avatar)
            writeInt(gender)
            writeString(nickName)
            writeString(invitationCode)
            writeString(createdDate)
            writeString(updatedDate)
            writeInt(status)
            writeString(lastActiveTime)
            writeString(deviceId)
            writeInt(appId)
            writeString(phone)
            writeString(token)
            writeInt(coins)
            writeInt(dailycheckstatus)
            writeInt(doubledailycheckstatus)
        }
    }

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that Parcelable
     * unmarshalling looks up.
     */
    companion object CREATOR : Parcelable.Creator<UserInfo> {
        override fun createFromParcel(parcel: Parcel): UserInfo {
            return with(parcel) {
                UserInfo(
                    id = readInt(),
                    weixinId = readString(),
                    avatar = readString(),
                    gender = readInt(),
                    nickName = readString(),
                    invitationCode = readString(),
                    createdDate = readString(),
                    updatedDate = readString(),
                    status = readInt(),
                    lastActiveTime = readString(),
                    deviceId = readString(),
                    appId = readInt(),
                    phone = readString(),
                    token = readString(),
                    coins = readInt(),
                    dailycheckstatus = readInt(),
                    doubledailycheckstatus = readInt()
                )
            }

        }

        /**
         * Returns an all-null array of the requested size for the framework to fill.
         */
        override fun newArray(size: Int): Array<UserInfo?> {
            return arrayOfNulls(size)
        }
    }
}
