/*
 * Follows an air conditioning partner's timed task from the device info screen, through the slot
 * list and the editor, and back. The info activity is kept as a controller, so the test can pause
 * and resume it and make it count the tasks again. Each screen started from another is built by
 * hand from the intent Robolectric recorded. The editor is expected to close only once the gateway
 * confirms the task. A second, freshly built slot list must then show the saved time.
 */
package com.torbenix.module_device.ui.deviceinfo.airconditioningpartnerinfo.timedtask

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.contrarywind.view.WheelView
import com.torbenix.module_device.R
import com.torbenix.module_device.ui.devicedetail.zigbee.Intelligentairconditioner.timing.TimedtaskActivity
import com.torbenix.module_device.ui.deviceinfo.DeviceInfoActivity
import com.torbenix.service_device.db.entity.Device
import com.torbenix.testing.CloudSession.row
import com.torbenix.testing.CloudSession.tap
import com.torbenix.testing.CloudSession.waitFor
import com.torbenix.testing.LampHome
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import pers.dpal.common.app.BaseApplication
import pers.dpal.common.widget.itemview.SimpleItemView

/**
 * instrumentedPackages makes Robolectric load the timed task package through its instrumenting
 * class loader.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class, instrumentedPackages = ["com.torbenix.module_device.ui.deviceinfo.airconditioningpartnerinfo.timedtask"])
class PartnerTimedtaskActivityTest {

    /**
     * JUnit runs this after the test, failed or not, so no ARouter instance carries over.
     */
    @After
    fun reset() = ARouter.getInstance().destroy()

    /** 定时 → the first slot set to 7:30 and saved: the info row counts it and the list shows it. */
    @Test
    fun savedTaskIsListed() {
        val home = LampHome("13800000601", "00124B0000601000")
        // The partner's actions hold a full running state, so the info page has a state to show.
        val partner = home.add(Device("acp-timed", "空调伴侣", "0FAC", "05", "03", zigbeeMac = "00124B0000601001",
            actions = """{"switchState":"02","mode":"03","temperature":"26","windSpeed":"02"}"""))
        // The controller is kept rather than the activity, because the test pauses and resumes it
        // later.
        val info = Robolectric.buildActivity(DeviceInfoActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), DeviceInfoActivity::class.java).putExtra("device", partner.id)).setup()
        // Both lookups are lambdas, so every call finds the row and its text afresh after the page
        // updates.
        val timedRow = { info.get().findViewById<SimpleItemView>(R.id.item_partner_timedtask) }
        val rowText = { timedRow()?.findViewById<TextView>(pers.dpal.common.R.id.tv_item_content)?.text?.toString() }
        // The row reads "已设置0个任务" before any task is saved.
        waitFor("no tasks yet") { rowText() == "已设置0个任务" }

        tap(timedRow())
        // The slot list is started without a result, so nextStartedActivity holds its intent.
        val list = Robolectric.buildActivity(PartnerTimedtaskActivity::class.java, shadowOf(info.get()).nextStartedActivity).setup().get()
        val slots = list.findViewById<RecyclerView>(R.id.rv_layout)
        // The list shows three slots even while no task exists.
        waitFor("the three slots") { slots.adapter!!.itemCount == 3 }
        // The click handler sits on the slot's cl_layout, not on the row's root view.
        tap(slots.row(0).findViewById<View>(R.id.cl_layout))
        // Each slot opens the editor for a result from the slot list.
        val editor = Robolectric.buildActivity(TimedtaskActivity::class.java, shadowOf(list).nextStartedActivityForResult.intent).setup().get()
        // Start wheel index 7 and end wheel index 30 are expected to show as "7:30".
        editor.findViewById<WheelView>(R.id.wv_start).currentItem = 7
        editor.findViewById<WheelView>(R.id.wv_end).currentItem = 30
        // tv_bar_right saves the task; the editor stays open until the gateway answers.
        tap(editor.findViewById(pers.dpal.common.R.id.tv_bar_right))

        waitFor("the editor closed by the gateway's confirmation") { editor.isFinishing }
        // back on the info page, which counts the partner's tasks when it comes to the front
        info.pause().resume()
        // The count becomes "已设置1个任务" only after the resume.
        waitFor("the info row counting the task") { rowText() == "已设置1个任务" }
        // and 定时 opened again lists it in its slot
        tap(timedRow())
        // A second slot list is built from the new intent, so the time is read from a fresh load.
        val again = Robolectric.buildActivity(PartnerTimedtaskActivity::class.java, shadowOf(info.get()).nextStartedActivity).setup().get()
        val listed = again.findViewById<RecyclerView>(R.id.rv_layout)
        // The time text must be both visible and "7:30" in the first slot.
        waitFor("the task in the first slot") { listed.row(0).findViewById<TextView>(R.id.tv_time).run { visibility == View.VISIBLE && text == "7:30" } }
    }
}
