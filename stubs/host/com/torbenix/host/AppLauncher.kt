// Stand-in for the host: Android's launcher, screen and finger. It starts the app in Robolectric the way Android does
// (the Application named in the manifest, then the manifest's launcher activity), then follows simple steps and, after
// each one, prints the texts on the screen and writes a PNG of it to target/screens/.
// Steps, one a line on standard input (exec:java start) or separated by ';' in -Dsteps=...:
//   tap <text or view id>[#n]   type <view id> <text>   back   wait <seconds>   shot <name>
//   say <sentence>          (the voice app on the device recognised <sentence>: VoiceAppStandIn)
//   allow                   (the user allows what the screen last asked permission for)
//   gateway <zigbee mac> <wifi mac>   (a gateway switched on on the phone's WiFi: GatewayStandIn, announced over mDNS)
//   pair <zigbee mac> <od> <device type> <product type>   (a Zigbee device in pairing mode by that gateway)
//   wake <zigbee mac>   (a paired sleeping device, a sensor, woken by its button)
//   camera <serial> <name>   (a camera added to the current home's EZVIZ account, as the camera maker's app does)
//   push <type> <content>   (the user taps a push notification: JPush opens the app's landing with its message)
// `back` sends the back key down and up through the screen's key dispatch, and calls onBackPressed only where the app
// does not consume it. A screen the manifest doesn't declare is refused, as Android does (ActivityNotFoundException).
package com.torbenix.host

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.net.wifi.WifiManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.torbenix.host.cloud.CloudStandIn
import com.torbenix.host.cloud.cameraCloud
import com.torbenix.kshome.ui.service.LocationService
import com.torbenix.module_device.util.searchgateway.GatewayConfigTool
import com.torbenix.module_oblatix.repo.OblatixRepo
import com.torbenix.service_device.db.entity.Device
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.junit.runner.notification.RunNotifier
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWifiInfo
import pers.dpal.common.util.SPUtil
import java.io.File
import java.net.InetAddress
import java.time.Duration

