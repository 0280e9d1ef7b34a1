/*
 * Checks that ARouter resolves DeviceService and MusicBgService to their implementations, then
 * uses the device service with h1 as the current home and a second home h2. Two gateways and two
 * devices sharing one Zigbee MAC are saved, and the test polls with findDevices until both rows
 * exist. It then checks the gateway and MAC lookups, deletes by MAC and polls until both rows are
 * gone.
 */
package com.torbenix.module_device.serviceimpl

import com.alibaba.android.arouter.launcher.ARouter
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.db.entity.Gateway
import com.torbenix.service_device.service.DeviceService
import com.torbenix.service_device.service.MusicBgService
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import pers.dpal.common.app.BaseApplication
import pers.dpal.common.util.SPUtil

@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class)
class DeviceServiceImplTest {

    @After
    fun reset() = ARouter.getInstance().destroy()

    @Test
    fun providersAreFoundAndDevicesAreSavedFoundByMacAndDeleted() = runBlocking {
        // navigation resolves the provider by its interface; the is-checks fail the test if
        // another class or null comes back.
        val service = ARouter.getInstance().navigation(DeviceService::class.java)
        assertTrue(service is DeviceServiceImpl)
        assertTrue(ARouter.getInstance().navigation(MusicBgService::class.java) is MusicBgServiceImpl)

        // h1 becomes the current home, so the lookups below are limited to gw1's home.
        SPUtil.putString(SPUtil.HOME_ID, "h1")
        service.saveGateway(Gateway("gw1", "网关", homeId = "h1", zigbeeMac = "00124B00AA"))
        service.saveGateway(Gateway("gw2", "别家网关", homeId = "h2", zigbeeMac = "00124B00BB"))
        service.saveDevice(
            Device("d1", "客厅灯", "0FAA", "0D", "02", zigbeeMac = "00124B0001", gatewayId = "gw1", homeId = "h1"),
            Device("d2", "别家灯", "0FAA", "0D", "02", zigbeeMac = "00124B0001", gatewayId = "gw2", homeId = "h2"),
        )
        // saveDevice stores in the background: wait for the rows
        withTimeout(5_000) { while (service.findDevices("灯").count { it.id in setOf("d1", "d2") } < 2) delay(20) }

        // The local gateway is the current home's, gw1, identified by its MAC.
        assertEquals("00124B00AA", service.fetchLocalGateway()!!.zigbeeMac)
        // by MAC only the current home's gateway counts
        assertEquals(listOf("d1"), service.fetchLocalDeviceByMac("00124B0001").map { it.id })
        assertEquals("客厅灯", service.fetchDevice("d1").name)

        // Deleting by the shared MAC removes both rows, in either home, in the background; the
        // loop waits until neither id is found by the name search.
        service.deleteDevice("00124B0001")
        withTimeout(5_000) { while (service.findDevices("灯").any { it.id in setOf("d1", "d2") }) delay(20) }
    }
}
