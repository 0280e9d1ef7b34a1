package pers.dpal.common.entity

/**
 * An item of a list with its checked state.
 */
data class CheckWrapped<T>(var o: T, var isCheck: Boolean = false) {
    /** The checked state under the name some callers use. */
    var check: Boolean
        get() = isCheck
        @JvmName("check") set(value) { isCheck = value }
}
