/*
 * Stores each emitted gateway on the fragment, then dismisses the shared loading dialog; a value
 * that is not a Gateway fails the cast and throws.
 */
package com.torbenix.module_scene.ui.smart

import com.torbenix.service_device.db.entity.Gateway

import kotlinx.coroutines.flow.FlowCollector

import pers.dpal.common.dialog.CommonLoadingDialog

internal class GatewayCollector(private val fragment: SmartFragment) : FlowCollector<Any> {
    override suspend fun emit(value: Any) {
        fragment.gateway = value as Gateway
        CommonLoadingDialog.dismiss()
    }

}
