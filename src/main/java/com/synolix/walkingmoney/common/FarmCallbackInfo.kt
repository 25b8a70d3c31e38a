/*
 * Holds an activity URL and a mutable extra title, mapped by Gson from JSON keys of the same names
 * and passable between components as a Parcelable.
 */
package com.synolix.walkingmoney.common

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class FarmCallbackInfo(
    @SerializedName("activityUrl")
    val activityUrl: String = "",
    @SerializedName("extTitle")
    var extTitle: String = ""
) : Parcelable
