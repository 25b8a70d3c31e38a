/*
 * Wraps a Gson-mapped data payload of any type on top of BaseResponse.
 */
package com.synolix.walkingmoney.modules.hundredmatch

import com.google.gson.annotations.SerializedName

open class BaseDataResponse<T>(
    @SerializedName("data") val data: T
) : BaseResponse(0, "")
