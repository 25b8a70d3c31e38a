/*
 * Holds one box's id, number and status, where status is one of the three codes below.
 */
package com.synolix.walkingmoney.modules.tigermachine.data

class TigerBox(
        val id: Int,
        val number: Int,
        val status: Int
) {

    companion object {
        const val STATUS_CODE_CANNOT_GET = 3
        const val STATUS_CODE_ALREADY_GET = 2
        const val STATUS_CODE_COULD_GET = 1
    }
}
