/*
 * Holds one exercise entry: thumbnail and animation resource ids plus its texts.
 */
package com.synolix.walkingmoney.modules.home

data class BodybuildBean(val image: Int, val gif: Int, val content: String,
                         val time: String, val title: String)
