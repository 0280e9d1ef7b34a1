package com.torbenix.module_device.ui.devicedetail.zigbee.plug

import com.bin.david.form.data.format.grid.BaseGridFormat

/** Grid of the electricity and temperature/humidity log tables: SmartTable's plain cell grid. */
class TableGridFormat : BaseGridFormat()
