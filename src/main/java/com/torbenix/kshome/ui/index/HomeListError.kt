package com.torbenix.kshome.ui.index

/**
 * Throwables passed here are dropped with no logging.
 */
private fun onHomeListError(it: Throwable) {

}
