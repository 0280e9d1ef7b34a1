package pers.dpal.common.net

/**
 * The outcome of a repository call handed to a screen.
 */
sealed class Resource<out T> {
    data class Success<out T>(val data: T) : Resource<T>()
}
