/*
 * Receives each Device emitted by the view model's initView flow and stores it on the activity. It
 * then refreshes the title and the reachability state, and decodes the actions JSON into
 * brightness, colour temperature and switch state for setPattern.
 */
package com.torbenix.module_device.ui.temperature

import android.util.Log
import com.torbenix.module_device.R
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.deviceaction.NewDoubleColorTempAction
import com.google.gson.Gson
import kotlinx.coroutines.flow.FlowCollector
import pers.dpal.common.widget.titlebar.TitleBar2

class TemperatureActivityInitViewCollector(private val activity: TemperatureActivity,private val offlineTime : Int) :
    FlowCollector<Device?> {
    override suspend fun emit(value: Device?) {
        // Stored first because the lines below read activity.device!!; a null emission throws at
        // the next !!.
        activity.device = value
        Log.d("temperatureActivity: ", "collect--initView--" + value)
        activity.findViewById<TitleBar2>(R.id.tb_title).setTitle(value!!.name ?: "")
        // lwbz == 1 gives "2"; otherwise, with offlineTime 8,400,000 ms, an elapsed 9,000,000 ms
        // gives "1" and 6,000,000 ms gives "0".
        val reachable =
            if (value.lwbz == 1){
                "2"
            }else{
                if (value.nowTime - value.switchTime > offlineTime)
                    "1"
                else
                    "0"
            }

        activity.findViewById<TitleBar2>(R.id.tb_title).setDeviceState(reachable)
        // Gson returns null for null actions, which is why a default action is substituted below.
        var action = Gson().fromJson(
            activity.device!!.actions,
            NewDoubleColorTempAction::class.java
        )
        //非空判断有可能action是没有出现过的
        if (action == null) {
            action = NewDoubleColorTempAction()
        }

        //设置模式把当前亮度和色温带入
        val brightness = action.setBrightness?.toInt() ?: 0
        val colorTemperature = action.setColorTemperature?.toInt() ?: 0
        // Missing fields fall back to brightness 0, colour temperature 0 and switch state "02".
        val switchState = action.switchState ?: "02"
        activity.setPattern(brightness, colorTemperature, switchState, activity.device!!)


    }
}
