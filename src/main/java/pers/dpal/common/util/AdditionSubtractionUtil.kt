package pers.dpal.common.util

object AdditionSubtractionUtil {

    /**
     * A reading with at least one decimal place: "25" -> "25.0", "25." -> "25.0", "25.5" stays;
     * an empty one is "0.0".
     */
    fun complementzero(value: String?): String = when {
        value.isNullOrEmpty() -> "0.0"
        !value.contains('.') -> "$value.0"
        value.endsWith('.') -> "${value}0"
        else -> value
    }
}
