/*
 * Holds one box's id, number, coin amount and status, with the status codes defined in the
 * companion object.
 */
package com.synolix.walkingmoney.modules.morningevening

class TigerBox(val id: Int, val number: Int, val coin: Int, val status: Int) {

    companion object {
        const val STATUS_CODE_COULD_GET = 1
        const val STATUS_CODE_ALREADY_GET = 2
        const val STATUS_CODE_CANNOT_GET = 3
    }
}
