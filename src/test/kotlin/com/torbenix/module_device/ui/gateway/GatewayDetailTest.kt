/*
 * Exercises the gateway detail and timed-task view models against the cloud fake without any
 * screen. The test renames the gateway and turns auto-join off, then creates, edits and deletes
 * one timed task, and finally deletes the gateway. Each view model call is awaited on the IO
 * dispatcher, either as the first Flow value or as a direct result. The cloud fake's lists are
 * read afterwards to confirm that each change reached the server. The gateway read back at the
 * start is reused for every later call.
 */
package com.torbenix.module_device.ui.gateway

import com.alibaba.android.arouter.launcher.ARouter
import com.torbenix.module_device.repo.GatewayRepo
import com.torbenix.module_device.ui.gateway.gatewaydetailinfor.GatewayDetailInforViewModel
import com.torbenix.module_device.ui.gateway.timetask.timeing.TimingTaskDetailsViewModel
import com.torbenix.module_home.repo.HomeRepo
import com.torbenix.service_device.db.entity.Gateway
import com.torbenix.testing.CloudSession
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import pers.dpal.common.app.BaseApplication
import pers.dpal.common.util.SPUtil

@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class, instrumentedPackages = ["com.torbenix.module_device.repo"])
class GatewayDetailTest {

    @After
    fun reset() = ARouter.getInstance().destroy()

    private fun <T> io(block: suspend () -> T): T = runBlocking(Dispatchers.IO) { block() }

    @Test
    fun renameAutoJoinTimedTaskAndDelete() {
        val cloud = CloudSession.cloud
        val user = CloudSession.login("13800000111")
        val homeId = io { HomeRepo.INSTANCE.addHome(user.id, "网关详情", "home_01") }.dataObject.id
        SPUtil.putString(SPUtil.HOME_ID, homeId)
        val gw = cloud.deviceCloud.addGateway(homeId, Gateway("gw-d", "网关", zigbeeMac = "00124B0001110001", wifiIp = "127.0.0.1"))
        io { GatewayRepo.INSTANCE.saveGateway(gw.copy()) }
        val info = GatewayDetailInforViewModel()

        // rename and turn auto-join off
        val local = io { info.gatewayInfo(gw).first() }!!.apply { name = "客厅网关"; zdrwbz = "N" }
        assertTrue(io { info.modifyGateway(local).first() }.success)
        assertEquals("客厅网关", cloud.deviceCloud.gatewaysOf(homeId).single().name)
        // Reading the gateway again checks that the local copy holds the new zdrwbz as well as the
        // cloud.
        assertEquals("N", io { info.gatewayInfo(gw).first() }!!.zdrwbz)

        // a timed task running a scene: create, switch off, edit, delete
        val tasks = TimingTaskDetailsViewModel()
        assertTrue(io { tasks.addGatewayTimedTask(local, "scene-1", 1, "07:30", 1440, 0) }.success)
        // single() fails unless exactly one task exists, so this also checks that the add made no
        // duplicate.
        val task = io { info.getGatewayTimedTask(local).first() }.dataObject.single()
        assertEquals("07:30", task.startTime)
        assertTrue(io { tasks.modifyGatewayTimedTask(task.id, 0, "08:00", 1440, 2, "scene-1", task.taskIndex) }.success)
        val edited = cloud.gatewayCloud.timedTasks.single()
        // The 0 and 2 passed to the edit are expected back as taskEnable and repeatTime on the
        // cloud fake's only task.
        assertEquals(listOf("08:00", "0", "2"), listOf(edited.startTime, "${edited.taskEnable}", "${edited.repeatTime}"))
        assertTrue(io { tasks.deleteGatewayTimedTask(task.id).first() }.success)
        assertTrue(cloud.gatewayCloud.timedTasks.isEmpty())

        // delete: gone on the server and locally
        assertTrue(io { info.deleteGateway(local).first() }.success)
        assertTrue(cloud.deviceCloud.gatewaysOf(homeId).isEmpty())
        // fetchLocalHomeGateway2 is expected to return null once the home has no gateway left in
        // the local database.
        assertNull(io { GatewayRepo.INSTANCE.fetchLocalHomeGateway2(homeId) })
    }
}
