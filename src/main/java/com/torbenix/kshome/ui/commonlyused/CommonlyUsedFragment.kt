/*
 * Drives a home-screen fragment with gateway protection, gateway timed tasks, one-click device
 * close and a geofencing entry. initView registers for EventBus, gets the vibrator, launches the
 * gateway, home and open-switch coroutines, then starts continuous location. Each loader cancels
 * its previous Job before relaunching, so repeated triggers leave one running job per kind: a
 * sticky HomeEvent, onResume, or a location fix every few seconds. Click handlers read the shared
 * gateway field and the "id_shared_home" preference to decide what to open.
 */
package com.torbenix.kshome.ui.commonlyused

import android.content.Intent
import android.os.Vibrator
import android.util.Log
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps2d.model.LatLng
import com.torbenix.kshome.R
import com.torbenix.module_device.ui.adddevice.selectdevice.SelectDeviceActivity
import com.torbenix.module_device.ui.gateway.detail.NewGatewayDetailActivity
import com.torbenix.module_device.ui.gateway.timetask.GatewayTimedTaskActivity
import com.torbenix.module_device.ui.opendevice.OpenDeviceActivity
import com.torbenix.service_device.db.entity.Gateway
import com.kyleduo.switchbutton.SwitchButton
import kotlinx.coroutines.Job
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import pers.dpal.common.base.BaseViewModelFragment
import pers.dpal.common.dialog.GatewayDialog
import pers.dpal.common.event.HomeEvent
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.IdsUtils
import pers.dpal.common.util.SPUtil
import pers.dpal.common.util.ToastUtils

class CommonlyUsedFragment : BaseViewModelFragment<CommonlyUsedViewModel>() {

    /**
     * Null means no gateway is bound, and the click handlers branch on that; setGatewayProtection
     * dereferences it with !!, so it must be non-null there.
     */
    var gateway: Gateway? = null

    /**
     * Passed to startActivityForResult so the timed-task screen's result can be told apart from
     * other requests.
     */
    private val REQUEST_TIME_TASK = 3001
    /**
     * Holds the initGateway coroutine so the next call can cancel it before launching a new one.
     */
    private var job: Job? = null
    internal var controlJob: Job? = null
    private var timedTaskJob: Job? = null
    private var openDeviceJob: Job? = null
    var homeJob: Job? = null

    // 定位需要的声明
    var mLocationClient: AMapLocationClient? = null //定位发起端
    var mLocationOption: AMapLocationClientOption? = null //定位参数
    var latLng1: LatLng? = null
    /**
     * Overwritten by every successful location fix; a failed fix leaves the previous value in
     * place.
     */
    var latLng2: LatLng? = null
    /**
     * Zero makes the one-click-close icon show a toast and skip both the vibration and the
     * request.
     */
    var openDeviceSize = 0
    var vibrator: Vibrator? = null

    override fun getLayoutId(): Int {
        return R.layout.commonly_used_fragment
    }

    override fun initData() {
    }

    override fun initView() {
        // Registering first matters: with a sticky subscriber, a HomeEvent posted earlier is
        // delivered at once and triggers the loaders, and the calls below then cancel and replace
        // those jobs.
        EventBus.getDefault().register(this)
        // activity!! throws if the fragment is not attached when the view is initialised.
        vibrator = ContextCompat.getSystemService(activity!!, Vibrator::class.java)
        initGateway()
        initHome()
        startLocation()
        observeOpenSwitch()
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: HomeEvent) {
        initGateway()
        initHome()
        observeOpenSwitch()
    }

    /**
     * Reloads on return so changes made in activities launched from here are shown.
     */
    override fun onResume() {
        super.onResume()
        initHome()
        initGateway()
    }

    override fun bindListener() {
        requireView().findViewById<ConstraintLayout>(R.id.cl_gateway_timing)
            .setOnClickListener {
                // The preference defaults to false, so only a stored true blocks shared-home users
                // with a toast.
                if (SPUtil.getBoolean("id_shared_home", false)) {
                    ToastUtils.showToast("分享家庭没有该权限")
                    return@setOnClickListener
                }
                if (gateway == null) {
                    notGatewayDialog()
                    return@setOnClickListener
                }
                // The activity starts only when IdsUtils.isFastClick() returns true; otherwise the
                // click is dropped.
                if (IdsUtils.isFastClick()) {
                    val intent = Intent(context, GatewayTimedTaskActivity::class.java)
                    intent.putExtra("GATEWAY", gateway)
                    startActivityForResult(intent, REQUEST_TIME_TASK)
                }

            }

        requireView().findViewById<ConstraintLayout>(R.id.cl_one_click_close)
            .setOnClickListener {
                if (IdsUtils.isFastClick()) {
                    startActivity(Intent(context, OpenDeviceActivity::class.java))
                }
            }

        // Same shared-home check; with no gateway this opens device selection, otherwise the
        // detail screen. The extra key here is lowercase "gateway", unlike "GATEWAY" used for the
        // timed-task screen.
        requireView().findViewById<ConstraintLayout>(R.id.cl_gateway_status).setOnClickListener {
            if (SPUtil.getBoolean("id_shared_home", false)) {
                ToastUtils.showToast("分享家庭没有该权限")
                return@setOnClickListener
            }
            if (IdsUtils.isFastClick()) {
                if (gateway == null) {
                    startActivity(Intent(context, SelectDeviceActivity::class.java))
                } else {
                    val intent = Intent(context, NewGatewayDetailActivity::class.java)
                    intent.putExtra("gateway", gateway)
                    startActivity(intent)
                }
            }
        }

        requireView().findViewById<SwitchButton>(R.id.sb_gateway)
            .setOnCheckedChangeListener(GatewayCheckedListener(this))


        requireView().findViewById<ImageView>(R.id.iv_one_click_close).setOnClickListener {
            // Checked before isFastClick, so an empty count never vibrates.
            if (openDeviceSize == 0) {
                ToastUtils.showToast("没有设备需要关闭")
                return@setOnClickListener
            }
            if (IdsUtils.isFastClick()) {
                // Vibrates for 200 ms before sending the close-all request.
                vibrator?.vibrate(200)
                allCloseDevice()
            }
        }

        requireView().findViewById<ConstraintLayout>(R.id.cl_geofencing).setOnClickListener(
            CurrentFragmentClickListener
        )
    }

