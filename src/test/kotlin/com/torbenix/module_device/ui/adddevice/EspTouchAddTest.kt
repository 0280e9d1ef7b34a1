/*
 * Runs SearchWifiViewModel's ESPTouch search against a local EspTouchDeviceStandIn device. The
 * device's address is handed over through the "esptouch.target" system property. The view model
 * gets an SSID, BSSID, password and a listener that collects answering BSSIDs. The search runs on
 * Dispatchers.IO until the first answer arrives or 10 s pass. Afterwards the test checks both the
 * answer and the credentials the device received.
 */
package com.torbenix.module_device.ui.adddevice

import com.alibaba.android.arouter.launcher.ARouter
import com.espressif.iot.esptouch.IEsptouchListener
import com.torbenix.host.EspTouchDeviceStandIn
import com.torbenix.module_device.ui.adddevice.addwifi.searchwifi.SearchWifiViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import pers.dpal.common.app.BaseApplication

@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class, instrumentedPackages = ["com.torbenix.module_device.ui.adddevice"])
class EspTouchAddTest {

    @After
    fun reset() {
        ARouter.getInstance().destroy()
        // The property is cleared so that a later test does not aim at this closed device.
        System.clearProperty("esptouch.target")
    }

    /** The WiFi settings reach a device in pairing mode, which answers with its BSSID. */
    @Test
    fun deviceInPairingModeGetsTheWifiAndAnswers() {
        // use() closes the device when the block ends, including when an assertion fails.
        EspTouchDeviceStandIn("18fe34a1b2c3").use { device ->
            System.setProperty("esptouch.target", device.address)
            // A thread-safe list is used because the listener appends to it while the runBlocking
            // loop reads it.
            val found = java.util.concurrent.CopyOnWriteArrayList<String>()
            val vm = SearchWifiViewModel().apply {
                setSsid("家里WiFi"); setBssid("aa:bb:cc:dd:ee:ff"); setPsd("12345678")
                setMEsptouchListener(IEsptouchListener { found += it.bssid })
            }
            runBlocking {
                // collect { } drives the search flow. It is launched as its own job so that the
                // loop below can poll alongside it.
                val search = launch(Dispatchers.IO) { vm.startSearchWifiDevice().collect { } }
                // withTimeout throws after 10 000 ms, which fails the test if no answer arrives in
                // that time.
                withTimeout(10_000) { while (found.isEmpty()) delay(50) }
                // The collecting job is cancelled once an answer is in, rather than waiting for
                // the flow to end.
                search.cancel()
            }
            assertEquals(listOf("18fe34a1b2c3"), found.toList())
            assertEquals("家里WiFi" to "12345678", device.ssid to device.password)
        }
    }
}
