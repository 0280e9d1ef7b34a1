/*
 * Exercises a central AC parent device across three screens: the unit picker, the parent's page
 * listing its units, and one unit's control page. Ticking rows 0 and 1 and confirming creates two
 * unit devices in the cloud, which are checked by name and code. Reopening the parent lists those
 * units from the cloud and passes their codes back to the picker. Tapping a unit opens its page,
 * where each control must put a frame on the cloud through the parent. Each screen is built from
 * the intent the one before it started, so the order of steps matters.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.centerac

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.example.penn.jz_core.command.device.CentralAcCommand
import com.torbenix.module_device.R
import com.torbenix.module_device.ui.devicedetail.DeviceDetailActivity
import com.torbenix.module_device.ui.devicedetail.zigbee.centerac.centerchildac.CenterChildAcFragment
import com.torbenix.module_device.ui.devicedetail.zigbee.centerac.selectcenterchildac.SelectCenterChildAcActivity
import com.torbenix.service_device.db.entity.Device
import com.torbenix.testing.CloudSession.row
import com.torbenix.testing.CloudSession.tap
import com.torbenix.testing.CloudSession.waitFor
import com.torbenix.testing.DetailScreen
import com.torbenix.testing.DetailScreen.page
import com.torbenix.testing.LampHome
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import pers.dpal.common.app.BaseApplication

// A sandbox of its own (instrumentedPackages): the repo singletons keep the cloud address they were first built with.
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class, instrumentedPackages = ["com.torbenix.module_device.ui.devicedetail.zigbee.centerac"])
class CenterAcFragmentTest {

    @After
    fun reset() = ARouter.getInstance().destroy()

    /** Central AC (0FE60207): two units added through 选择空调, listed again from the cloud, and a unit's control frames. */
    @Test
    fun addsTwoUnitsListsThemAndControlsOne() {
        val home = LampHome("13700007001", "00124B0070010001")
        val parent = home.add(Device("cac", "中央空调", "0FE6", "02", "07", zigbeeMac = "00124B0070010002"))

        // 选择空调: tick 空调1 and 空调2, confirm
        val first = DetailScreen.open(parent)
        // Tapping item_select_ac starts the picker, and nextStartedActivity hands its intent to
        // the next build.
        tap(first.page<CenterAcFragment>().findViewById(R.id.item_select_ac))
        val select = Robolectric.buildActivity(SelectCenterChildAcActivity::class.java, shadowOf(first).nextStartedActivity).setup().get()
        val slots = select.findViewById<RecyclerView>(R.id.rv_child_ac)
        tap(slots.row(0))
        tap(slots.row(1))
        // tv_bar_right, taken from the common module's resources, confirms the two ticked slots.
        tap(select.findViewById(pers.dpal.common.R.id.tv_bar_right))
        // The add is treated as done once the picker is finishing.
        waitFor("the units added") { select.isFinishing }
        // Units are the cloud devices of type 7 whose deviceId is the parent's id, sorted by
        // sortInt so their order matches the ticked rows.
        val units = home.cloud.devices.filter { it.type == 7 && it.deviceId == parent.id }.sortedBy { it.sortInt }
        // Row 0 becomes 空调1 with code "0100", and row 1 becomes 空调2 with code "0101".
        assertEquals(listOf("空调1" to "0100", "空调2" to "0101"), units.map { it.name to it.centralAcCode })

        // the parent's page again: the units come from the cloud, and 选择空调 leaves their slots out
        val screen = DetailScreen.open(parent)
        val page = screen.page<CenterAcFragment>()
        val list = page.findViewById<RecyclerView>(R.id.rv_child_ac)
        // A freshly opened page must load its units from the cloud, so the test waits until the
        // list holds two rows.
        waitFor("the two units") { list.adapter!!.itemCount == 2 }
        assertEquals(listOf("空调1", "空调2"), (0..1).map { list.row(it).findViewById<TextView>(R.id.tv_child_ac_name).text.toString() })
        tap(page.findViewById(R.id.item_select_ac))
        // The codes already in use reach the picker in the child_acs extra, in list order.
        assertEquals(arrayListOf("0100", "0101"), shadowOf(screen).nextStartedActivity.getStringArrayListExtra("child_acs"))

        // a unit's page: its switch, mode, temperature and fan speed go out as the central AC frames through the parent
        tap(list.row(0))
        // The unit's page is a new DeviceDetailActivity built from the intent that the list row
        // started.
        val unit = Robolectric.buildActivity(DeviceDetailActivity::class.java, shadowOf(screen).nextStartedActivity).setup().get()
        val controls = unit.page<CenterChildAcFragment>()
        // Each frame is addressed with the parent's MAC, not the unit's, plus the unit code 0100.
        // The gateway MAC prefixes the frame as the cloud records it.
        val gw = home.gateway.zigbeeMac!!
        val command = CentralAcCommand.getInstance()
        // The expected frames are built with the same CentralAcCommand instance, so the test
        // checks the arguments the page passes rather than the byte layout.
        listOf(R.id.tv_device_switch to command.getSwitchCmd(gw, parent.zigbeeMac, "0100", 1),
            R.id.tv_mode to command.getPatternCmd(gw, parent.zigbeeMac, "0100", 1, 1),
            R.id.tv_temp_up to command.getTemperatureCmd(gw, parent.zigbeeMac, "0100", 1, 27),
            R.id.tv_speed to command.getWindSpeedCmd(gw, parent.zigbeeMac, "0100", 1, 4)).forEach { (control, frame) ->
            tap(controls.findViewById(control))
            // Frames are matched as "gateway-MAC space frame" strings in the cloud's frame list,
            // so each control is checked only for having been sent, not for its order.
            waitFor("the unit's frame $frame") { "$gw $frame" in home.cloud.frames }
        }
    }
}
