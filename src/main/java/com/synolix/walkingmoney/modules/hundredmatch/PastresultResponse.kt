/*
 * Response model whose payload, Pastresult, carries the fields of one past period's result and is
 * passed to BaseDataResponse as its data.
 */
package com.synolix.walkingmoney.modules.hundredmatch

class PastresultResponse(data: Pastresult): BaseDataResponse<PastresultResponse.Pastresult>(data){
    data class Pastresult(
        val coins: Int,
        val id: String,
        val isdouble: Int,
        val nextenrolstatus: String,
        val status: String,
        val periods: String
    )
}
