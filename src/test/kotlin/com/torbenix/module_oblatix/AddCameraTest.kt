/*
 * Walks the add-camera flow through ConfigNetActivity, ConnectNetActivity and SaveCameraActivity,
 * once for each network method. Each screen is built from the intent the previous screen started.
 * CameraHome supplies the home and its camera cloud, and CloudSession waits on the steps that
 * finish in the background. The test checks that the Wi-Fi password reached the SDK and that the
 * camera ends up in the home's list under the name given.
 */
package com.torbenix.module_oblatix

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.torbenix.module_oblatix.ui.addcamera.confignet.ConfigNetActivity
import com.torbenix.module_oblatix.ui.addcamera.connectnet.ConnectNetActivity
import com.torbenix.module_oblatix.ui.addcamera.savecamera.SaveCameraActivity
import com.torbenix.testing.CameraHome
import com.torbenix.testing.CloudSession
import com.torbenix.testing.CloudSession.tap
import com.torbenix.testing.CloudSession.type
import com.videogo.openapi.EZOpenSDK
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import pers.dpal.common.app.BaseApplication

@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class, instrumentedPackages = ["com.torbenix.module_oblatix"])
class AddCameraTest {

    @After
    fun reset() {
        ARouter.getInstance().destroy()
    }

    /** Wi-Fi password (and, in AP mode, the camera's code) typed, the camera reports in, and is saved under a name. */
    private fun addCamera(phone: String, method: Int, serial: String, name: String) {
        val home = CameraHome(phone)
        home.openList()
        val config = Robolectric.buildActivity(ConfigNetActivity::class.java,
            Intent().putExtra("serial", serial).putExtra("net_method", method)).setup().get()
        config.type(R.id.et_pw, "wifi-pass")
        if (method == 1) config.type(R.id.et_verification, "QWERTY")
        config.tap(R.id.tv_next)
        // nextStartedActivity is the intent the config screen started on tv_next. It is null if
        // tapping did not start one.
        val connect = Robolectric.buildActivity(ConnectNetActivity::class.java, shadowOf(config).nextStartedActivity).setup().get()
        CloudSession.waitFor("the camera on the network") {
            connect.findViewById<TextView>(R.id.tv_progress_info).text == connect.getString(R.string.add_camera_connect_wifi_success)
        }
        // Takes the text after the first '/' of what the SDK recorded for this serial and compares
        // it with the typed password.
        assertEquals("wifi-pass", EZOpenSDK.getInstance().wifiSentTo(serial)!!.substringAfter('/'))
        connect.tap(R.id.tv_next)
        val save = Robolectric.buildActivity(SaveCameraActivity::class.java, shadowOf(connect).nextStartedActivity).setup().get()
        save.type(R.id.et_name, name)
        if (method == 0) save.type(R.id.et_verification, "ASDFGH")
        save.tap(R.id.tv_save)
        CloudSession.waitFor("the camera saved") { save.isFinishing }
        // The save screen must finish with RESULT_OK, not just close.
        assertEquals(Activity.RESULT_OK, shadowOf(save).resultCode)
        // single fails if the serial is missing from the cloud's list or appears more than once.
        assertEquals(name, home.cameras.cameras.single { it.deviceSerial == serial }.name)
    }

    /**
     * Each test has its own phone number and serial, so the two cameras never collide in the list.
     */
    @Test
    fun smartConfigThenSave() = addCamera("13900000331", 0, "D00000331", "卧室")

    @Test
    fun apModeThenSave() = addCamera("13900000332", 1, "D00000332", "阳台")
}
