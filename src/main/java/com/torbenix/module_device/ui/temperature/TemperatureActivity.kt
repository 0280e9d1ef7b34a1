/*
 * Shows the control panel for one device: it reads the Device from the launching intent, builds
 * five control pages behind a tab bar, and starts collecting the view model's device flow through
 * TemperatureActivityInitViewCollector. Each emission updates the title bar and calls setPattern,
 * which passes the state to the title bar and posts four sticky EventBus events. Title-bar clicks
 * either start a reconnection or open the details screen. The collection job is cancelled before
 * each relaunch and on destroy.
 */
package com.torbenix.module_device.ui.temperature

import android.content.Intent
import android.os.Parcelable
import android.widget.LinearLayout
import androidx.viewpager2.widget.ViewPager2
import com.angcyo.tablayout.DslTabLayout
import com.angcyo.tablayout.delegate2.ViewPager2Delegate
import com.app.hubert.guide.NewbieGuide
import com.app.hubert.guide.model.GuidePage
import com.app.hubert.guide.model.HighLight
import com.torbenix.module_device.R
import com.torbenix.module_device.entity.DelayedEntity
import com.torbenix.module_device.entity.GearEntily
import com.torbenix.module_device.entity.SceneName
import com.torbenix.module_device.entity.StatusEntily
import com.torbenix.module_device.ui.devicedetail.BaseDeviceDetail1Fragment
import com.torbenix.module_device.ui.temperature.delayed.DelayedFragment
import com.torbenix.module_device.ui.temperature.details.ColorTemperatureDetailsActivity
import com.torbenix.module_device.ui.temperature.dimming.DimmingFragment
import com.torbenix.module_device.ui.temperature.gear.GearFragment
import com.torbenix.module_device.ui.temperature.scene.SceneFragment
import com.torbenix.module_device.ui.temperature.type.TemperatureTypeFragment
import com.torbenix.module_device.ui.temperature.utils.LTconvertSceneUtils
import com.torbenix.service_device.db.entity.Device
import com.gyf.immersionbar.ImmersionBar
import kotlinx.coroutines.Job
import org.greenrobot.eventbus.EventBus
import pers.dpal.common.base.BaseViewModelActivity
import pers.dpal.common.base.vp.SimpleVPAdapter
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.IdsUtils
import pers.dpal.common.widget.titlebar.TitleBar2

/**
 * 冷暖灯主界面
 */
class TemperatureActivity : BaseViewModelActivity<TemperatureViewModel>() {
    /**
     * Holds the device being shown: it is set from the intent in initView and replaced by the
     * collector on each emission, and most uses unwrap it with !!.
     */
    var device: Device? = null
    /**
     * Job of the flow collection started in initView, kept so it can be cancelled before a
     * relaunch and in onDestroy.
     */
    var safeLaunchCanle: Job? = null
    var setBrightness: String = ""//亮度
    var setColorTemperature: String = ""//色温
    var mode: String = ""//模式
    val status = "0FAA0D02"
    /**
     * Request code sent with the details-screen launch in bindListener.
     */
    private var REQUEST_DEVICE_INFO = 10001

    /**
     * Nested holder whose companion field keeps a static reference to the activity.
     */
    class activityClass {
        companion object {
            var temperatureActivity: TemperatureActivity? = null
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_temperature
    }


    override fun initView() {
        // Each new instance overwrites the static reference, so it points at the most recently
        // created activity.
        activityClass.temperatureActivity = this@TemperatureActivity
        ImmersionBar.with(this)
            .statusBarView(findViewById<TitleBar2>(R.id.tb_title))
            .statusBarDarkFont(false)
            .statusBarColor("#17203f")
            .init()
        // The caller must put a Parcelable Device under the key "device"; without it the !! on the
        // next line throws.
        this.device = this.intent.getParcelableExtra("device")//拿到上个界面穿过来的device

        findViewById<TitleBar2>(R.id.tb_title).setTitle(device!!.name ?: "")
        val vpSmart = findViewById<ViewPager2>(R.id.vp2_smart)
        vpSmart.offscreenPageLimit = 1
        val fragments: ArrayList<BaseDeviceDetail1Fragment<*>> = arrayListOf(
            DimmingFragment.newInstance(this.device!!),
            SceneFragment.newInstance(this.device!!),
            DelayedFragment.newInstance(this.device!!),
            TemperatureTypeFragment.newInstance(this.device!!),
            GearFragment.newInstance(this.device!!)
        )
        val smartVPAdapter = SimpleVPAdapter(
            this,
            fragments
        )
        vpSmart.adapter = smartVPAdapter
        // Swiping is turned off, so pages change only through the tab layout.
        vpSmart.isUserInputEnabled = false
        val tlSmart: DslTabLayout = findViewById(R.id.tl_smart)
        // Links tab selection to page position by index, so the fragment list order above must
        // follow the tab order.
        ViewPager2Delegate(vpSmart, tlSmart)
        //监听设备状态
        val offlineTime: Int = when (device!!.od) {
            "0FAA8102",
            "0FAA8103",
            "0FAA8104",
            "0FAA8105",
            "0FAA8A08",
            "0FB40102",
            "0FBE0102",
            "0FBE0402",
            "0FBE0502",
            "0FBE0702",
            "0FBEA002" -> 8 * 1000 * 60 * 60 + 10 * 60 * 1000
            else -> 2 * 1000 * 60 * 60 + 20 * 60 * 1000
        }
        // Cancels any earlier collection so that a repeated initView does not leave two collectors
        // updating the same views.
        safeLaunchCanle?.cancel()
        // offlineTime is 8 h 10 min (29,400,000 ms) for the listed od codes and 2 h 20 min
        // (8,400,000 ms) for any other code; the collector compares it with the time since the
        // last switch.
        safeLaunchCanle = safeLaunch(this@TemperatureActivity) {
            viewModel.initView(device!!)
                .collect(TemperatureActivityInitViewCollector(this@TemperatureActivity, offlineTime))
        }


    }

