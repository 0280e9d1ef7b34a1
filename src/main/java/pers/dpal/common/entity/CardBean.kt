package pers.dpal.common.entity

/**
 * One entry (province, city or area) of the city picker; a picker wheel shows its name.
 */
data class CardBean(var name: String) {
    override fun toString() = name
}
