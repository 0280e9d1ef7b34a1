/*
 * Does nothing when the gateway flow fails: nothing is logged and no dialog is touched.
 */
package com.torbenix.kshome.ui.index

internal suspend fun onGatewayError() {
}
