/*
 * Receives the Throwable raised when loading the home list.
 */
package com.torbenix.kshome.ui.index

internal fun onHomeListError(it: Throwable) {

}
