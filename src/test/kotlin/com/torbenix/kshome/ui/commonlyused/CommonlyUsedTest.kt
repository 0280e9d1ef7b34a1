/*
 * Drives the commonly-used page under Robolectric against the cloud reached through CloudSession.
 * Each test signs in, seeds a home, hosts IndexFragment and waits until its child
 * CommonlyUsedFragment has a view. One test checks that a home without a gateway offers an add
 * tile that opens SelectDeviceActivity. The other seeds geofences, timed tasks, lamps and a fixed
 * phone position, then goes in order through the gateway tile, arming and disarming, the
 * timed-task and left-on counts, close-all and the distance line. Results are read from the page's
 * text views and from the cloud's records, polled with waitFor because both change in the
 * background.
 */
package com.torbenix.kshome.ui.commonlyused

import android.Manifest
import android.view.View
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.amap.api.maps2d.AMapUtils
import com.amap.api.maps2d.model.LatLng
import com.kyleduo.switchbutton.SwitchButton
import com.torbenix.kshome.EJoyApplication
import com.torbenix.kshome.R
import com.torbenix.kshome.ui.index.IndexFragment
import com.torbenix.module_device.ui.adddevice.selectdevice.SelectDeviceActivity
import com.torbenix.module_device.ui.gateway.detail.NewGatewayDetailActivity
import com.torbenix.module_device.ui.gateway.timetask.GatewayTimedTask
import com.torbenix.module_home.repo.HomeRepo
import com.torbenix.service_device.db.DeviceDatabase
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.db.entity.Gateway
import com.torbenix.service_scene.db.entity.Geofencing
import com.torbenix.testing.CloudSession
import com.torbenix.testing.CloudSession.tap
import com.torbenix.testing.CloudSession.waitFor
import com.torbenix.testing.LampHome
import com.torbenix.testing.LampHome.Companion.io
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import pers.dpal.common.util.SPUtil
import kotlin.math.roundToInt

/** The commonly-used page, the first page of the home tab. */
@RunWith(RobolectricTestRunner::class)
@Config(application = EJoyApplication::class, instrumentedPackages = ["com.torbenix.kshome"])
class CommonlyUsedTest {

    @After
    fun reset() {
        // Runs after each test: destroying the ARouter instance lets the next test start from a
        // fresh router, and removing amap.position keeps one test's fixed position from reaching
        // another.
        ARouter.getInstance().destroy()
        System.clearProperty("amap.position")
    }

    /**
     * Hosts a new IndexFragment and polls until a CommonlyUsedFragment among its children has
     * created its view; single() then fails the test if there is none or more than one.
     */
    private fun page(): CommonlyUsedFragment {
        val index = LampHome.host(IndexFragment.newInstance())
        waitFor("the commonly-used page") { index.childFragmentManager.fragments.any { it is CommonlyUsedFragment && it.view != null } }
        return index.childFragmentManager.fragments.filterIsInstance<CommonlyUsedFragment>().single()
    }

    /**
     * Reads a TextView of the page by id as a plain string; requireView throws if the page has no
     * view, so this is used only on the fragment page() returns.
     */
    private fun CommonlyUsedFragment.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()

    /**
     * Drains the activity's queue of started intents one by one until one names the given class,
     * discarding those before it; when the queue runs dry nextStartedActivity gives null, which
     * ends the sequence and makes first() throw, failing the test.
     */
    private fun CommonlyUsedFragment.opened(activity: Class<*>) = generateSequence { shadowOf(requireActivity()).nextStartedActivity }
        .first { it.component?.className == activity.name }

    @Test
    fun withoutAGatewayTheTileAddsOne() {
        val user = CloudSession.login("13900000031")
        // The new home has no gateway and becomes the current home through SPUtil.HOME_ID before
        // the page is built.
        SPUtil.putString(SPUtil.HOME_ID, io { HomeRepo.INSTANCE.addHome(user.id, "空的家", "home_01") }.dataObject.id)
        val page = page()
        // The tile shows 添加网关 once the page has settled on there being no gateway; tapping its
        // container must then start SelectDeviceActivity.
        waitFor("the add-gateway tile") { page.text(R.id.tv_gateway_status) == "添加网关" }
        tap(page.requireView().findViewById<View>(R.id.cl_gateway_status))
        page.opened(SelectDeviceActivity::class.java)
    }

