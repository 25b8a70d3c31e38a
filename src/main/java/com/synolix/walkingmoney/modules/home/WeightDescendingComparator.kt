/*
 * Sorts ActivityBean items by weight, highest first; any other type throws on the cast.
 */
package com.synolix.walkingmoney.modules.home

class WeightDescendingComparator<T> : Comparator<T> {
    override fun compare(l: T, r: T): Int =
            compareValues((r as ActivityBean).weight, (l as ActivityBean).weight)
}