@RunWith(AppLauncher.Runner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
class AppLauncher {

    /** Android can't start an app whose Application class is missing: then the launcher only says so. */
    class Runner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
        override fun run(notifier: RunNotifier) {
            if (inBuild(APPLICATION)) return super.run(notifier)
            val launch = description.children.first()
            notifier.fireTestStarted(launch)
            println("The app's Application ($APPLICATION) is not in the build yet: nothing to start.")
            notifier.fireTestFinished(launch)
        }
    }

    private val app: Application = RuntimeEnvironment.getApplication()
    private val stack = ArrayDeque<ActivityController<out Activity>>()
    private val requestCodes = HashMap<Activity, Int>()
    private var shots = 0
    private var lastToast: CharSequence? = null
    private var gatewayMac: String? = null

    @Test
    fun launch() {
        val launcher = launcherActivity()
        if (!inBuild(APPLICATION) || launcher == null || !inBuild(launcher)) {
            println("The app's launcher ($APPLICATION, ${launcher ?: "no launcher activity"}) is not in the build yet: nothing to start.")
            return
        }
        // The app's REST server is the cloud stand-in on loopback: point the app's base_url preference at it.
        SPUtil.putString(SPUtil.BASE_URL, CloudStandIn.start().url)
        // the EZVIZ open platform is the camera stand-in, with an app key of its own
        SPUtil.putString(OblatixRepo.EZVIZ_URL, CloudStandIn.start().cameraCloud.url)
        SPUtil.putString(OblatixRepo.EZVIZ_APP_KEY, "stand-in-app-key")
        MqttBroker.start()
        // the phone's storage, mounted, where the app keeps snapshots and recordings
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 100_000, 100_000)
        // Android creates the service the app binds (MainActivity binds LocationService for its geofence) and hands its
        // binder to the connection: here the service is created up front, for that bind
        val located = Intent(app, LocationService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(located, located.component,
            Robolectric.buildService(LocationService::class.java, located).create().get().onBind(located))
        start(Intent(Intent.ACTION_MAIN).setClassName(app, launcher))
        settle()
        report("start")
        for (step in steps()) {
            println("> $step")
            runCatching { perform(step) }.onFailure { println("  step failed: $it") }
            settle()
            report(step)
        }
    }

    private fun steps(): Sequence<String> {
        val given = System.getProperty("steps")
        val lines = when {
            given != null -> given.split(';').asSequence()
            System.getProperty("launcher.stdin") == "true" -> generateSequence { readLine() }
            else -> emptySequence()
        }
        return lines.map { it.trim() }.filter { it.isNotEmpty() }
    }

    private fun perform(step: String) {
        val command = step.substringBefore(' ')
        val argument = step.substringAfter(' ', "").trim()
        when (command) {
            "tap" -> tap(argument)
            "drag" -> touch(findById(argument.substringBefore(' ')) ?: error("nothing shown is named ${argument.substringBefore(' ')}"),
                argument.split(' ').drop(1).map { point -> point.split(',').let { it[0].toFloat() to it[1].toFloat() } })
            "type" -> {
                val field = findById(argument.substringBefore(' ')) as? EditText ?: error("no text field $argument")
                field.setText(argument.substringAfter(' ', ""))
            }
            "back" -> {
                val dialog = shownDialogs().lastOrNull()
                val screen = top()
                if (dialog != null) dialog.onBackPressed()
                else if (screen != null && !listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)
                        .map { screen.dispatchKeyEvent(KeyEvent(it, KeyEvent.KEYCODE_BACK)) }.any { it }) screen.onBackPressed()
            }
            "wait" -> repeat(((argument.toDoubleOrNull() ?: 1.0) * 10).toInt()) { Thread.sleep(100); idle() }
            "shot" -> Unit
            "say" -> VoiceAppStandIn.say(app, argument)
            "allow" -> {
                val screen = top() ?: error("no screen")
                val asked = shadowOf(screen).lastRequestedPermission ?: error("no permission asked")
                shadowOf(app).grantPermissions(*asked.requestedPermissions)
                screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                    IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
            }
            "gateway" -> {
                val (zigbeeMac, wifiMac) = argument.split(' ')
                // the phone's WiFi is this machine's loopback, where the gateway answers
                val wifi = ShadowWifiInfo.newInstance().also { shadowOf(it).setInetAddress(InetAddress.getLoopbackAddress()) }
                shadowOf(app.getSystemService(WifiManager::class.java)).setConnectionInfo(wifi)
                val lan = GatewayStandIn(zigbeeMac, wifiMac, 8686).announce()
                CloudStandIn.start().deviceCloud.gatewayOn(zigbeeMac, lan.hardwareVersion, lan.softwareVersion)
                SPUtil.putString(GatewayConfigTool.GATEWAY_LAN_HOST, lan.address)
                gatewayMac = zigbeeMac
            }
            "pair" -> {
                val (mac, od, type, product) = argument.split(' ')
                val joined = CloudStandIn.start().deviceCloud.joinDevice(gatewayMac ?: error("no gateway switched on"),
                    Device("", "", od, type, product, zigbeeMac = mac))
                if (!joined) println("  the gateway is not admitting devices (its auto-join is off, or it is not bound)")
            }
            "wake" -> if (!CloudStandIn.start().deviceCloud.wakeDevice(gatewayMac ?: error("no gateway switched on"), argument)) {
                println("  no device $argument has joined")
            }
            "camera" -> {
                val (serial, name) = argument.split(' ', limit = 2)
                val cameras = CloudStandIn.start().cameraCloud
                val homeId = SPUtil.getString(SPUtil.HOME_ID)
                val account = cameras.accounts.firstOrNull { it.homeId == homeId } ?: cameras.addAccount(homeId)
                cameras.addCamera(account, serial, name)
            }
            "push" -> {
                val (type, content) = argument.split(' ', limit = 2)
                val extras = JSONObject().put("type", type).put("content", content).toString()
                val message = JSONObject().put("msg_id", "m${shots}").put("n_title", type).put("n_extras", extras).toString()
                start(Intent().setClassName(app, "com.torbenix.kshome.receiver.OpenClickActivity").putExtra("JMessageExtra", message))
            }
            else -> error("unknown step $command")
        }
    }

    /** Taps the shown view whose text or id is [target]; a link inside a text is tapped through its span. */
    /** [given] is a text or view id, with `#n` for the n-th of several (`tap 网关#3`). */
    private fun tap(given: String) {
        val target = given.substringBefore('#')
        val nth = given.substringAfter('#', "1").toInt()
        for (root in roots().reversed()) {
            val views = shown(root)
            views.filter { it is TextView && it.text.toString() == target || idName(it) == target }.getOrNull(nth - 1)?.let { view ->
                // a view that reads the finger itself (a hold-to-send button) gets its down and up
                if (touchListenerOf(view) != null) return touch(view, listOf(0.5f to 0.5f, 0.5f to 0.5f))
                var clickable: View? = view
                while (clickable != null && !clickable.isClickable) clickable = clickable.parent as? View
                (clickable ?: view).performClick()
                return
            }
            for (view in views.filterIsInstance<TextView>()) {
                val text = view.text as? Spanned ?: continue
                val span = text.getSpans(0, text.length, ClickableSpan::class.java)
                    .firstOrNull { text.subSequence(text.getSpanStart(it), text.getSpanEnd(it)).contains(target) }
                if (span != null) return span.onClick(view)
            }
        }
        error("nothing shown reads or is named \"$target\"")
    }

    private fun touchListenerOf(view: View): Any? {
        val info = View::class.java.getDeclaredField("mListenerInfo").apply { isAccessible = true }.get(view) ?: return null
        return info.javaClass.getDeclaredField("mOnTouchListener").apply { isAccessible = true }.get(info)
    }

    /** A finger on [view]: down at the first point (fractions of its width and height), moved along the others, up at the last. */
    private fun touch(view: View, points: List<Pair<Float, Float>>) {
        val time = SystemClock.uptimeMillis()
        points.forEachIndexed { i, (x, y) ->
            val action = when (i) { 0 -> MotionEvent.ACTION_DOWN; points.lastIndex -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
            MotionEvent.obtain(time, time + i * 20L, action, x * view.width, y * view.height, 0).also { view.dispatchTouchEvent(it) }.recycle()
        }
    }

    private fun findById(name: String) = roots().reversed().flatMap { shown(it) }.firstOrNull { idName(it) == name }

    private fun start(intent: Intent, requestCode: Int = -1) {
        val name = intent.component?.className ?: app.packageManager.resolveActivity(intent, 0)?.activityInfo?.name
        if (name == null || !inBuild(name)) {
            println("  (the app opens ${name ?: intent}, which is not in the build)")
            return
        }
        if (runCatching { app.packageManager.getActivityInfo(ComponentName(app, name), 0) }.isFailure) {
            println("  ${ActivityNotFoundException("Unable to find explicit activity class {${app.packageName}/$name}; have you declared this activity in your AndroidManifest.xml?")}")
            return
        }
        stack.lastOrNull()?.pause()?.stop()
        @Suppress("UNCHECKED_CAST")
        stack.addLast(Robolectric.buildActivity(Class.forName(name) as Class<Activity>, intent).setup())
        requestCodes[stack.last().get()] = requestCode
    }

    /** Runs the main looper, starts the activities the app opened and closes those it finished. */
    private fun settle() {
        repeat(10) { Thread.sleep(50); idle() }
        while (true) {
            idle()
            val finished = stack.lastOrNull()?.takeIf { it.get().isFinishing }
            if (finished != null) {
                stack.removeLast()
                val result = shadowOf(finished.get())
                finished.pause().stop().destroy()
                val requestCode = requestCodes.remove(finished.get()) ?: -1
                stack.lastOrNull()?.let { previous ->
                    // Android restarts the stopped screen, then hands back the result under the code it was opened
                    // with (only a screen started for a result gets one)
                    previous.restart()
                    if (requestCode >= 0) shadowOf(previous.get()).internalCallDispatchActivityResult(null, requestCode, result.resultCode, result.resultIntent)
                    previous.resume()
                }
                continue
            }
            val next = shadowOf(app).nextStartedActivity ?: break
            // the request code it was started with: a lookup by component finds the last copy of a screen opened twice
            val requestCode = top()?.let { shadowOf(it) }?.takeIf { it.peekNextStartedActivityForResult()?.intent === next }
                ?.nextStartedActivityForResult?.requestCode ?: -1
            start(next, requestCode)
        }
    }

    private var clock = System.nanoTime()

    /** Runs the main looper, its clock kept up with the wall clock as a device's is (delayed posts come due). */
    private fun idle() {
        val now = System.nanoTime()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - clock))
        clock = now
    }

    private fun top(): Activity? = stack.lastOrNull()?.get()

    private fun shownDialogs(): List<Dialog> = ShadowDialog.getShownDialogs().filter { it.isShowing }

    private fun roots(): List<View> = listOfNotNull(top()?.window?.decorView) + shownDialogs().mapNotNull { it.window?.decorView }

    private fun shown(root: View): List<View> {
        val out = mutableListOf<View>()
        fun walk(view: View) {
            if (view.visibility != View.VISIBLE) return
            out += view
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(root)
        return out
    }

    private fun idName(view: View): String? =
        if (view.id == View.NO_ID) null else runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull()

    /** Prints the screen's texts (with view ids) and writes its picture. */
    private fun report(step: String) {
        val activity = top() ?: return println("  (no screen: the app has closed)")
        println("  screen: ${activity.javaClass.simpleName}")
        roots().forEachIndexed { index, root ->
            if (index > 0) println("  dialog:")
            for (view in shown(root)) {
                val text = when (view) {
                    is EditText -> "[${view.text.ifEmpty { view.hint ?: "" }}]"
                    is TextView -> view.text.toString()
                    else -> ""
                }
                if (text.isNotBlank()) println("    $text" + (idName(view)?.let { "  ($it)" } ?: ""))
            }
        }
        val toast = ShadowToast.getTextOfLatestToast()
        if (toast != null && toast != lastToast) println("  toast: $toast")
        lastToast = toast
        val file = File("target/screens/%02d-%s.png".format(shots++, step.replace(Regex("[^\\p{L}\\p{N}]+"), "_").take(40)))
        file.parentFile.mkdirs()
        file.outputStream().use { draw().compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("  picture: ${file.path}")
    }

    private fun draw(): Bitmap {
        val metrics = app.resources.displayMetrics
        val width = metrics.widthPixels
        val height = metrics.heightPixels
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        roots().forEachIndexed { index, root ->
            if (index > 0) canvas.drawColor(0x80000000.toInt())
            val params = root.layoutParams
            val fullWidth = index == 0 || params?.width == ViewGroup.LayoutParams.MATCH_PARENT
            root.measure(
                View.MeasureSpec.makeMeasureSpec(width, if (fullWidth) View.MeasureSpec.EXACTLY else View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(height, if (index == 0) View.MeasureSpec.EXACTLY else View.MeasureSpec.AT_MOST)
            )
            root.layout(0, 0, root.measuredWidth, root.measuredHeight)
            val gravity = (params as? android.view.WindowManager.LayoutParams)?.gravity ?: Gravity.CENTER
            val top = when (gravity and Gravity.VERTICAL_GRAVITY_MASK) {
                Gravity.TOP -> 0
                Gravity.BOTTOM -> height - root.measuredHeight
                else -> (height - root.measuredHeight) / 2
            }
            canvas.save()
            canvas.translate(((width - root.measuredWidth) / 2).toFloat(), top.toFloat())
            root.draw(canvas)
            canvas.restore()
        }
        return bitmap
    }

    /** The activity whose intent filter has MAIN and LAUNCHER in the manifest. */
    private fun launcherActivity(): String? {
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        return app.packageManager.queryIntentActivities(intent, 0).firstOrNull()?.activityInfo?.name
    }

    companion object {
        const val APPLICATION = "com.torbenix.kshome.EJoyApplication"

        fun inBuild(name: String) = runCatching { Class.forName(name, false, AppLauncher::class.java.classLoader) }.isSuccess

        /** The exec:java start: steps come from standard input. */
        @JvmStatic
        fun main(args: Array<String>) {
            System.setProperty("launcher.stdin", "true")
            val result = JUnitCore.runClasses(AppLauncher::class.java)
            result.failures.forEach { println(it.trace) }
            Runtime.getRuntime().halt(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