    @Test
    fun armDisarmTimedTasksCloseAllAndTheDistanceHome() {
        val lamps = LampHome("13900000032", "00124B0003200001")
        val cloud = CloudSession.cloud
        // Gives the seeded home an address and coordinates; the distance asserted at the end is
        // measured from these.
        cloud.homes.single { it.id == lamps.homeId }.apply { address = "上海市人民广场"; latitude = 31.2304; longitude = 121.4737 }
        // One geofence for each type, 1 and 2, each tied to the home and to its gateway.
        for (type in listOf("1", "2")) cloud.sceneCloud.geofences += // arriving and leaving
            Geofencing("fence-$type", 1, 500.0, true, lamps.gateway.id, lamps.homeId, "围栏$type", type = type)
        // Three timed tasks on the gateway with the flags 1, 1 and 0 at 07:30, 07:31 and 07:32;
        // only the two flagged 1 make up the expected count of 2 later.
        cloud.gatewayCloud.timedTasks += listOf(1, 1, 0).mapIndexed { i, on ->
            GatewayTimedTask("task-$i", lamps.gateway.id, "scene-1", i + 1, on, "07:3$i", 1440, 0)
        }
        // Two lamps stored with switchState 01, which with the probe makes the left-on count 3.
        for (i in 1..2) lamps.add(Device("lamp-$i", "灯$i", "0FAA", "0D", "02", zigbeeMac = "00124B00032000A$i", switchState = "01",
            actions = """{"switchState":"01","setBrightness":"80","setColorTemperature":"40"}"""))
        // The phone sits 0.01 degrees of longitude east of home at the same latitude; the exact
        // metres are recomputed with AMapUtils at the end.
        System.setProperty("amap.position", "31.2304,121.4837,上海市") // about a kilometre east of home
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        val page = page()

        // the gateway tile shows the gateway and opens its page
        waitFor("the gateway's state") { page.text(R.id.tv_gateway_status) == "已撤防" }
        // The tile now opens the gateway's own page, and the Gateway parcelled into that intent
        // under gateway must be the seeded one.
        tap(page.requireView().findViewById<View>(R.id.cl_gateway_status))
        assertEquals(lamps.gateway.id, page.opened(NewGatewayDetailActivity::class.java).getParcelableExtra<Gateway>("gateway")!!.id)

        // arm, then disarm, through the gateway
        val switch = page.requireView().findViewById<SwitchButton>(R.id.sb_gateway)
        // Each pass taps the switch once and waits first for the cloud's defendStatus (01 after
        // the first tap, 02 after the second), then for the label and for the switch to be
        // clickable again, so the next tap is not made while it is still disabled.
        for ((label, status) in listOf("已布防" to "01", "已撤防" to "02")) {
            tap(switch)
            waitFor("$label on the gateway") { cloud.deviceCloud.gatewaysOf(lamps.homeId).single().defendStatus == status }
            waitFor(label) { page.text(R.id.tv_gateway_status) == label && switch.isClickable }
        }
        // armed elsewhere (the gateway's page): the stored gateway changes, and the next tap disarms it
        cloud.deviceCloud.gatewaysOf(lamps.homeId).single().defendStatus = "01"
        val gatewayDao = DeviceDatabase.getInstance(RuntimeEnvironment.getApplication()).gatewayDao()
        // Reads the stored row, sets its defendStatus to 01 and writes it back; the !! fails the
        // test if the gateway was never stored locally.
        io { gatewayDao.updateGatewayDao(gatewayDao.getGateway(lamps.gateway.id)!!.apply { defendStatus = "01" }) }
        waitFor("已布防 from the stored gateway") { page.text(R.id.tv_gateway_status) == "已布防" }
        Thread.sleep(500) // past the switch's fast-click guard
        tap(switch)
        waitFor("disarmed on the gateway") { cloud.deviceCloud.gatewaysOf(lamps.homeId).single().defendStatus == "02" }

        // the running timed tasks, the devices left on and "close all"
        waitFor("the timed-task count") { page.text(R.id.tv_gateway_timing) == "2个定时任务正在运行" }
        val probeAndLamps = 3 // LampHome's probe is left on too
        // Expects 3 from the two lamps and the probe; the close-all tap must bring the text to 0
        // and both lamps' cloud switchState to 02.
        waitFor("the devices left on") { page.text(R.id.tv_one_click_close) == "${probeAndLamps}个设备未关" }
        tap(page.requireView().findViewById<View>(R.id.iv_one_click_close))
        waitFor("all off") { page.text(R.id.tv_one_click_close) == "0个设备未关" }
        assertEquals(listOf("02", "02"), (1..2).map { cloud.deviceCloud.device("lamp-$it")!!.switchState })

        // the distance from the phone's position to home
        val metres = AMapUtils.calculateLineDistance(LatLng(31.2304, 121.4737), LatLng(31.2304, 121.4837)).roundToInt()
        // The expected text holds the straight-line distance in whole metres between home and the
        // fixed position, computed with the same AMapUtils call and rounded with roundToInt, so
        // the page must round the same way.
        waitFor("the distance home") { page.text(R.id.tv_geofencing_address) == "距离灯的家${metres}m" }
    }
}