    // 切换网关防护状态，完成后恢复开关可点击并刷新状态文字
    internal suspend fun setGatewayProtection() {
        // Precondition: gateway is non-null. On failure the switch is re-enabled so the user can
        // try again; on success it is re-enabled too.
        viewModel.setProtection(gateway!!).catch {
            requireView().findViewById<SwitchButton>(R.id.sb_gateway).isClickable = true
        }.collect {
            ToastUtils.showToast(it.msg)
            requireView().findViewById<SwitchButton>(R.id.sb_gateway).isClickable = true
            // The label follows gateway.defendStatus after the call: "01" shows the protection
            // text, and any other value shows the removal text.
            if (gateway!!.defendStatus == "01") {
                requireView().findViewById<TextView>(R.id.tv_gateway_status)
                    .setText(R.string.index_home_protection)
            } else {
                requireView().findViewById<TextView>(R.id.tv_gateway_status)
                    .setText(R.string.index_home_removal)
            }
        }
    }


    private fun initHome() {
        // Cancels the previous load because this runs on every location fix, event and resume, and
        // loads could otherwise overlap.
        homeJob?.cancel()
        homeJob = safeLaunch(this, CommonlyUsedFragmentInitHome(this))
    }

    //定位回调函数
    var mLocationListener =
        AMapLocationListener { amapLocation ->
            if (amapLocation == null) {
                Log.i("LocationService", "amapLocation is null!")
                return@AMapLocationListener
            }
            // Zero is success; any other code is only logged, and latLng2 stays unchanged.
            if (amapLocation.errorCode != 0) {
                Log.i("LocationService", "amapLocation has exception errorCode:" + amapLocation.errorCode)
                return@AMapLocationListener
            }
            Log.i("CommonlyUsedFragment", "123")
            // A home reload follows each fix, roughly every 5000 ms while location runs.
            latLng2 = LatLng(amapLocation.latitude, amapLocation.longitude)
            initHome()
        }

    /**
     * Builds a fresh client for this fragment's context and requests repeating high-accuracy fixes
     * every 5000 ms, not a single one; the listener must be set before startLocation so the first
     * fix is not missed.
     */
    private fun startLocation() {
        //初始化client
        mLocationClient = AMapLocationClient(context)
        //初始化定位参数
        mLocationOption = AMapLocationClientOption()
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        mLocationOption!!.locationMode =
            AMapLocationClientOption.AMapLocationMode.Hight_Accuracy

        //设置定位间隔,单位毫秒
        mLocationOption!!.interval = 5000L

        //设置是否单次定位
        mLocationOption!!.isOnceLocation = false

        //设置是否使用单次定位的缓存
        mLocationOption!!.isOnceLocationLatest = false

        //给定位客户端对象设置定位参数
        mLocationClient!!.setLocationOption(mLocationOption)

        //设置定位回调监听
        mLocationClient!!.setLocationListener(mLocationListener)

        //启动定位
        mLocationClient!!.startLocation()

    }

    private fun initGateway() {
        job?.cancel()
        // The coroutine is scoped through safeLaunch with this fragment.
        job = safeLaunch(this) { loadGateway() }
    }

    private fun observeOpenSwitch() {
        openDeviceJob?.cancel()
        openDeviceJob = safeLaunch(this) { collectOpenSwitch() }
    }

    internal fun getGatewayTimedTask() {
        val i = 0
        timedTaskJob?.cancel()
        // The counter starts at i = 0 and is wrapped in an IntRef so countGatewayTimedTasks can
        // change it in place.
        timedTaskJob = safeLaunch(this) { countGatewayTimedTasks(Ref.IntRef().apply { element = i }) }
    }

    // 所有设备关闭
    private fun allCloseDevice() {
        // This launch is not stored in a Job, so a second accepted click starts a separate request
        // rather than replacing the first.
        safeLaunch(this) {
            val response = viewModel.allCloseDevice()
            // Only response.success decides which toast is shown; no other field is read.
            if (response.success) {
                ToastUtils.showToast("关闭成功")
            } else {
                ToastUtils.showToast("关闭失败")
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters from the same EventBus registered in initView; location is stopped before
        // the client is destroyed.
        EventBus.getDefault().unregister(this)
        mLocationClient?.stopLocation()
        mLocationClient?.onDestroy()
    }

    internal fun notGatewayDialog() {
        val dialog = GatewayDialog()
        // Both listeners receive the dialog instance; the dialog is shown under the tag "gateway"
        // in the child fragment manager.
        dialog.setNegativeListener(GatewayDialogDismiss(dialog))
        dialog.setPositiveListener(StartSelectDevice(dialog))
        dialog.show(childFragmentManager, "gateway")
    }

    companion object {
        fun newInstance(): CommonlyUsedFragment {
            return CommonlyUsedFragment()
        }
    }
}
