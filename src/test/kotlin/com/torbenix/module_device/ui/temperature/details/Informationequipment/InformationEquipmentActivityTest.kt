/*
 * Tests the one-tap removal of a lamp from all its groups. Two groups, each holding one relation
 * to the lamp, are stored in the group cloud and in the local SceneDatabase. The test opens
 * DeviceInfoActivity and waits for its group row to count two. It taps that row and builds the
 * next screen from the intent that was started. It confirms the ClearAll dialog. Then it waits for
 * the list to empty, the local relations to clear and the loading dialog to close, and checks that
 * the cloud's groups no longer hold the lamp and count zero devices.
 */
package com.torbenix.module_device.ui.temperature.details.Informationequipment

import android.content.Intent
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.torbenix.module_device.R
import com.torbenix.module_device.ui.deviceinfo.DeviceInfoActivity
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_scene.db.SceneDatabase
import com.torbenix.service_scene.db.entity.Group
import com.torbenix.service_scene.db.entity.GroupDeviceRelationBean
import com.torbenix.testing.CloudSession
import com.torbenix.testing.CloudSession.dialog
import com.torbenix.testing.CloudSession.tap
import com.torbenix.testing.CloudSession.waitFor
import com.torbenix.testing.LampHome
import com.torbenix.testing.LampHome.Companion.io
import kotlinx.coroutines.flow.first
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
import pers.dpal.common.widget.itemview.SimpleItemView

@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class, instrumentedPackages = ["com.torbenix.module_device.ui.temperature.details.Informationequipment"])
class InformationEquipmentActivityTest {

    @After
    fun reset() = ARouter.getInstance().destroy()

    /** 分组 → 一键解绑: the cloud takes the lamp out of both its groups; the gateway's reply (mode 06) empties the screen. */
    @Test
    fun clearAllTakesTheLampOutOfAllItsGroups() {
        val home = LampHome("13800000401", "00124B0000401000")
        val groupCloud = CloudSession.cloud.groupCloud
        val lamp = home.add(Device("ie-lamp", "单色温灯", "0FAA", "0D", "03", zigbeeMac = "00124B0000401001",
            imgUrl = "https://img.example/device/lamp.png"))
        // Group i gets id ie-group-i, sort value i and one relation ie-rel-i to the lamp, with
        // deviceCount 1. For example, i = 0 gives ie-group-0 and ie-rel-0.
        val groups = listOf("客厅灯组", "卧室灯组").mapIndexed { i, name ->
            Group("ie-group-$i", i.toLong(), home.homeId, name, "light", deviceCount = 1,
                groupDeviceRelation = listOf(GroupDeviceRelationBean("ie-rel-$i", 0, "ie-group-$i", lamp.id)))
        }
        // The cloud gets copies of the groups; the originals are used only for the local inserts
        // and for the ids read at the end.
        groupCloud.groups += groups.map { it.copy() }
        val db = SceneDatabase.getInstance(RuntimeEnvironment.getApplication())
        io {
            // Groups are inserted before their relations, and both lists are spread into varargs.
            db.groupDao().insertGroupScene(*groups.toTypedArray())
            db.groupDeviceRelationDao().insertGroupDeviceRelationBean(*groups.flatMap { it.groupDeviceRelation }.toTypedArray())
        }

        // the lamp's info page, its 分组 row
        val info = Robolectric.buildActivity(DeviceInfoActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), DeviceInfoActivity::class.java).putExtra("device", lamp.id)).setup().get()
        // The safe calls let the wait keep polling until the row and its content view exist and
        // show the count of two groups.
        waitFor("the lamp's groups") { info.findViewById<SimpleItemView>(R.id.item_device_datails)
            ?.findViewById<TextView>(pers.dpal.common.R.id.tv_item_content)?.text == "已配置2组" }
        tap(info.findViewById(R.id.item_device_datails))
        // The screen is built from the intent that the row tap started, so it receives the extras
        // that DeviceInfoActivity put on it.
        val screen = Robolectric.buildActivity(InformationEquipmentActivity::class.java, shadowOf(info).nextStartedActivity).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.rv_execute)
        waitFor("both groups listed") { list.adapter!!.itemCount == 2 }

        screen.tap(R.id.tv_start)
        // The confirm dialog is found by its tag "ClearAll", and its positive button is tapped.
        tap(screen.dialog<DialogFragment>("ClearAll").requireView().findViewById(R.id.tv_positive))

        waitFor("the list emptied by the gateway's reply") { list.adapter!!.itemCount == 0 }
        // first() takes the current value of the relation Flow for the lamp.
        waitFor("the local relations cleared") { io { db.groupDeviceRelationDao().getLocalGroupDeviceRelationDeviceId(lamp.id).first() }.isEmpty() }
        waitFor("the loading dialog dismissed") { screen.supportFragmentManager.findFragmentByTag("loading") == null }
        assertTrue(groupCloud.groups.none { g -> g.groupDeviceRelation.any { it.deviceId == lamp.id } })
        // Device counts are read back in the order of the groups list.
        assertEquals(listOf(0, 0), groups.map { groupCloud.group(it.id)!!.deviceCount })
    }
}
