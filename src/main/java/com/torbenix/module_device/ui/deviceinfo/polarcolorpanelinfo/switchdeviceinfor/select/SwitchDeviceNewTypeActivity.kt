/*
 * Activity for choosing devices or groups. It reads an integer TYPE extra (4, 5, 6 or 11) and a
 * Device from the Intent. It loads three local device lists and builds a ViewPager2 of selection
 * pages, with a horizontal title strip working as tabs. For types 5, 6 and 11 there is one page
 * per room plus two fixed pages; type 4 shows a single group page. The start button requires a
 * selection, posts the selected devices as a sticky EventBus event and opens PatternActivity. An
 * OK result from PatternActivity finishes this activity with OK too.
 */
package com.torbenix.module_device.ui.deviceinfo.polarcolorpanelinfo.switchdeviceinfor.select

import android.content.Intent
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.torbenix.module_device.R
import com.torbenix.module_device.ui.deviceinfo.polarcolorpanelinfo.switchdeviceinfor.SwitchDeviceInForViewModel
import com.torbenix.module_device.ui.deviceinfo.polarcolorpanelinfo.switchdeviceinfor.group.GroupFragment
import com.torbenix.module_device.ui.deviceinfo.polarcolorpanelinfo.switchdeviceinfor.pattern.PatternActivity
import com.torbenix.service_device.config.DeviceType
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.db.entity.SelectDeviceRoomEntity
import com.torbenix.service_home.db.entity.Room
import java.io.Serializable
import kotlinx.android.synthetic.main.activity_switch_device_new_type.*
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import org.greenrobot.eventbus.EventBus
import pers.dpal.common.base.BaseViewModelActivity
import pers.dpal.common.base.rv.itemdecoration.LinearItemDecoration
import pers.dpal.common.base.vp.SimpleVPAdapter
import pers.dpal.common.entity.CheckWrapped
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.extension.smoothScrollToPosition
import pers.dpal.common.util.ToastUtils
import pers.dpal.common.widget.titlebar.TitleBar

/**
按类型（群组、窗帘、灯光、RGBW）从本地加载数据，按房间分页展示以供选择的页面
 */
