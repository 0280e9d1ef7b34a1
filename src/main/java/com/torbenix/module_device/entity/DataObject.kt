/*
 * Generic wrapper whose one nullable field, acEndDeviceMessage, holds a payload of type T.
 */
package com.torbenix.module_device.entity

data class DataObject<T>(
    var acEndDeviceMessage: T?=null)