    override fun initData() {
        // The highlight target is looked up inside the title bar view, and the first guide page
        // circles it.
        val ll1: LinearLayout = findViewById<TitleBar2>(R.id.tb_title).findViewById(R.id.tv_ll1)
        val controller = NewbieGuide.with(this)
            .setShowCounts(1)//设置引导页显示次数
            .setLabel("3")//设置引导标签，用于区分不同引导层
            .addGuidePage(
                GuidePage.newInstance()
                    .setEverywhereCancelable(false)//是否点击任意位置跳转到下一个引导页
                    .setLayoutRes(R.layout.layout_guide_page1, R.id.tv_ok)//引导页布局
                    .addHighLight(ll1, HighLight.Shape.CIRCLE, 40)//设置高亮的区域
            )
            .addGuidePage(
                GuidePage.newInstance()
                    .setEverywhereCancelable(false)
                    .setLayoutRes(R.layout.layout_guide_page2, R.id.tv_ok)
            )
            .build()
        // The two pages show in order, and each one closes through its tv_ok view because tapping
        // elsewhere is disabled.
        controller.show()
    }

    /**
     * Each of the three title-bar handlers runs only when IdsUtils.isFastClick() returns true; the
     * lx view and the title both start a reconnection, and the right icon opens the details
     * screen.
     */
    override fun bindListener() {
        findViewById<TitleBar2>(R.id.tb_title).setlxOnClickListener {
            if (IdsUtils.isFastClick()) {
                // This coroutine is not stored in safeLaunchCanle, so onDestroy does not cancel it
                // through that field.
                safeLaunch(this){ viewModel.reconnectionDevice(device!!) }
            }
        }
        findViewById<TitleBar2>(R.id.tb_title).settitleOnClickListener {
            if (IdsUtils.isFastClick()){
                safeLaunch(this){ viewModel.reconnectionDevice(device!!) }
            }
        }
        findViewById<TitleBar2>(R.id.tb_title).setOnRightIconClickListener {
            if (IdsUtils.isFastClick()) {
                val intent =
                    Intent(this@TemperatureActivity, ColorTemperatureDetailsActivity::class.java)
                // The cast to Parcelable? selects the Parcelable overload of putExtra.
                intent.putExtra("device", device as Parcelable?)
                startActivityForResult(intent, REQUEST_DEVICE_INFO)
            }

        }
    }

    //发给标题栏
    fun setPattern(brightness: Int,colorTemperature: Int,switchState: String,device: Device) {//初始化面板状态
        // The title bar gets a pattern that LTconvertSceneUtils builds from the brightness, the
        // colour temperature and the switch state.
        findViewById<TitleBar2>(R.id.tb_title).setPattern(
            LTconvertSceneUtils.setLTdelayedTwo(brightness, colorTemperature, switchState),

        )
        // Sticky posts keep the latest event of each of the four types, so subscribers that
        // register later still receive the current state.
        EventBus.getDefault()
            .postSticky(StatusEntily(switchState, brightness, colorTemperature,device))//发送最新的状态
        EventBus.getDefault()
            .postSticky(SceneName(switchState, brightness, colorTemperature,device))//发送最新的场景
        EventBus.getDefault()
            .postSticky(GearEntily(device))
        EventBus.getDefault()
            .postSticky(DelayedEntity(device))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the device-flow collection so the collector no longer writes to this activity
        // after it is destroyed.
        safeLaunchCanle?.cancel()
    }


}
