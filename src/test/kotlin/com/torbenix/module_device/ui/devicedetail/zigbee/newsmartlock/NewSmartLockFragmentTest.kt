package com.torbenix.module_device.ui.devicedetail.zigbee.newsmartlock

import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.torbenix.module_device.R
import com.torbenix.service_device.db.entity.Device
import com.torbenix.testing.CloudSession.waitFor
import com.torbenix.testing.DetailScreen
import com.torbenix.testing.DetailScreen.page
import com.torbenix.testing.LampHome
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import pers.dpal.common.app.BaseApplication

// A sandbox of its own (instrumentedPackages): the repo singletons keep the cloud address they were first built with.
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class, instrumentedPackages = ["com.torbenix.module_device.ui.devicedetail.zigbee.newsmartlock"])
class NewSmartLockFragmentTest {

    @After
    fun reset() = ARouter.getInstance().destroy()

    /** A fingerprint lock (0FBE0202) just added, with no voltage reported yet: its page still shows when it was last used. */
    @Test
    fun aNewLockShowsItsLastUse() {
        val home = LampHome("13811001301", "00124B0013010001")
        val lock = home.add(Device("lock", "指纹锁", "0FBE", "02", "02", zigbeeMac = "00124B0013010002",
            switchTime = System.currentTimeMillis(), actions = "{}"))
        val used = DetailScreen.open(lock).page<NewSmartLockFragment>().findViewById<TextView>(R.id.tv_time)
        waitFor("the last use") { used.text.endsWith("秒前使用") }
    }
}
