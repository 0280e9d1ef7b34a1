/*
 * Sets up a home, gateway and DSM lock by hand, then drives the lock fragment inside a bare
 * FragmentActivity. A slide across the toggle opens a password dialog, and entering and confirming
 * a code must end in the success text. The lock is written both to the cloud and to the local
 * device database, and the home id is saved through SPUtil, so every place the fragment reads from
 * holds the same home and device. The slider is given a fixed size before any touch is sent, so
 * the touch coordinates fall inside a known box.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.dsmclock

import android.os.SystemClock
import android.text.method.PasswordTransformationMethod
import android.view.MotionEvent
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.Gson
import com.torbenix.module_device.R
import com.torbenix.module_device.widget.SlideToggleView
import com.torbenix.module_home.repo.HomeRepo
import com.torbenix.service_device.db.DeviceDatabase
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.db.entity.Gateway
import com.torbenix.service_device.deviceaction.SensorAction
import com.torbenix.testing.CloudSession
import com.torbenix.testing.CloudSession.waitFor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import pers.dpal.common.app.BaseApplication
import pers.dpal.common.dialog.NumPasswordDialog
import pers.dpal.common.util.SPUtil

@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class, instrumentedPackages = ["com.torbenix.module_device.ui.devicedetail.zigbee.dsmclock"])
class DsmSmartClockFragmentTest {

    @After
    fun reset() = ARouter.getInstance().destroy()

    /**
     * Runs a suspend block on Dispatchers.IO and blocks the test until the block returns its
     * value.
     */
    private fun <T> io(block: suspend () -> T): T = runBlocking(Dispatchers.IO) { block() }

    /** The DSM lock page (0FBF0202): slide, type the admin password, and the open command is accepted. */
    @Test
    fun slideAndPasswordOpenTheLock() {
        val cloud = CloudSession.cloud.deviceCloud
        val user = CloudSession.login("13800000741")
        // dataObject carries the created home. Its id links the gateway, the device and the saved
        // HOME_ID.
        val homeId = io { HomeRepo.INSTANCE.addHome(user.id, "门锁的家", "home_01") }.dataObject.id
        SPUtil.putString(SPUtil.HOME_ID, homeId)
        val gw = cloud.addGateway(homeId, Gateway("gw-d", "网关", zigbeeMac = "00124B0000740001"))
        // actions holds a SensorAction with only dianya set, which Gson serialises into the stored
        // JSON string.
        val lock = Device("dsm", "门锁", "0FBF", "02", "02", zigbeeMac = "00124B0000740002", gatewayId = gw.id,
            homeId = homeId, actions = Gson().toJson(SensorAction(dianya = "80")))
        // The cloud gets a data-class copy, so the cloud record and the locally inserted object
        // are separate instances.
        cloud.addDevice(lock.copy())
        io { DeviceDatabase.getInstance(RuntimeEnvironment.getApplication()).deviceDao().insert(lock) }

        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val page = DsmSmartClockFragment.newInstance(lock)
        // commitNow attaches the fragment at once, so its view exists for the lines below.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        val slider = page.requireView().findViewById<SlideToggleView>(R.id.slideToggleView)
        // Measuring and laying out gives the slider a 600 by 60 box. The touches below use y 30
        // inside that box and x running from 10 to 700.
        slider.measure(0, 0); slider.layout(0, 0, 600, 60)
        fun touch(action: Int, x: Float) = slider.dispatchTouchEvent(
            MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, 30f, 0))
        // The move and up events are sent at x 700, past the right edge at 600. The up event ends
        // the slide.
        touch(MotionEvent.ACTION_DOWN, 10f); touch(MotionEvent.ACTION_MOVE, 700f); touch(MotionEvent.ACTION_UP, 700f)

        // The dialog is looked up in the child fragment manager by the tag "register", and the
        // test waits until its view exists.
        waitFor("the password dialog") { page.childFragmentManager.findFragmentByTag("register")?.view != null }
        val dialog = page.childFragmentManager.findFragmentByTag("register") as NumPasswordDialog
        val code = dialog.requireView().findViewById<EditText>(R.id.et_input_code)
        code.setText("123456")
        // the typed code is masked
        assertTrue(code.transformationMethod is PasswordTransformationMethod)
        // tv_success submits the entered code, and the result appears in tv_success_content of the
        // same dialog.
        CloudSession.tap(dialog.requireView().findViewById(R.id.tv_success))
        waitFor("the accepted open") {
            // Only the start of the result text is checked.
            dialog.requireView().findViewById<TextView>(R.id.tv_success_content).text.startsWith("密钥生成成功")
        }
    }
}
