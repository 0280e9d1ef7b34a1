/*
 * Gives Gson the full List<SmartExecuteDevice> type, so parsed JSON keeps its element type.
 */
package com.torbenix.module_scene.ui.scene.executedevice

import com.torbenix.module_scene.entity.SmartExecuteDevice
import com.google.gson.reflect.TypeToken

class SceneExecuteDevicesTypeToken internal constructor() :
    TypeToken<List<SmartExecuteDevice>>()
