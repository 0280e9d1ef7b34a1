/*
 * Checks that deleting a WiFi smart bed from its info screen removes it from both the cloud and
 * the local database. LampHome seeds the home and adds the bed, which has no zigbee MAC, only a
 * WiFi MAC. The test opens DeviceInfoActivity with the id in extra "device" and confirms the
 * delete dialog. It waits for the screen to finish before checking both stores.
 */
package com.torbenix.module_device.ui.deviceinfo

import android.content.Intent
import androidx.fragment.app.DialogFragment
import com.alibaba.android.arouter.launcher.ARouter
import com.torbenix.module_device.R
import com.torbenix.service_device.db.DeviceDatabase
import com.torbenix.service_device.db.entity.Device
import com.torbenix.testing.CloudSession.tap
import com.torbenix.testing.CloudSession.waitFor
import com.torbenix.testing.LampHome
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import pers.dpal.common.app.BaseApplication
import pers.dpal.common.widget.itemview.SimpleItemView

@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class, instrumentedPackages = ["com.torbenix.module_device.ui.deviceinfo"])
class DeviceInfoWifiDeleteTest {

    /**
     * JUnit runs this after the test, failed or not, so no ARouter instance is left behind.
     */
    @After
    fun reset() = ARouter.getInstance().destroy()

    /** A WiFi device (type 2, a smart bed): 删除设备 and the dialog's confirm remove it from the cloud and the phone. */
    @Test
    fun deletesTheWifiDevice() {
        val home = LampHome("13700007003", "00124B0070030001")
        // type 2 and a wifiMac mark the bed as a WiFi device with no gateway fields.
        val bed = home.add(Device("del-bed", "智能床垫", od = "smartBed", wifiMac = "A0B1C2D3E4F6", type = 2))
        val intent = Intent(RuntimeEnvironment.getApplication(), DeviceInfoActivity::class.java).putExtra("device", bed.id)
        val screen = Robolectric.buildActivity(DeviceInfoActivity::class.java, intent).setup().get()
        // The page fills in asynchronously; the name row appearing shows it is ready.
        waitFor("the bed's info page") { screen.findViewById<SimpleItemView>(R.id.item_device_name) != null }

        tap(screen.findViewById(R.id.tv_delete))
        // The delete dialog is on the activity's fragment manager, so it is found there by tag.
        waitFor("the delete dialog") { screen.supportFragmentManager.findFragmentByTag("delete_device")?.view != null }
        tap((screen.supportFragmentManager.findFragmentByTag("delete_device") as DialogFragment).requireView()
            .findViewById(pers.dpal.common.R.id.tv_positive))
        // The screen finishes itself only after the delete succeeds.
        waitFor("the screen closed") { screen.isFinishing }
        assertEquals(null, home.cloud.device(bed.id))
        // The local lookup returning null shows that the row was removed from the phone.
        assertEquals(null, LampHome.io { DeviceDatabase.getInstance(RuntimeEnvironment.getApplication()).deviceDao().getDeviceNotFlow(bed.id) })
    }
}
