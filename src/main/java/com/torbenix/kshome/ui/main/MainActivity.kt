/*
 * Runs the app's main screen: a bottom bar switches among four fragments kept alive in one list,
 * each tab with its own status bar style, and a second back press within two seconds ends the
 * process. On data load, on every resume and on HomeEvent or geofence-list events, it reads the
 * current home, its gateway and its geofence records to decide whether to bind LocationService,
 * with isConnected tracking that binding. While bound, each reported location can start a reverse
 * geocode. Its result builds a distance report for every home with coordinates, and the view model
 * sends it. The companion keeps the last created instance so other code can jump to the smart tab.
 */
package com.torbenix.kshome.ui.main

import android.Manifest
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.util.Log
import android.view.KeyEvent
import android.view.View
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentTransaction
import com.alibaba.android.arouter.facade.annotation.Route
import pers.dpal.common.arouter.APP_MAIN
import com.amap.api.location.AMapLocation
import com.amap.api.maps2d.AMapUtils
import com.amap.api.maps2d.model.LatLng
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.geocoder.RegeocodeResult
import com.torbenix.kshome.R
import com.torbenix.kshome.ui.index.IndexFragment
import com.torbenix.kshome.ui.service.LocationService
import com.torbenix.module_device.ui.device.newdevice.NewDeviceFragment
import com.torbenix.module_mqtt.MqttManager
import com.torbenix.module_scene.ui.smart.SmartFragment
import com.torbenix.module_speech.ui.SpeechActivity
import com.torbenix.module_user.net.oss.OssService
import com.torbenix.module_user.ui.mine.MineFragment
import com.torbenix.service_scene.db.entity.Geofencing
import com.gyf.immersionbar.ImmersionBar
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import pers.dpal.common.app.AppHelper
import pers.dpal.common.base.BaseViewModelActivity
import pers.dpal.common.base.BaseViewModelFragment
import pers.dpal.common.entity.ReturnEntity
import pers.dpal.common.event.HomeEvent
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.IdsUtils
import pers.dpal.common.util.SPUtil
import pers.dpal.common.util.ToastUtils
import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.OnPermissionDenied
import permissions.dispatcher.RuntimePermissions
import kotlin.system.exitProcess

@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
@Route(path = APP_MAIN)
@RuntimePermissions
class MainActivity : BaseViewModelActivity<MainViewModel>(), GeocodeSearch.OnGeocodeSearchListener {
    /**
     * A plain field so the ARouter injector can assign it from the "i" extra; any value other than
     * -1 makes initView open tab 2.
     */
    @JvmField
    var i = -1
    /**
     * Time in ms of the last back press that showed the exit hint; starting at 0 makes the first
     * press always show the hint.
     */
    var exitTime: Long = 0

