/*
 * Orders items as WeeklyBean by id parsed to Int, so Sunday's "7" sorts after "6".
 */
package com.torbenix.module_scene.ui.address.selectdate

import com.torbenix.module_scene.entity.WeeklyBean

class WeeklyIdComparator<T> : Comparator<T> {
    override fun compare(v1: T, v2: T) = compareValues((v1 as WeeklyBean).id!!.toInt(), (v2 as WeeklyBean).id!!.toInt())
}
