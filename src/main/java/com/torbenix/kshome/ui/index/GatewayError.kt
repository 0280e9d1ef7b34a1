package com.torbenix.kshome.ui.index

private suspend fun onGatewayError() {
}
