/*
 * Drives NewSelectExecuteTypeActivity, which picks targets for a scene's actions, in two modes.
 * For ZigBee devices, a lamp saved under a fresh home is picked, and its second function on
 * SelectFunctionActivity comes back as a JSON list of SmartExecuteDevice under "add_execute". For
 * groups, an rgbw group made through GroupAddViewModel opens NewLampControlActivity with the group
 * as "target2". Each test logs in with its own number, adds a home and makes it current, so the
 * picker lists only that home's data. Screens are chained through the intents they start, and
 * background loading is awaited with waitFor.
 */
package com.torbenix.module_scene.ui.addsceneexecute

import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.torbenix.module_device.repo.GatewayRepo
import com.torbenix.module_home.repo.HomeRepo
import com.torbenix.module_scene.R
import com.torbenix.module_scene.entity.SmartExecuteDevice
import com.torbenix.module_scene.ui.addsceneexecute.newlampcontrol.NewLampControlActivity
import com.torbenix.module_scene.ui.addsceneexecute.newselectdevice.SELECTED_TYPE
import com.torbenix.module_scene.ui.addsceneexecute.newselectdevice.select.NewSelectExecuteTypeActivity
import com.torbenix.module_scene.ui.addsceneexecute.selectfunction.SelectFunctionActivity
import com.torbenix.module_scene.ui.group.groupdetail.GroupAddViewModel
import com.torbenix.service_device.config.DeviceType
import com.torbenix.service_device.db.DeviceDatabase
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.db.entity.Gateway
import com.torbenix.service_scene.db.entity.Group
import com.torbenix.testing.CloudSession
import com.torbenix.testing.CloudSession.row
import com.torbenix.testing.CloudSession.tap
import com.torbenix.testing.CloudSession.waitFor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import pers.dpal.common.app.BaseApplication
import pers.dpal.common.util.SPUtil

@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class, instrumentedPackages = ["com.torbenix.module_scene.ui.addsceneexecute"])
class SceneExecutePickTest {

    @After
    fun reset() = ARouter.getInstance().destroy()

    // Room refuses the main thread
    private fun <T> io(block: suspend () -> T): T = runBlocking(Dispatchers.IO) { block() }

    @Test
    fun picksAZigbeeLampAndItsOffAction() {
        // Read only so the property is evaluated before login. The value is not used.
        CloudSession.cloud
        val user = CloudSession.login("13800000081")
        val homeId = io { HomeRepo.INSTANCE.addHome(user.id, "场景的家", "home_01") }.dataObject.id
        SPUtil.putString(SPUtil.HOME_ID, homeId)
        val gw = Gateway("gw-scene", "网关", homeId = homeId, zigbeeMac = "00124B0000810001")
        // The lamp is tied to the gateway by gatewayId and to the home by homeId, both of which
        // the picker filters on.
        val lamp = Device("lamp-scene", "客厅灯", "0FAA", "0D", "04", zigbeeMac = "00124B0000810101", gatewayId = gw.id,
            homeId = homeId, switchState = "01")
        val dao = DeviceDatabase.getInstance(RuntimeEnvironment.getApplication()).deviceDao()
        // Both writes run in one IO block, so the gateway is stored before the lamp that refers to
        // it.
        io { GatewayRepo.INSTANCE.saveGateway(gw); dao.insert(lamp) }

        // the ZigBee picker: tabs "全部" and "无区域", the home's lamp on the first page
        val picker = Robolectric.buildActivity(NewSelectExecuteTypeActivity::class.java, Intent().putExtra(SELECTED_TYPE, 0)).setup().get()
        val tabs = picker.findViewById<RecyclerView>(R.id.rv_select_room_title)
        // Two tabs are expected: "全部" and "无区域".
        waitFor("the room tabs") { tabs.adapter!!.itemCount == 2 }
        // The list is looked up again on every call, because it can be missing (null) until
        // loading shows it.
        val devices = { picker.findViewById<RecyclerView>(R.id.rv_select_device) }
        waitFor("the lamp on the first page") { devices()?.adapter?.itemCount == 1 }
        tap(devices().row(0))
        // The save button's text counts the selection, so one tap gives a count of 1.
        assertEquals("保存(已选择1个设备)", picker.findViewById<TextView>(R.id.tv_complete).text.toString())

        // saving opens the on/off list for the lamp; "关闭" returns its off action
        picker.tap(R.id.tv_complete)
        val next = shadowOf(picker).nextStartedActivity
        assertEquals(SelectFunctionActivity::class.java.name, next.component!!.className)
        val functions = Robolectric.buildActivity(SelectFunctionActivity::class.java, next).setup().get()
        val rows = functions.findViewById<RecyclerView>(R.id.rv_select_function)
        // The lamp offers two functions, and row 1 is "关闭".
        assertEquals(2, rows.adapter!!.itemCount)
        tap(rows.row(1))
        waitFor("the off action") { functions.isFinishing }
        // The finished screen returns its chosen actions as JSON under "add_execute", parsed here
        // with a TypeToken for the list type.
        val added: List<SmartExecuteDevice> = Gson().fromJson(shadowOf(functions).resultIntent.getStringExtra("add_execute"),
            object : TypeToken<List<SmartExecuteDevice>>() {}.type)
        assertEquals(1, added.size)
        assertEquals("lamp-scene", added[0].deviceId)
        // Picking row 1 gives state 2.
        assertEquals(2, added[0].state)
        // The action carries the gateway's zigbeeMac as gatewayMac, so the command can be routed
        // through that gateway.
        assertEquals(gw.zigbeeMac, added[0].controlParam.gatewayMac)
        assertTrue(added[0].cmd.isNotEmpty())
    }

    @Test
    fun picksAnRgbwGroupAndOpensItsLampEditor() {
        CloudSession.cloud
        val user = CloudSession.login("13800000083")
        SPUtil.putString(SPUtil.HOME_ID, io { HomeRepo.INSTANCE.addHome(user.id, "群组的家", "home_01") }.dataObject.id)
        // The group is created through the same view model the group screens use, and its returned
        // record is kept for the id check.
        val group = io { GroupAddViewModel().addGroupScene("彩灯组", "rgbw").first() }.dataObject

        // the group picker is one page of the home's groups; a group opens the editor of its kind
        val picker = Robolectric.buildActivity(NewSelectExecuteTypeActivity::class.java,
            Intent().putExtra(SELECTED_TYPE, DeviceType.GROUP.type)).setup().get()
        val rows = { picker.findViewById<RecyclerView>(R.id.rv_device) }
        waitFor("the group on the page") { rows()?.adapter?.itemCount == 1 }
        tap(rows().row(0))
        val next = shadowOf(picker).nextStartedActivity
        // An rgbw group opens the lamp editor, not SelectFunctionActivity.
        assertEquals(NewLampControlActivity::class.java.name, next.component!!.className)
        // The group travels as the Parcelable "target2" extra, matched by id.
        assertEquals(group.id, next.getParcelableExtra<Group>("target2")!!.id)
    }
}
