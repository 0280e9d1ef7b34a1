/*
 * Drives the curtain group info screen under Robolectric to check that a delete the cloud rejects
 * is reported to the user and leaves no loading dialog behind. The group and its single device
 * relation are written straight into the local scene database. The curtain is posted as a sticky
 * EventBus event, and the activity is launched with an empty GroupCheck list. The test then waits
 * for the group row, taps it, confirms in the "delete_device" dialog, and polls for the toast and
 * for the "loading" fragment to be gone.
 */
package com.torbenix.module_device.ui.deviceinfo.curtaininfo.curtaininfogroup

import android.content.Intent
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.torbenix.module_device.R
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_scene.db.SceneDatabase
import com.torbenix.service_scene.db.entity.Group
import com.torbenix.service_scene.db.entity.GroupDeviceRelationBean
import com.torbenix.testing.CloudSession
import com.torbenix.testing.CloudSession.dialog
import com.torbenix.testing.CloudSession.row
import com.torbenix.testing.CloudSession.tap
import com.torbenix.testing.CloudSession.waitFor
import com.torbenix.testing.LampHome.Companion.io
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import pers.dpal.common.app.BaseApplication
import pers.dpal.common.entity.GroupCheck

@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class, instrumentedPackages = ["com.torbenix.module_device.ui.deviceinfo.curtaininfo.curtaininfogroup"])
class CurtainInfoGroupActivityTest {

    @After
    fun reset() {
        // ARouter and the default EventBus are process-wide, so both are cleared after the test;
        // otherwise the sticky Device posted below would still be delivered to later subscribers.
        ARouter.getInstance().destroy()
        EventBus.getDefault().removeStickyEvent(Device::class.java)
    }

    /** A curtain's group whose binding the cloud no longer holds: 删除 shows the refusal and lifts the loading dialog. */
    @Test
    fun aRefusedDeleteSaysSoAndFreesTheScreen() {
        CloudSession.login("13800000571")
        val curtain = Device("cg-curtain", "窗帘", "0FAA", "02", "02", zigbeeMac = "00124B0000571001")
        val group = Group("cg-group", 1, null, "窗帘组", "curtain", deviceCount = 1,
            groupDeviceRelation = listOf(GroupDeviceRelationBean("cg-rel", 0, "cg-group", curtain.id)))
        val db = SceneDatabase.getInstance(RuntimeEnvironment.getApplication())
        // Room rejects main-thread queries, so the inserts run through io. Only the local database
        // gets the group and relation; nothing here registers cg-rel with the cloud, and the test
        // relies on that for the refusal.
        io {
            db.groupDao().insertGroupScene(group)
            db.groupDeviceRelationDao().insertGroupDeviceRelationBean(*group.groupDeviceRelation.toTypedArray())
        }
        // Posted sticky before the activity is built so the screen receives the curtain when it
        // subscribes during setup.
        EventBus.getDefault().postSticky(curtain)
        val screen = Robolectric.buildActivity(CurtainInfoGroupActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), CurtainInfoGroupActivity::class.java)
                .putExtra("group", arrayListOf<GroupCheck>())).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.rv_execute)
        // The adapter fills asynchronously from the database, so the test polls until exactly the
        // one seeded group is listed.
        waitFor("the curtain's group") { list.adapter!!.itemCount == 1 }

        tap(list.row(0))
        tap(screen.dialog<DialogFragment>("delete_device").requireView().findViewById(R.id.tv_positive))

        // Both outcomes are polled rather than asserted once, because the refusal arrives
        // asynchronously after the confirm tap.
        waitFor("the refusal") { ShadowToast.getTextOfLatestToast() == "关联不存在" }
        waitFor("the loading dialog dismissed") { screen.supportFragmentManager.findFragmentByTag("loading") == null }
    }
}