class SwitchDeviceNewTypeActivity :
    BaseViewModelActivity<SwitchDeviceInForViewModel>() {

    //页面数据展示类型
    var type: Int? = 0
    //传入的设备
    var device: Device? = null

    override fun getLayoutId() = R.layout.activity_switch_device_new_type

    //房间标题 相当于tab
    val switchDeviceNewTypeAdapter = SwitchDeviceNewTypeAdapter()
    //房间页面列表
    val fragments = ArrayList<Fragment>()
    // 三种类型的数据集合
    private var lightDeviceList = ArrayList<CheckWrapped<Device>>()
    /**
     * Each list holds its devices wrapped in CheckWrapped. It is cleared and refilled by initData,
     * and every page of the matching type is given this same list instance.
     */
    private var curtainsDeviceList = ArrayList<CheckWrapped<Device>>()
    var rgbwDeviceList = ArrayList<CheckWrapped<Device>>()
    //全部电器的bean
    var deviceRoomEntity1 = SelectDeviceRoomEntity()
    //无区域的bean
    var deviceRoomEntity2 = SelectDeviceRoomEntity()
    /**
     * Reads the extras and sets up the title strip. getIntExtra defaults to 0, and any type other
     * than 4, 5, 6 or 11 leaves the title bar text unchanged.
     */
    override fun initView() {
        type = intent.getIntExtra("TYPE", 0)
        device = intent.getParcelableExtra("device")

        //房间标题列表
        rv_select_recycleTitle.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        rv_select_recycleTitle.adapter = switchDeviceNewTypeAdapter
        rv_select_recycleTitle.addItemDecoration(
            LinearItemDecoration(
                this,
                0f,
                ResourcesCompat.getColor(resources, android.R.color.transparent, null),
                16f
            )
        )

        //设置上方标题栏文字
        when (type) {
            4 -> {
                tb_title.setTitle("群组")
            }
            5 -> {
                tb_title.setTitle("灯光类")
            }
            6 -> {
                tb_title.setTitle("窗帘类")
            }
            11 -> {
                tb_title.setTitle("RGBW类")
            }
        }
    }

    /**
     * Launches the loading coroutine, then builds the pager adapter on the same fragments list and
     * binds it without waiting for the coroutine. The coroutine's notifyDataSetChanged calls use
     * simpleVPAdapter, so it must already be assigned when the coroutine reaches them.
     */
    override fun initData() {
        safeLaunch {
            val temperDevices = viewModel.fetchLocalTemperDevice()
            // runCatching swallows any failure while filling the list, so a throw can leave it
            // empty or partly filled without an error being shown.
            runCatching {
                lightDeviceList.clear()
                temperDevices.forEach {
                    lightDeviceList.add(CheckWrapped(it))
                }
            }
            val curtainsDevices = viewModel.fetchLocalZigbees()
            runCatching {
                curtainsDeviceList.clear()
                curtainsDevices.forEach {
                    curtainsDeviceList.add(CheckWrapped(it))
                }
            }

            val rgbwDevices = viewModel.fetchLocalLampDevice()
            runCatching {
                rgbwDeviceList.clear()
                rgbwDevices.forEach {
                    rgbwDeviceList.add(CheckWrapped(it))
                }
            }
            /**
             * 动态创建标题
             */
            when (type) {
                //群组
                4 -> {
                    fragments.clear()//清空集合
                    // The group case adds only one page and no tab, and it does not clear the tab
                    // adapter.
                    fragments.add(GroupFragment.newInstance(DeviceType.GROUP))
                    simpleVPAdapter.notifyDataSetChanged()
                    switchDeviceNewTypeAdapter.notifyDataSetChanged()
                }
                //窗帘类
                6 -> {
                    // The empty catch drops upstream errors. If the flow fails, no tabs or pages
                    // are built and the pager stays empty.
                    viewModel.fetchLocalHomeScenes().catch { }
                        .collect {
                            // Each emission rebuilds tabs and pages from scratch. Tabs and
                            // fragments are appended in the same order, so tab index equals page
                            // index. For example, 3 rooms give 5 tabs and 5 pages, and tab 2 is
                            // the first room.
                            fragments.clear()//清空集合
                            switchDeviceNewTypeAdapter.clear()

                            switchDeviceNewTypeAdapter.add(Room("","","全部","",0L,0L,0,0))
                            // deviceRoomEntity1 and deviceRoomEntity2 are reused across emissions,
                            // so their fields are reassigned each time rather than new objects
                            // being created.
                            deviceRoomEntity1.roomId = "all"
                            deviceRoomEntity1.devices = curtainsDeviceList
                            fragments.add(NewSelectTypeFragment.newInstance(deviceRoomEntity1))

                            switchDeviceNewTypeAdapter.add(Room("","","无区域","",0L,0L,0,0))
                            deviceRoomEntity2.roomId = ""
                            deviceRoomEntity2.devices = curtainsDeviceList
                            fragments.add(NewSelectTypeFragment.newInstance(deviceRoomEntity2))

                            // Every room page receives the full curtainsDeviceList together with
                            // that room's id.
                            it.forEach { room ->
                                switchDeviceNewTypeAdapter.add(room)
                                val deviceRoomEntity = SelectDeviceRoomEntity()
                                deviceRoomEntity.roomId = room.id
                                deviceRoomEntity.devices = curtainsDeviceList
                                fragments.add(NewSelectTypeFragment.newInstance(deviceRoomEntity))
                            }
                            simpleVPAdapter.notifyDataSetChanged()
                            switchDeviceNewTypeAdapter.notifyDataSetChanged()
                        }
                }
                //灯光类
                5 -> {
                    viewModel.fetchLocalHomeScenes().catch { }
                        .collect {
                            // Same rebuild as the type 6 branch, but each page is given
                            // lightDeviceList.
                            fragments.clear()//清空集合
                            switchDeviceNewTypeAdapter.clear()

                            switchDeviceNewTypeAdapter.add(Room("","","全部","",0L,0L,0,0))
                            deviceRoomEntity1.roomId = "all"
                            deviceRoomEntity1.devices = lightDeviceList
                            fragments.add(NewSelectTypeFragment.newInstance(deviceRoomEntity1))

                            switchDeviceNewTypeAdapter.add(Room("","","无区域","",0L,0L,0,0))
                            deviceRoomEntity2.roomId = ""
                            deviceRoomEntity2.devices = lightDeviceList
                            fragments.add(NewSelectTypeFragment.newInstance(deviceRoomEntity2))

                            it.forEach { room ->
                                switchDeviceNewTypeAdapter.add(room)
                                val deviceRoomEntity = SelectDeviceRoomEntity()
                                deviceRoomEntity.roomId = room.id
                                deviceRoomEntity.devices = lightDeviceList
                                fragments.add(NewSelectTypeFragment.newInstance(deviceRoomEntity))
                            }
                            simpleVPAdapter.notifyDataSetChanged()
                            switchDeviceNewTypeAdapter.notifyDataSetChanged()
                        }
                }
                //RGBW灯
                11 -> {
                    viewModel.fetchLocalHomeScenes().catch { }
                        .collect {
                            // Same rebuild again, with rgbwDeviceList as the device list.
                            fragments.clear()//清空集合
                            switchDeviceNewTypeAdapter.clear()

                            switchDeviceNewTypeAdapter.add(Room("","","全部","",0L,0L,0,0))
                            deviceRoomEntity1.roomId = "all"
                            deviceRoomEntity1.devices = rgbwDeviceList
                            fragments.add(NewSelectTypeFragment.newInstance(deviceRoomEntity1))

                            switchDeviceNewTypeAdapter.add(Room("","","无区域","",0L,0L,0,0))
                            deviceRoomEntity2.roomId = ""
                            deviceRoomEntity2.devices = rgbwDeviceList
                            fragments.add(NewSelectTypeFragment.newInstance(deviceRoomEntity2))

                            it.forEach { room ->
                                switchDeviceNewTypeAdapter.add(room)
                                val deviceRoomEntity = SelectDeviceRoomEntity()
                                deviceRoomEntity.roomId = room.id
                                deviceRoomEntity.devices = rgbwDeviceList
                                fragments.add(NewSelectTypeFragment.newInstance(deviceRoomEntity))
                            }
                            simpleVPAdapter.notifyDataSetChanged()
                            switchDeviceNewTypeAdapter.notifyDataSetChanged()
                        }
                }
            }
        }

        // fragments is handed to SimpleVPAdapter here. The coroutine later mutates it and calls
        // notifyDataSetChanged.
        simpleVPAdapter = SimpleVPAdapter(this, fragments)
        vp2_select_recycle.adapter = simpleVPAdapter
        //关闭预取和离屏缓存
        (vp2_select_recycle.getChildAt(0) as RecyclerView).layoutManager!!.isItemPrefetchEnabled = false
        (vp2_select_recycle.getChildAt(0) as RecyclerView).setItemViewCacheSize(0)
        // Starts on page 0, which is the "全部" page for types 5, 6 and 11.
        vp2_select_recycle.currentItem = 0
    }

    override fun bindListener() {
        tv_start.setOnClickListener {
            // Proceeds only if at least one of selectDevices or selectGroup is non-empty. With
            // only a group chosen, the posted device list can be null or empty.
            if (viewModel.selectDevices.isNullOrEmpty() && viewModel.selectGroup.isNullOrEmpty()){
                ToastUtils.showToast("请先选择设备或群组")
                return@setOnClickListener
            }
            // Posted as a sticky event, so a subscriber that registers after PatternActivity
            // starts still receives it.
            EventBus.getDefault().postSticky(viewModel.selectDevices)
            val intent = Intent(this, PatternActivity::class.java)
            intent.putExtra("device", device)
            intent.putExtra("newGroup", viewModel.selectGroup as Serializable?)
            // The result comes back through onActivityResult under the PATTER request code.
            startActivityForResult(intent, PATTER)
        }

        // Clicking a tab redraws the old and new tab, then moves the pager. That move fires
        // onPageSelected, which repeats the update with oldPos already equal to position. For
        // example, clicking tab 3 while on tab 1 notifies items 1 and 3, and then item 3 twice.
        switchDeviceNewTypeAdapter.setOnItemClickListener { _, position ->
            //刷新item
            val oldPos = switchDeviceNewTypeAdapter.selectedPos
            switchDeviceNewTypeAdapter.selectedPos = position
            switchDeviceNewTypeAdapter.notifyItemChanged(oldPos)
            switchDeviceNewTypeAdapter.notifyItemChanged(switchDeviceNewTypeAdapter.selectedPos)
            //滑动viewpager
            vp2_select_recycle.setCurrentItem(position,true)

        }
        // Swiping the pager keeps selectedPos in step with the page, so both ways of changing page
        // leave the same tab highlighted.
        vp2_select_recycle.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                //刷新item
                val oldPos = switchDeviceNewTypeAdapter.selectedPos
                switchDeviceNewTypeAdapter.selectedPos = position
                switchDeviceNewTypeAdapter.notifyItemChanged(oldPos)
                switchDeviceNewTypeAdapter.notifyItemChanged(switchDeviceNewTypeAdapter.selectedPos)
                // 滑动标题
                rv_select_recycleTitle.smoothScrollToPosition(1, position)
            }
        })
    }

    /**
     * Assigned in initData after the launch call. Any use before that assignment throws.
     */
    lateinit var simpleVPAdapter: SimpleVPAdapter
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            PATTER -> {
                // Only an OK result closes this screen and passes OK up to its caller. Any other
                // result leaves the selection screen open.
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK)
                    finish()
                }
            }
        }
    }

}
