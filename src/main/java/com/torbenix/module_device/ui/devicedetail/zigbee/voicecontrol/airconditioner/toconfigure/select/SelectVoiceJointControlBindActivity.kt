/*
 * Lets the user pick one end device to link by voice with the start device passed in the intent,
 * then saves that link or hands off to an air-conditioner attribute screen. initView reads the
 * intent extras and sets up the horizontal room-title list. initData drops devices already covered
 * by a voice virtual device, then builds one title and one pager fragment per tab: "all", "no
 * area", then each room. bindListener keeps the title list and the pager selecting the same index.
 * The complete button then either opens SelectVoiceBindAirActivity for a result or calls
 * addRelation, and both paths end with RESULT_OK and finish.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.voicecontrol.airconditioner.toconfigure.select

import android.app.Activity
import android.content.Intent
import android.util.Log
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.torbenix.module_device.R
import com.torbenix.module_device.entity.VoiceVirtual
import com.torbenix.module_device.ui.devicedetail.zigbee.voicecontrol.add.device.select.SelectVoiceTypeAdapter
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.db.entity.SelectDeviceRoomEntity
import com.torbenix.service_home.db.entity.Room
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import pers.dpal.common.base.BaseViewModelActivity
import pers.dpal.common.base.rv.itemdecoration.LinearItemDecoration
import pers.dpal.common.base.vp.SimpleVPAdapter
import pers.dpal.common.dialog.CommonLoadingDialog
import pers.dpal.common.entity.CheckWrapped
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.extension.smoothScrollToPosition
import pers.dpal.common.util.IdsUtils
import pers.dpal.common.util.ToastUtils

//空调语音联控——添加联控
class SelectVoiceJointControlBindActivity: BaseViewModelActivity<SelectVoiceJointControlBindViewModel>() {

    /**
     * Static holder for the live instance, assigned in initData.
     */
    class activityClass {
        companion object { var selectVoiceJointControlBindActivity: SelectVoiceJointControlBindActivity? = null }
    }

    /**
     * Read from the "device" extra and passed on as the start device to addRelation and to
     * SelectVoiceBindAirActivity.
     */
    var device: Device? = null//起联动设备
    lateinit var simpleVPAdapter: SimpleVPAdapter
    /**
     * The same list instance is given to simpleVPAdapter, so refilling it and notifying updates
     * the pager; index i here must match title i in rVAdapter.
     */
    val fragments = arrayListOf<Fragment>()
    var rVAdapter = SelectVoiceTypeAdapter()
    /**
     * Reused for the two fixed tabs on every emission of the rooms flow.
     */
    var deviceRoomEntity1 = SelectDeviceRoomEntity()
    var deviceRoomEntity2 = SelectDeviceRoomEntity()
    /**
     * Local devices that have no voice virtual device yet; every tab's fragment receives this same
     * list instance.
     */
    var arrayDeviceList: ArrayList<CheckWrapped<Device>> = arrayListOf()
    /**
     * Request code that onActivityResult matches against.
     */
    var REQUEST_SELECT_AC_JOINT_CONTROL = 1002
    /**
     * Its endDeviceId values mark devices to leave out of arrayDeviceList.
     */
    var voiceVirtuals: ArrayList<VoiceVirtual> = arrayListOf()//添加语音虚拟设备时，需挑选过滤条件的设备集合

    override fun getLayoutId(): Int = R.layout.activity_select_voice_joint_control_bind

    override fun initView() {
        // Null when the extra is absent; initData dereferences it with !!, so the caller must
        // supply it.
        device = intent.getParcelableExtra("device") as Device?
        voiceVirtuals = intent.getParcelableArrayListExtra("virtual") ?: arrayListOf()

        // Titles scroll horizontally, one per pager page.
        findViewById<RecyclerView>(R.id.rv_select_room_title).layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.rv_select_room_title).adapter = rVAdapter
        findViewById<RecyclerView>(R.id.rv_select_room_title).addItemDecoration(
            LinearItemDecoration(
                this,
                size = 0f,
                color = ResourcesCompat.getColor(resources, android.R.color.transparent, null),
                leftRightSize = 16f
            )
        )
    }

    override fun initData() {
        activityClass.selectVoiceJointControlBindActivity = this

        safeLaunch(this) {
            // Requires device to be non-null; the !! throws otherwise.
            val localArrayDevice = viewModel.fetchLocalArrayDevice(device!!)//获取本地局内所有设备
            try {
                arrayDeviceList!!.clear()
                // Example: local devices with ids A, B and C, and voiceVirtuals with endDeviceId
                // B, give a list of A and C.
                for (i1 in localArrayDevice.indices) {//查找本地设备的唯一标识，和集合里有一条数据相应关联上，两个唯一标识相等，则证明此设备已添加了语音虚拟设备
                    val any = voiceVirtuals.any { localArrayDevice[i1].id == it.endDeviceId }
                    if (!any) arrayDeviceList!!.add(CheckWrapped(localArrayDevice[i1]))
                }
            } catch (e: Throwable) { }

            // Errors from the rooms flow are discarded; each emitted room list rebuilds all tabs.
            viewModel.fetchLocalHomeScenes()
                .catch { }
                .collect{ rooms ->
                    fragments.clear()
                    // Clearing titles and fragments together keeps their indices aligned.
                    rVAdapter.clear()
                    rVAdapter.add(Room("", "", "全部", "", 0L, 0L, 0, 0))
                    // The first tab passes the roomId "all", and the second passes an empty
                    // roomId.
                    deviceRoomEntity1.roomId = "all"
                    deviceRoomEntity1.devices = arrayDeviceList!!
                    fragments.add(SelectRoomVoiceOrDeviceFragment.newInstance(deviceRoomEntity1))

                    rVAdapter.add(Room("", "", "无区域", "", 0L, 0L, 0, 0))
                    deviceRoomEntity2.roomId = ""
                    deviceRoomEntity2.devices = arrayDeviceList!!
                    fragments.add(SelectRoomVoiceOrDeviceFragment.newInstance(deviceRoomEntity2))
                    // Each room adds one title and one fragment that has the room's id, in flow
                    // order.
                    for (i in rooms) {
                        rVAdapter.add(i)
                        val deviceRoomEntity = SelectDeviceRoomEntity()
                        deviceRoomEntity.roomId = i.id
                        deviceRoomEntity.devices = arrayDeviceList!!
                        fragments.add(SelectRoomVoiceOrDeviceFragment.newInstance(deviceRoomEntity))
                    }

                    simpleVPAdapter.notifyDataSetChanged()
                    rVAdapter.notifyDataSetChanged()
                }
        }

        // Runs right after the coroutine is launched, so the pager is bound to the shared
        // fragments list before any rooms arrive.
        simpleVPAdapter = SimpleVPAdapter(this, fragments)
        findViewById<ViewPager2>(R.id.vp2_select_room_device).adapter = simpleVPAdapter
        (findViewById<ViewPager2>(R.id.vp2_select_room_device).getChildAt(0) as RecyclerView).layoutManager!!.isItemPrefetchEnabled = false
        (findViewById<ViewPager2>(R.id.vp2_select_room_device).getChildAt(0) as RecyclerView).setItemViewCacheSize(0)
        findViewById<ViewPager2>(R.id.vp2_select_room_device).currentItem = 0

    }

    override fun bindListener() {
        // The old and new positions are both refreshed so the highlight moves, then the pager
        // animates to the same index.
        rVAdapter.setOnItemClickListener { adapter, i -> val oldPos = rVAdapter.selectedPos
            rVAdapter.selectedPos = i
            rVAdapter.notifyItemChanged(oldPos)
            rVAdapter.notifyItemChanged(rVAdapter.selectedPos)
            findViewById<ViewPager2>(R.id.vp2_select_room_device).setCurrentItem(i, true)
        }

        findViewById<ViewPager2>(R.id.vp2_select_room_device).registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            // Swipes go through the same highlight update, keeping title and page in step.
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                val oldPos = rVAdapter.selectedPos
                rVAdapter.selectedPos = position
                rVAdapter.notifyItemChanged(oldPos)
                rVAdapter.notifyItemChanged(rVAdapter.selectedPos)
                findViewById<RecyclerView>(R.id.rv_select_room_title).smoothScrollToPosition(1, position)
            }
        })

        // Ignores clicks that IdsUtils.isFastClick rejects.
        findViewById<TextView>(R.id.tv_complete).setOnClickListener { if (IdsUtils.isFastClick()) {
                if (viewModel.selectDevices.isEmpty()) { ToastUtils.showToast("请选择执行设备"); return@setOnClickListener }//如果未选中设备，提示错误
                // A Gson round trip turns selectDevices into a List<Device?>; only the first
                // device is used even if more are selected.
                val deviceJson = Gson().toJson(viewModel.selectDevices)
                var  devices: List<Device?> = Gson().fromJson( deviceJson, object : TypeToken<List<Device?>?>() {}.type )
                Log.d("bindListener: ", devices.toString())
                //如果是空调类型，到二级页面选择空调属性
                if (devices[0]!!.od?.contains("0FAD0207") == true) {
                    // Waits for a result so that onActivityResult can close this screen too.
                    val intent = Intent(this, SelectVoiceBindAirActivity::class.java)
                    intent.putExtra("startdevice", device)//将起联动设备直接传入
                    intent.putExtra("zhudevice", devices[0])
                    startActivityForResult(intent, REQUEST_SELECT_AC_JOINT_CONTROL)
                } else {//不是空调类型，请求配置
                    // When device is null, nothing happens.
                    device?.let { it1 -> addRelation(it1, devices[0]!!) }
                }
            }
        }
    }

    /** 添加设备关联  startDevice 起联动设备 */
    private fun addRelation(startDevice: Device, endDevice: Device) {
        // The loading dialog is closed on both result branches. When the flow throws, the catch
        // shows a toast and closes the dialog.
        CommonLoadingDialog.show(this)
        // A loading dialog stays up until the flow succeeds, fails or throws.
        safeLaunch(this) {
            viewModel.addVoiceRelation(startDevice, endDevice)
                .catch { e -> ToastUtils.showToast(e.message.toString())
                    CommonLoadingDialog.dismiss() }
                .collect { if (it.success) {
                    ToastUtils.showToast(it.msg)
                    //子线程延时后关闭页面
                    object : Thread() {
                        override fun run() {
                            super.run()
                            // After a one-second pause on a separate thread, the dialog closes and
                            // the activity finishes with RESULT_OK.
                            Thread.sleep(1000)
                            CommonLoadingDialog.dismiss()
                            setResult(Activity.RESULT_OK)
                            finish()
                        }
                    }.start()
                } else {
                    // On failure the screen stays open, so another device can be chosen.
                    ToastUtils.showToast(it.msg)
                    CommonLoadingDialog.dismiss()
                }
            }
        }
    }

    //接收从选择属性界面返回的结果
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other result, such as a cancel from the air-conditioner screen, leaves this screen
        // open.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_SELECT_AC_JOINT_CONTROL) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

}
