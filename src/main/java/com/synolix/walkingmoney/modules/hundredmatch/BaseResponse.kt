package com.synolix.walkingmoney.modules.hundredmatch

import com.google.gson.annotations.SerializedName

/**
 * Envelope base of the hundred-match responses: "code" and "message" of the server reply.
 */
open class BaseResponse(
    @SerializedName("code") val code: Int,
    @SerializedName("message") val message: String
)
