/*
 * Gson type token that carries the generic type ArrayList<Device?>? for deserializing device
 * lists.
 */
package com.torbenix.module_scene.ui.addsceneexecute.selectdevice

import com.torbenix.service_device.db.entity.Device
import com.google.gson.reflect.TypeToken

internal class DeviceListTypeToken : TypeToken<ArrayList<Device?>?>() {

}
