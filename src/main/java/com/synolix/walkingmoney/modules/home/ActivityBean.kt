package com.synolix.walkingmoney.modules.home

/**
 * 页面栏目bean
 */
class ActivityBean(
        val activityId: Int,
        val drawableId: Int,
        var activityTitle: String,
        val weight: Int)
