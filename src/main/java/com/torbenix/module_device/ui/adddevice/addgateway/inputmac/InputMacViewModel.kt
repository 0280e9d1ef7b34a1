/*
 * An empty ViewModel with no state or methods of its own.
 */
package com.torbenix.module_device.ui.adddevice.addgateway.inputmac

import androidx.lifecycle.ViewModel

class InputMacViewModel : ViewModel()
