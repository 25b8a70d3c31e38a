/*
 * Data value of index, code, coins and an isdouble flag defaulting to 0.
 */
package com.synolix.walkingmoney.walk

data class HeshuiEvent constructor(val index: Int, val code: String, val coins: Int, val isdouble: Int = 0)
