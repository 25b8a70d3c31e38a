/*
 * One ranking row: a drawable resource for the header image, a name and a display string.
 */
package com.synolix.walkingmoney.modules.rank

import androidx.annotation.DrawableRes

data class RankData(
    @DrawableRes val image:Int,
    val name: String,
    val desc: String,

)
