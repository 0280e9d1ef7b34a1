package com.torbenix.module_device.ui.devicedetail.zigbee.accontroller.newHeat

/**
 * One row of the floor-heating temperature wheel: its index and the temperature text (no "℃").
 */
data class HeatEntity(val index: Int, val name: String)

/** The wheel's spacing decoration, which stands in pers.dpal.common.widget. */
typealias NewLinearItemDecoration = pers.dpal.common.widget.NewLinearItemDecoration
