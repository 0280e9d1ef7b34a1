package pers.dpal.common.net.exception

/**
 * A failed server call, with the text to show the user.
 */
class HttpLocalException(message: String) : Exception(message)
