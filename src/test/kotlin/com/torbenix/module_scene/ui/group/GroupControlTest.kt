/*
 * Takes a lamp group through its whole life in one test: create it, bind two lamps on the bind
 * screen, switch and dim them, set a gear and a delayed off, unbind one lamp and delete the group.
 * Apart from binding, each step calls a view model or LightControlManager directly inside io. Each
 * check reads the group list from GroupListViewModel, the group table, or each lamp's local
 * switchState through states(). The order is required: the group must exist before binding, and
 * later steps use stored, the group read back after binding, so they act on its device relations.
 */
package com.torbenix.module_scene.ui.group

import com.alibaba.android.arouter.launcher.ARouter
import com.torbenix.module_scene.ui.group.groupdetail.GroupAddViewModel
import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.torbenix.module_scene.R
import com.torbenix.module_scene.ui.group.grouplights.bindingdevice.GroupBindingDeviceActivity
import com.torbenix.module_scene.ui.group.grouplights.bindingdevice.bindingfragment.GroupBindingFragment
import com.torbenix.module_scene.ui.group.grouplights.groupdelayoff.GroupDelayOffViewModel
import com.torbenix.module_scene.ui.group.grouplights.groupdimming.GroupDimmingViewModel
import com.torbenix.module_scene.ui.group.grouplights.unbindingdevice.groupconfigurationunbinding.GroupConfigurationUnbindingViewModel
import com.torbenix.module_scene.ui.group.grouplist.GroupListViewModel
import com.torbenix.module_scene.ui.group.grouplist.LightControlManager
import com.torbenix.module_scene.ui.group.grouprgbw.install.InstallViewModel
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_scene.db.SceneDatabase
import com.torbenix.service_scene.db.entity.GroupDeviceRelationBean
import com.torbenix.testing.CloudSession.row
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
import org.robolectric.annotation.Config
import pers.dpal.common.app.BaseApplication

@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class, instrumentedPackages = ["com.torbenix.module_scene.ui.group"])
class GroupControlTest {

    @After
    fun reset() = ARouter.getInstance().destroy()

    @Test
    fun bindControlUnbindAndDeleteALampGroup() {
        // mac is a shared prefix; the gateway appends 01 and the lamps append 02 and 03, which
        // gives three distinct zigbeeMacs.
        val mac = "00124B00008200"
        val home = LampHome("13800000082", mac + "01")
        val lamps = (2..3).map { home.add(Device("gl-$it", "灯$it", "0FAA", "0D", "02", zigbeeMac = mac + "0$it", switchState = "02")) }
        // Reads each lamp's switchState from home.local in the order of lamps, so each expected
        // list below is first lamp, then second lamp.
        fun states() = lamps.map { home.local(it.id).switchState }

        // first() takes the first value emitted by addGroupScene's flow; its dataObject supplies
        // the group id used later for the table and delay queries.
        val group = io { GroupAddViewModel().addGroupScene("客厅灯组", "light").first() }.dataObject
        // both lamps ticked on the bind screen's first page (all rooms) and bound
        val newGroup = io { GroupListViewModel().getGroupScenes() }.single()
        // The bind screen gets the group and an empty ArrayList under aar, so no lamps are bound
        // when it starts.
        val bind = Robolectric.buildActivity(GroupBindingDeviceActivity::class.java, Intent(RuntimeEnvironment.getApplication(),
            GroupBindingDeviceActivity::class.java).putExtra("group", newGroup).putExtra("aar", ArrayList<GroupDeviceRelationBean>())).setup().get()
        // Looked up on every call rather than kept, since the waits below allow for the fragment,
        // or its adapter, not being there yet.
        fun page() = bind.supportFragmentManager.fragments.filterIsInstance<GroupBindingFragment>().firstOrNull()
        waitFor("the lamps on the bind screen") { page()?.rvAdapter?.items?.any { it.id == lamps[1].id } == true }
        val rows = page()!!.requireView().findViewById<RecyclerView>(R.id.rv_group_device)
        // Each lamp's row is found by its index in the adapter's items, so the taps do not depend
        // on the order in which the screen lists devices.
        lamps.forEach { lamp -> tap(rows.row(page()!!.rvAdapter.items.indexOfFirst { it.id == lamp.id })) }
        bind.tap(R.id.tv_sure)
        waitFor("both lamps bound") { bind.isFinishing }
        val stored = io { GroupListViewModel().getGroupScenes() }.single()
        // Compared as sets, so the order of groupDeviceRelation does not affect the check.
        assertEquals(lamps.map { it.id }.toSet(), stored.groupDeviceRelation.map { it.deviceId }.toSet())

        val dimming = GroupDimmingViewModel()
        // openTemp and closeTemp get the same 80 and 50, and their effect is read from the lamps'
        // states rather than from a return value.
        io { dimming.openTemp(stored, 80, 50) }
        waitFor("both lamps on") { states() == listOf("01", "01") }
        io { dimming.closeTemp(stored, 80, 50) }
        waitFor("both lamps off") { states() == listOf("02", "02") }
        // groupTemperatureSetting must report success, and the lamps must then read "01" again
        // after the close just before it.
        assertTrue(io { dimming.groupTemperatureSetting(stored, 40, 30) }.success)
        waitFor("dimmed on") { states() == listOf("01", "01") }

        val gear = InstallViewModel()
        assertTrue(io { gear.updateRemoteGear(stored, 3) }.success)
        // After the remote gear update succeeds, the local property is written; the group's action
        // column must then read {"duration":3}, holding the gear value 3 that was passed in.
        io { gear.updateLocalProperty(stored, 3) }
        assertEquals("{\"duration\":3}", io { SceneDatabase.getInstance(RuntimeEnvironment.getApplication()).groupDao().getlocalGroupNoFlow(group.id) }.action)

        val delay = GroupDelayOffViewModel()
        assertTrue(io { delay.requestDelayInterface(stored, 1) }.success)
        // A delay request with 1 must leave a positive delayTime on the group, and the wait then
        // expects both lamps back at "02".
        assertTrue(io { delay.queryDevicedelaytime(group.id) }!!.delayTime > 0)
        waitFor("off after the delay") { states() == listOf("02", "02") }

        // Unbinding the second lamp must leave only the first lamp in the group's relations.
        assertTrue(io { GroupConfigurationUnbindingViewModel().workDeleteallDevice(lamps[1].id, group.id, "light") }.success)
        assertEquals(listOf(lamps[0].id), io { GroupListViewModel().getGroupScenes() }.single().groupDeviceRelation.map { it.deviceId })

        // Deleting goes through stored, and the group list must then be empty.
        assertTrue(io { LightControlManager.deleteLightGroup(stored) }.success)
        assertTrue(io { GroupListViewModel().getGroupScenes() }.isEmpty())
    }
}
