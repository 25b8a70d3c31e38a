/*
 * Row kinds; their ordinals serve as RecyclerView view type values.
 */
package com.synolix.walkingmoney.modules.me.view

enum class PersonalCenterItemViewType {
    CUSTOM,
    BUTTON
}
