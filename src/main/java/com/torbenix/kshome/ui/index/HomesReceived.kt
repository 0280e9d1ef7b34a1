/*
 * Clears the current home. On success it passes the home list to room, Zigbee device and home
 * setup, in that order. A failure is only logged.
 */
package com.torbenix.kshome.ui.index

import android.util.Log
import com.torbenix.service_home.db.entity.Home
import pers.dpal.common.net.BaseResponse

internal suspend fun IndexFragment.onHomesReceived(response: BaseResponse<List<Home>>) {
    // The home is cleared before the check, so a failed response leaves no earlier home set.
    home = null
    if (response.success) {
        val homes = response.dataObject

        initRoom(homes)
        initZigbeeDevice(homes)
        initHome()

    } else {
        Log.d("TAG--", "家庭列表获取失败")
    }
}
