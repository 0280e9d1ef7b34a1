package com.torbenix.module_device.ui.devicedetail.zigbee.dsmclock.invitation

import androidx.lifecycle.ViewModel

/**
 * InvitationActivity only picks dates; it needs no data of its own.
 */
class InvitationViewModel : ViewModel()
