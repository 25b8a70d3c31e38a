/*
 * Plain data holder for one task record, with flags such as status, needlogin and
 * doubleCoinsEnable kept as Int values rather than Boolean.
 */
package com.synolix.walkingmoney.modules.home

data class Task(
    val id: Int,
    val title: String,
    val desc: String,
    val imageUrl: String,
    val code: String,
    val typecode: String,
    val coins: Int,
    val status: Int,
    val doubleCoinsEnable: Int,
    val buttonText: String,
    val needlogin: Int,
    val intervaltime: Int,
    val downloadurl: String,
)
