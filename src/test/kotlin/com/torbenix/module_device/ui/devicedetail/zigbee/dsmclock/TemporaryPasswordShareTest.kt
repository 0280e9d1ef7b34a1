/*
 * Builds a logged-in user's home with an address, a gateway and a lock in the cloud, then follows
 * a one-time password from its generating screen to its share screen. The home address is changed
 * and the homes are fetched again before any screen opens, so the share screen can load the new
 * address. The generating screen receives the lock and code 1 as extras. Its share button must
 * start TemporaryShareActivity, which is then built from that very intent. The share screen must
 * show the address, and on cancel it must toast success and finish.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.dsmclock

import android.content.Intent
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.torbenix.module_device.R
import com.torbenix.module_device.ui.devicedetail.zigbee.dsmclock.generatepassword.GeneratePasswordActivity
import com.torbenix.module_device.ui.devicedetail.zigbee.dsmclock.temporary.share.TemporaryShareActivity
import com.torbenix.module_home.repo.HomeRepo
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.db.entity.Gateway
import com.torbenix.testing.CloudSession
import com.torbenix.testing.CloudSession.tap
import com.torbenix.testing.CloudSession.waitFor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import pers.dpal.common.app.BaseApplication
import pers.dpal.common.util.SPUtil

@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class, instrumentedPackages = ["com.torbenix.module_device.ui.devicedetail.zigbee.dsmclock"])
class TemporaryPasswordShareTest {

    @After
    fun reset() = ARouter.getInstance().destroy()

    private fun <T> io(block: suspend () -> T): T = runBlocking(Dispatchers.IO) { block() }

    /** A one-time lock password: made by the lock, then its share screen loads the home's address and cancels the share. */
    @Test
    fun temporaryPasswordOpensItsShareScreenWhichLoadsAndCancels() {
        val cloud = CloudSession.cloud.deviceCloud
        val user = CloudSession.login("13800000721")
        val home = io { HomeRepo.INSTANCE.addHome(user.id, "锁的家", "home_01") }.dataObject
        SPUtil.putString(SPUtil.HOME_ID, home.id)
        // modifyHome and fetchHomes run in one IO block, so the fetch comes after the change.
        io { HomeRepo.INSTANCE.modifyHome(home.copy(address = "幸福路1号")); HomeRepo.INSTANCE.fetchHomes(user.id) }
        // addGateway returns the stored gateway, and the lock then refers to its id.
        val gw = cloud.addGateway(home.id, Gateway("gw-l", "网关", zigbeeMac = "00124B0000720001"))
        val lock = Device("lock1", "门锁", "0FBF", "02", "02", zigbeeMac = "00124B0000720002", gatewayId = gw.id, homeId = home.id)
        cloud.addDevice(lock.copy())

        val make = Robolectric.buildActivity(GeneratePasswordActivity::class.java,
            Intent().putExtra("device", lock).putExtra("code", 1)).setup().get()
        CloudSession.idle()
        make.tap(R.id.tv_share)
        val next = shadowOf(make).nextStartedActivity
        // The started component's class name is compared, so the test fails here if share leads to
        // any other screen.
        assertEquals(TemporaryShareActivity::class.java.name, next.component!!.className)

        val share = Robolectric.buildActivity(TemporaryShareActivity::class.java, next).setup().get()
        // The test waits for the address because the share screen fills it in after it starts.
        waitFor("the home address") { share.findViewById<TextView>(R.id.tv_address).text.toString() == "幸福路1号" }
        share.tap(R.id.tv_cancel)
        // The toast text and finishing must both hold in the same check, so an earlier toast on
        // its own does not pass it.
        waitFor("the cancel") { ShadowToast.getTextOfLatestToast() == "取消成功!" && share.isFinishing }
    }
}
