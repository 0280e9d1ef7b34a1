/*
 * A bound KuQi panel; sorting compares isDefault alone, so 0 comes before 1.
 */
package com.torbenix.module_user.entity

/** A bound KuQi voice panel. */
data class KuqiBean(
    var id: String = "",
    var homeId: String? = null,
    var name: String? = null,
    var isDefault: Int = 0
) : Comparable<KuqiBean> {
    override fun compareTo(other: KuqiBean) = isDefault.compareTo(other.isDefault)
}