    /**
     * Location last sent to reverse geocoding, written on an IO thread; onRegeocodeSearched
     * measures every home's distance from it.
     */
    var currentLatLng: LatLng? = null
    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    /**
     * Registering with EventBus here lets both onEvent handlers receive events until onDestroy
     * unregisters, and storing this in mainActivity makes the companion's setCurrentFragment work;
     * the OSS client is set up on IO so creation is not blocked.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        mainActivity = this
        CoroutineScope(Dispatchers.IO).safeLaunch {
            //加载OSS配置
            OssService.getInstance().initOSSClient()
        }
    }

    override fun initView() {
        //连接MQTT服务器
        MqttManager.getInstance().startConnect()
        // Tab 0 is always added first; when launched with i set, showFragment(2) then hides it, so
        // the index fragment exists in both cases.
        showFragment(0)
        ll_nav_index.isSelected = true
        if (i != -1) {
            showFragment(2)
            // Clearing selection on all nav children first leaves only the item set next
            // highlighted.
            ll_nav.dispatchSetSelected(false)
            ll_nav_smart.isSelected = true
        }
    }

    override fun initBar() {
        ImmersionBar.with(this)
                .statusBarDarkFont(false)
                .transparentStatusBar()
                .init()

    }

    override fun initData() {
        //定位
        initHomeAddress()
        // Cancelling the previous collection keeps a single collector updating the badge when
        // initData runs again.
        jobUnread?.cancel()
        jobUnread = safeLaunch {
            viewModel.fetchLocalUserMsgCount(
                    "8"
            ).catch {

            }.collect {
                if (it != null) {
                    // A count above zero shows the badge and zero hides it; a null result leaves
                    // the badge unchanged.
                    if (it.unreadMsgCount!!.toInt() > 0) {
                        tv_unread_msg.visibility = View.VISIBLE
                    } else {
                        tv_unread_msg.visibility = View.GONE
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        initHomeAddress()
    }

    /**
     * 判断首页地址，绑定服务
     */
    private var jobRegeocod: Job? = null
    /**
     * Held so initData can cancel the running unread-count collection before starting another.
     */
    private var jobUnread: Job? = null
    /**
     * Works on IO. Binding happens on one path only: stored home found, gateway present, geofence
     * list non-empty, home not shared, first record enabled and fine-location permission granted.
     * Every other path that gets past the home check unbinds if bound. Called again while bound,
     * it calls bindService again and overwrites isConnected with that result.
     */
    private fun initHomeAddress() {
        CoroutineScope(Dispatchers.IO).safeLaunch {
            viewModel.fetchLocalHome(SPUtil.getString(SPUtil.HOME_ID)).catch {
                ToastUtils.showToast(it.message)
            }.collect {
                // With no stored home nothing changes, so an existing binding stays as it was.
                if (it == null) {
                    return@collect
                }
                val homeGateway = viewModel.fetchLocalHomeGateway()
                // A home without a gateway gets no location reporting, so any binding is dropped.
                if (homeGateway == null) {
                    if (isConnected) {
                        unbindService(serviceConnection)
                        isConnected = false
                    }
                } else {
                    viewModel.fetchGeofencing().catch {
                    }.collect {
                        // dataObject is cast unchecked; a null or empty list leads to the unbind
                        // branch below.
                        val geofencing = it.dataObject as List<Geofencing>?
                        if (!geofencing.isNullOrEmpty()) {
                            // Homes flagged as shared never keep the location service bound.
                            if (SPUtil.getBoolean("id_shared_home", false)) {
                                if (isConnected) {
                                    unbindService(serviceConnection)
                                    isConnected = false
                                }
                            } else {
                                // Only the first geofence record's enable flag decides; a null
                                // flag counts as disabled.
                                val fenceBoolean = (it.dataObject as List<Geofencing>?)?.get(0)?.enable
                                if (fenceBoolean == true) {
                                    // Without fine-location permission the service is unbound
                                    // rather than bound; this path never asks for the permission.
                                    if (ContextCompat.checkSelfPermission(AppHelper.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                        if (isConnected) {
                                            unbindService(serviceConnection)
                                            isConnected = false
                                        }
                                    } else {
                                        // BIND_AUTO_CREATE starts the service if needed; the
                                        // returned flag is what later unbind paths and onDestroy
                                        // check.
                                        isConnected = this@MainActivity.bindService(
                                                Intent(
                                                        this@MainActivity,
                                                        com.torbenix.kshome.ui.service.LocationService::class.java
                                                ), serviceConnection, BIND_AUTO_CREATE
                                        )
                                    }
                                } else {
                                    if (isConnected) {
                                        unbindService(serviceConnection)
                                        isConnected = false
                                    }
                                }
                            }
                        } else {
                            if (isConnected) {
                                unbindService(serviceConnection)
                                isConnected = false
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 更新首页地址数据通知
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(success: HomeEvent) {
        // A home change re-runs the whole bind decision for the newly stored home.
        initHomeAddress()
    }

    /**
     * 围栏开关界面刷新通知
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(geofencingS: List<Geofencing>) {
        // Only the event's type matters; the posted list is ignored and the geofence state is read
        // again from the view model.
        initHomeAddress()
    }

    /**
     * Each tab click follows the same steps as initView: show the fragment, clear all nav
     * selection, highlight the tapped item.
     */
    override fun bindListener() {
        ll_nav_index.setOnClickListener {
            showFragment(0)
            ll_nav.dispatchSetSelected(false)
            ll_nav_index.isSelected = true
        }
        ll_nav_device.setOnClickListener {
            showFragment(1)
            ll_nav.dispatchSetSelected(false)
            ll_nav_device.isSelected = true
        }
        ll_nav_smart.setOnClickListener {
            showFragment(2)
            ll_nav.dispatchSetSelected(false)
            ll_nav_smart.isSelected = true
        }
        ll_nav_mine.setOnClickListener {
            showFragment(3)
            ll_nav.dispatchSetSelected(false)
            ll_nav_mine.isSelected = true
        }
        iv_nav_mic.setOnClickListener {
            // Generated PermissionsDispatcher wrapper: calls toSpeechActivity once all three
            // permissions are granted, otherwise requests them, with denial routed to deniedGo.
            toSpeechActivityWithPermissionCheck()
        }
    }

    /**
     * Created once with the activity; the list index is the tab position used by showFragment and
     * setBar (0 index, 1 device, 2 smart, 3 mine).
     */
    private val fragments = arrayListOf<BaseViewModelFragment<*>>(
            IndexFragment.newInstance(),
            NewDeviceFragment.newInstance(),
            SmartFragment.newInstance(),
            MineFragment.newInstance()
    )

    /**
     * Hides every other added fragment, then adds the target on first use or shows it later, so
     * tab fragments keep their state between switches. A position outside 0..3 throws
     * IndexOutOfBoundsException.
     */
    fun showFragment(position: Int) {
        val transaction: FragmentTransaction = supportFragmentManager.beginTransaction()
        for (index in fragments.indices) {
            if (index != position && fragments[index].isAdded) {
                transaction.hide(fragments[index])
            }
        }
        if (!fragments[position].isAdded) {
            transaction.add(R.id.fl_main_container, fragments[position])
        } else {
            transaction.show(fragments[position])
        }
        // Allowing state loss lets a switch commit even after state is saved, e.g. when the
        // companion calls this while the activity is in the background.
        transaction.commitAllowingStateLoss()
        //根据position改变状态栏显示
        setBar(position)
    }

    /**
     * Example: exitTime 0, press at t=10000 gives a gap above 2000, so the hint shows and exitTime
     * becomes 10000; a press at 11500 (gap 1500) exits; a press at 12500 instead would show the
     * hint again.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            if (System.currentTimeMillis() - exitTime > 2000) {
                ToastUtils.showToast("再按一次退出程序")
                exitTime = System.currentTimeMillis()
            } else {
                finish()
                // Ends the whole process, not only this activity, so background components stop
                // too.
                exitProcess(0)
            }
            // Returning true keeps the default back handling from also finishing the activity.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * 根据位置设置状态栏
     */
    private fun setBar(position: Int) {
        // Tab 0 uses the same transparent, light-icon bar as initBar; the other tabs use dark
        // icons on a solid color, and any other position leaves the bar unchanged.
        when (position) {
            0 -> {
                ImmersionBar.with(this)
                        .statusBarDarkFont(false)
                        .transparentStatusBar()
                        .init()
            }
            1 -> {
                ImmersionBar.with(this)
                        .statusBarDarkFont(true, 0.2f)
                        .statusBarColor(R.color.white)
                        .init()
            }
            2 -> {
                ImmersionBar.with(this)
                        .statusBarDarkFont(true, 0.2f)
                        .statusBarColor(R.color.grey6)
                        .init()
            }
            3 -> {
                ImmersionBar.with(this)
                        .statusBarDarkFont(true, 0.2f)
                        .statusBarColor(R.color.white)
                        .init()
            }
        }
    }

    /**
     * 跳转语音界面
     */
    @NeedsPermission(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
    fun toSpeechActivity() {
        // Reached only through the generated permission check, so all three permissions are held
        // here.
        startActivity(
                Intent(
                        this,
                        SpeechActivity::class.java
                )
        )
    }

    /**
     * Called by the generated code when any of the three permissions is refused.
     */
    @OnPermissionDenied(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
    fun deniedGo() {
        ToastUtils.showToast("语音功能需要录音权限")
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards the result to the generated two-argument handler, which routes it to
        // toSpeechActivity or deniedGo; without this the mic request never completes.
        onRequestPermissionsResult(requestCode, grantResults)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Dropping the saved fragment state leaves the FragmentManager nothing to restore, so only
        // the new instances in fragments get added after recreation.
        outState.remove("android:support:fragments");
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering stops EventBus from calling into a destroyed activity; the service is
        // unbound only if a bind succeeded.
        EventBus.getDefault().unregister(this)
        if (isConnected) {
            this@MainActivity.unbindService(serviceConnection)
            isConnected = false
        }
    }

    /**
     * Filled in by JServiceConnection when the bind completes; locationService is cleared again on
     * disconnect.
     */
    private var binder: LocationService.JWebSocketClientBinder? = null
    private var locationService: LocationService? = null
    /**
     * Set only from bindService's result and reset on every unbind path, so it guards against
     * unbinding a connection that was never made.
     */
    var isConnected = false
    var serviceConnection = JServiceConnection()

    /**
     * Once the service connects, its binder is cast to LocationService's binder type and a
     * callback is registered, so each location the service reports is handled below.
     */
    inner class JServiceConnection : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            binder = service as LocationService.JWebSocketClientBinder?
            locationService = binder?.service
            locationService?.setCallback(object : LocationService.Callback {
                override fun getAMapLocation(amapLocation: AMapLocation) {
                    // Home id and the shared flag are read again for every location, so a home
                    // switch after binding is seen at once.
                    val homeId = SPUtil.getString(SPUtil.HOME_ID)
                    if (!SPUtil.getBoolean("id_shared_home", false)) {
                        CoroutineScope(Dispatchers.IO).safeLaunch {
                            // Geofencing is checked again on each fix because it can be turned off
                            // while the service stays bound.
                            val geofencing = viewModel.getLocalGeofencingNoFlow(homeId)
                            if (!geofencing.isNullOrEmpty()) {
                                if (geofencing[0].enable == true) {
                                    // A new GeocodeSearch is made per fix with this activity as
                                    // listener; the result arrives asynchronously in
                                    // onRegeocodeSearched.
                                    val geocodeSearch = GeocodeSearch(this@MainActivity)
                                    geocodeSearch.setOnGeocodeSearchListener(this@MainActivity)
                                    val latLonPoint = LatLonPoint(amapLocation.latitude, amapLocation.longitude)
                                    // Queries with 15 as the radius and the AMAP coordinate type
                                    // for the point just reported.
                                    val regeocodeQuery = RegeocodeQuery(latLonPoint, 15F, GeocodeSearch.AMAP)
                                    geocodeSearch.getFromLocationAsyn(regeocodeQuery)
                                    // Set after the request is sent; onRegeocodeSearched reads
                                    // whatever location is stored when its result arrives.
                                    currentLatLng = LatLng(amapLocation.latitude, amapLocation.longitude)
                                }
                            }
                        }
                    }
                }
            })
        }

        override fun onServiceDisconnected(p0: ComponentName?) {
            // Only the service reference is cleared; isConnected stays true, and the binding stays
            // registered for a later unbind.
            locationService = null
        }
    }

    override fun onRegeocodeSearched(regeocodeResult: RegeocodeResult?, p1: Int) {
        // Only result code 1000, and only when IdsUtils.canClick returns true, starts a report.
        if (p1 == 1000 && IdsUtils.canClick()) { // 重复点击标识
            // A newer result cancels a report still being built, so only the latest one is sent.
            jobRegeocod?.cancel()
            jobRegeocod = CoroutineScope(Dispatchers.IO).safeLaunch {
                val list: ArrayList<ReturnEntity> = arrayListOf()
                list.clear()
                val homeLists = viewModel.fetchLocalHomeList()
                // Only homes with both longitude and latitude set get an entry; once longitude is
                // non-null the first group of conditions is always true.
                homeLists.forEach { homeEntity ->
                    if ((!homeEntity.location.isNullOrEmpty() || !homeEntity.address.isNullOrEmpty() || homeEntity.longitude != null || homeEntity.latitude != null) && homeEntity.longitude != null && homeEntity.latitude != null) {
                        val gateway = viewModel.fetchLocalHomeGateway2(homeEntity.id)
                        // The 0.0 defaults are never used, because both coordinates were checked
                        // non-null above.
                        val homeLatLng = LatLng(homeEntity.latitude ?: 0.0, homeEntity.longitude
                                ?: 0.0)
                        // With no current location stored, no entries are made and nothing is
                        // sent.
                        if (currentLatLng != null) {
                            list.add(ReturnEntity().apply {
                                appUserId = SPUtil.getString("user_id")
                                gatewayId = gateway?.id
                                homeId = homeEntity.id
                                latitude = currentLatLng?.latitude
                                longitude = currentLatLng?.longitude
                                // A missing result or address becomes the text "null".
                                position = regeocodeResult?.regeocodeAddress?.formatAddress.toString()
                                // AMap returns the straight-line distance in metres, divided here
                                // into kilometres: 2500 m gives 2.5.
                                distance = AMapUtils.calculateLineDistance(homeLatLng, currentLatLng) / 1000.toDouble()
                            })
                        }
                    }
                }

                // An empty list sends nothing; errors from the upload are caught and ignored, and
                // success is only logged.
                if (list.size != 0) {
                    viewModel.getReturnReportDistance(list).catch {

                    }.collect {
                        Log.d("MainActivity: ", "回传消息成功")
                    }
                }
            }
        }
    }

    override fun onGeocodeSearched(geocodeResult: GeocodeResult?, p1: Int) {
    }

    /**
     * Schedules LocationService through a PendingIntent, using the foreground-service form from
     * API 26 on. Any matching alarm is cancelled first, so only one is pending. From KITKAT it
     * sets a single alarm whose 30 s window starts now; below that it repeats every 30 s.
     */
    fun startAlarm() {
        val alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val intent = Intent(this, LocationService::class.java)
        val pendingIntent = if (Build.VERSION.SDK_INT >= 26) {
            PendingIntent.getForegroundService(
                    this,
                    0,
                    intent,
                    0
            )
        } else {
            PendingIntent.getService(
                    this,
                    0,
                    intent,
                    0
            )
        }
        alarmManager.cancel(pendingIntent)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setWindow(
                    AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis(),
                    30 * 1000L,
                    pendingIntent
            )
        } else {
            alarmManager.setRepeating(
                    AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis(),
                    30 * 1000L,
                    pendingIntent
            )
        }
    }

    companion object {
        /**
         * Set in onCreate and never cleared, so it points at the last created MainActivity.
         */
        var mainActivity: MainActivity? = null
        /**
         * Does nothing to the activity when none exists yet, but always passes 2 to
         * SmartFragment.setCurrentFragment.
         */
        fun setCurrentFragment() {
            mainActivity?.showFragment(2)
            mainActivity?.ll_nav?.dispatchSetSelected(false)
            mainActivity?.ll_nav_smart?.isSelected = true
            SmartFragment.setCurrentFragment(2)
        }
    }
}
