package pers.dpal.common.entity

/**
 * A group offered in a multi-select list, with its checked state.
 */
data class GroupCheck(var id: String, var name: String, var isCheck: Boolean)
