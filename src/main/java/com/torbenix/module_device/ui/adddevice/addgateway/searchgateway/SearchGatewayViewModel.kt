/*
 * An empty ViewModel with no state or methods of its own.
 */
package com.torbenix.module_device.ui.adddevice.addgateway.searchgateway

import androidx.lifecycle.ViewModel

class SearchGatewayViewModel : ViewModel()
