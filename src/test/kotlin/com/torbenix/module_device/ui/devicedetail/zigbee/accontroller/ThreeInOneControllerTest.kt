/*
 * Covers three pages for sub-devices of one controller product, told apart by the suffix on the
 * last code field: _1 air, _2 floor heating, _3 fresh air. seed builds a fresh logged-in home and
 * gateway for each test and stores the device with its action JSON in both the cloud and Room.
 * action reads that JSON back from Room, so the checks wait on both the stored state and the
 * page's view model. Most pages are hosted through show. The floor-heating page is opened through
 * DetailScreen, the way its card opens it.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.accontroller

import android.view.MotionEvent
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.Gson
import com.torbenix.module_device.R
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.kyleduo.switchbutton.SwitchButton
import com.torbenix.module_device.ui.devicedetail.zigbee.accontroller.air.AcControllerAirFragment
import com.torbenix.module_device.ui.devicedetail.zigbee.accontroller.freshair.AcControllerFreshAirFragment
import com.torbenix.module_device.ui.devicedetail.zigbee.accontroller.newHeat.NewHeatPanelFragment
import com.torbenix.module_home.repo.HomeRepo
import com.torbenix.service_device.db.DeviceDatabase
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.db.entity.Gateway
import com.torbenix.service_device.deviceaction.NtelligentAirConditionerAction
import com.torbenix.testing.CloudSession
import com.torbenix.testing.CloudSession.waitFor
import com.torbenix.testing.DetailScreen
import com.torbenix.testing.DetailScreen.page
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import pers.dpal.common.app.BaseApplication
import pers.dpal.common.util.SPUtil
import pers.dpal.common.widget.NewArcSeekBar

@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class)
class ThreeInOneControllerTest {

    @After
    fun reset() = ARouter.getInstance().destroy()

    /**
     * Blocks the test thread on Dispatchers.IO until the suspend call returns.
     */
    private fun <T> io(block: suspend () -> T): T = runBlocking(Dispatchers.IO) { block() }

    /** A logged-in home with one gateway, and [device] (actions [action]) in the cloud and in Room. */
    private fun seed(phone: String, device: Device, action: NtelligentAirConditionerAction): Device {
        val cloud = CloudSession.cloud.deviceCloud
        val user = CloudSession.login(phone)
        val homeId = io { HomeRepo.INSTANCE.addHome(user.id, "三合一的家", "home_01") }.dataObject.id
        SPUtil.putString(SPUtil.HOME_ID, homeId)
        // The gateway MAC is the prefix plus the phone's last ten digits, so "13800000751" gives
        // "00124B3800000751", and each test's phone gives its own gateway.
        val gw = cloud.addGateway(homeId, Gateway("gw-$phone", "网关", zigbeeMac = "00124B${phone.takeLast(10)}"))
        // The seeded device gets the new gateway and home, with the action serialised to JSON.
        val seeded = device.copy(gatewayId = gw.id, homeId = homeId, actions = Gson().toJson(action))
        cloud.addDevice(seeded.copy())
        io { dao.insert(seeded) }
        return seeded
    }

    /**
     * The getter looks the DAO up on each access, so it can be used before or after seeding.
     */
    private val dao get() = DeviceDatabase.getInstance(RuntimeEnvironment.getApplication()).deviceDao()
    /**
     * Reads the action from the Room row rather than the cloud, so it reflects what the page
     * stored locally.
     */
    private fun action(id: String) = Gson().fromJson(io { dao.getDeviceNotFlow(id) }.actions, NtelligentAirConditionerAction::class.java)
    private fun show(page: Fragment) {
        // Each call builds a new bare activity, and commitNow attaches the page so requireView
        // works at once.
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
    }

    /** The three-in-one controller's air page (0FAC0502, _1): switch on, then +0.5 °C and cooling. */
    @Test
    fun airPageSwitchesOnRaisesTemperatureAndCools() {
        // The page starts with switchState "02" and temperature "26", and the switch tap is
        // expected to store "01".
        val air = seed("13800000751", Device("air", "空调", "0FAC", "05", "02_1", zigbeeMac = "00124B0000750002"),
            NtelligentAirConditionerAction(switchState = "02", temperature = "26"))
        fun action() = action("air")
        val page = AcControllerAirFragment.newInstance(air)
        show(page)
        fun view(id: Int) = page.requireView().findViewById<android.view.View>(id)
        // The test waits until the seeded temperature is shown before tapping, so the page has its
        // starting state.
        waitFor("the reported state") { (view(R.id.tv_temperature) as TextView).text.toString() == "26" }

        CloudSession.tap(view(R.id.ll_switch_openorclose))
        waitFor("the on state") { action().switchState == "01" && page.viewModel.switch }
        CloudSession.tap(view(R.id.ll_plus))
        // One plus step adds 0.5: "26" becomes "26.5" in storage and on screen.
        waitFor("26.5 °C") { action().temperature == "26.5" && (view(R.id.tv_temperature) as TextView).text.toString() == "26.5" }
        CloudSession.tap(view(R.id.ll_refrigeration))
        // Cooling is stored as mode "COLD" and shown as "制冷".
        waitFor("cooling") { action().mode == "COLD" && (view(R.id.tv_mode) as TextView).text.toString() == "制冷" }
    }

    /** The fresh-air page (_3): its switch turns the unit on. */
    @Test
    fun freshAirPageSwitchesOn() {
        val fresh = seed("13800000752", Device("fresh", "新风", "0FAC", "05", "02_3", zigbeeMac = "00124B0000750003"),
            NtelligentAirConditionerAction(switchState = "02", fanSpeed = "LOW"))
        val page = AcControllerFreshAirFragment.newInstance(fresh)
        show(page)
        // The switch text must first show the seeded off state.
        waitFor("the off state") { page.requireView().findViewById<TextView>(R.id.tv_switch).text.toString() == "关闭" }
        Thread.sleep(600)
        // The switch is set directly rather than tapped, and the page must react to the change of
        // its checked state.
        page.requireView().findViewById<SwitchButton>(R.id.sb_heat_switch).isChecked = true
        waitFor("the on state") { action("fresh").switchState == "01" && page.viewModel.switch }
        // a dial that may not scroll keeps its value under a drag
        val dial = page.requireView().findViewById<NewArcSeekBar>(R.id.seekbar_temp).apply { isScroll = false }
        // Down, move and up at x = 10000 would drag far along the dial. With isScroll off,
        // currentValue must stay 0.
        for (motion in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP))
            dial.dispatchTouchEvent(MotionEvent.obtain(0, 0, motion, 10000f, 0f, 0))
        assertEquals(0f, dial.currentValue)
    }

    /** The floor-heating page (_2), opened from its card: on, then a tap on another temperature in the wheel sets it. */
    @Test
    fun floorHeatingPageSetsTemperature() {
        // Seeded as already on ("01") at "25.0", so the page opens in the on state.
        val heat = seed("13800000753", Device("heat", "地暖", "0FAC", "05", "02_2", zigbeeMac = "00124B0000750004"),
            NtelligentAirConditionerAction(switchState = "01", temperature = "25.0"))
        // opened as the device card opens it: DeviceDetailActivity picks the page by od and way
        val screen = DetailScreen.open(heat).apply { page<NewHeatPanelFragment>() }
        // The instance is looked up among the screen's fragments by type. first throws if none is
        // a NewHeatPanelFragment.
        val page = screen.fragments.first { it is NewHeatPanelFragment } as NewHeatPanelFragment
        waitFor("the on state") { page.viewModel.switch }
        val wheel = page.requireView().findViewById<RecyclerView>(R.id.heat_recycle)
        // RecyclerView creates view holders only after measure and layout, so the wheel is laid
        // out at 1080 by 1920 before holders are looked up.
        CloudSession.idle(); wheel.measure(0, 0); wheel.layout(0, 0, 1080, 1920)
        // Picks the first position that is not the selected one and has a laid-out holder, so the
        // tap lands on a visible row.
        val other = (0 until wheel.adapter!!.itemCount)
            .first { it != page.rvAdapter.selectPosition && wheel.findViewHolderForAdapterPosition(it) != null }
        // The row's name is the temperature text expected in storage after the tap.
        val name = page.rvAdapter.getItem(other).name
        CloudSession.tap(wheel.findViewHolderForAdapterPosition(other)!!.itemView)
        waitFor("$name °C") { action("heat").temperature == name }
    }
}
