/*
 * Calls two view models directly, without any screen, to check that a day's log and a plug's
 * energy readings are limited to the requested day. The cloud fake is seeded with a gateway, two
 * log entries a day apart and one electricity reading. The dataObject lists returned by the view
 * models' fetch calls are then compared.
 */
package com.torbenix.module_device.ui.devicelog

import com.alibaba.android.arouter.launcher.ARouter
import com.torbenix.module_device.entity.TodayElectricityDate
import com.torbenix.module_device.repo.GatewayRepo
import com.torbenix.module_device.ui.electriclog.ElectricLogViewModel
import com.torbenix.module_home.repo.HomeRepo
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.db.entity.DeviceDayLog
import com.torbenix.service_device.db.entity.Gateway
import com.torbenix.testing.CloudSession
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import pers.dpal.common.app.BaseApplication
import pers.dpal.common.util.SPUtil

@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class, instrumentedPackages = ["com.torbenix.module_device.repo"])
class DeviceLogTest {

    @After
    fun reset() = ARouter.getInstance().destroy()

    /**
     * Room rejects the main thread, so repository calls run on Dispatchers.IO and the test blocks
     * on the result.
     */
    private fun <T> io(block: suspend () -> T): T = runBlocking(Dispatchers.IO) { block() }

    @Test
    fun dayLogAndPlugEnergyOfTheChosenDay() {
        val cloud = CloudSession.cloud
        val user = CloudSession.login("13800000121")
        val homeId = io { HomeRepo.INSTANCE.addHome(user.id, "日志的家", "home_01") }.dataObject.id
        SPUtil.putString(SPUtil.HOME_ID, homeId)
        val gw = cloud.deviceCloud.addGateway(homeId, Gateway("gw-l", "网关", zigbeeMac = "00124B0001210001"))
        io { GatewayRepo.INSTANCE.saveGateway(gw.copy()) }
        // An epoch-millisecond timestamp. The second log entry is set 86_400_000 ms (24 h)
        // earlier, so only "门已打开" falls on the chosen day.
        val day = 1_700_000_000_000L
        val sensor = Device("s1", "门磁", zigbeeMac = "00124B0001210002", gatewayId = gw.id)
        cloud.gatewayCloud.addDayLog(sensor.zigbeeMac!!, DeviceDayLog(day, "门已打开"))
        cloud.gatewayCloud.addDayLog(sensor.zigbeeMac!!, DeviceDayLog(day - 86_400_000L, "前一天"))

        // The sensor exists only as an in-memory Device; the cloud fake holds logs under its MAC,
        // and only the entry of the chosen day is expected back.
        val log = io { DeviceLogViewModel().fetchDeviceDaylog(sensor, day) }
        assertEquals(listOf("门已打开"), log.dataObject.map { it.content })

        val plug = Device("p1", "插座", zigbeeMac = "00124B0001210003", gatewayId = gw.id)
        cloud.gatewayCloud.addReading(plug.zigbeeMac!!, TodayElectricityDate.Reading(day, 1.5, 220.0, 230.0, 0.9))
        // device is set before any fetch, since both fetches below are called with only the day.
        val energy = ElectricLogViewModel().apply { device = plug }
        assertEquals(listOf(1.5), io { energy.fetchEnergylog(day) }.dataObject.list!!.map { it.electricQuantity })
        // The one reading added for the day makes the expected list size 1.
        assertEquals(1, io { energy.fetchElectricLog(day) }.dataObject.list!!.size)
    }
}
