/*
 * Lets the user pick a device to link with the `Device` passed in the intent under "device".
 * `initData` wraps the candidate devices into `arrayDeviceList` and then collects a flow to build
 * the room pages. There is an "全部" page, a "无区域" page and one page per emitted item, and every
 * page shares that one list. `bindListener` keeps the room title row and the `ViewPager2` on the
 * same index. "Complete" checks the first selected device's `od`: one match opens
 * `SelectIrDeviceActivity` for a result, and two others call `addRelation`. `addRelation` can
 * chain into `twoAddRelation` for the reverse link, and each path that closes the screen first
 * sets `RESULT_OK`.
 */
package com.torbenix.module_device.ui.selectjointcontroldevice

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
import com.torbenix.module_device.ui.selectjointcontroldevice.selectIrdevice.SelectIrDeviceActivity
import com.torbenix.module_device.ui.selectjointcontroldevice.selectroomtype.SelectRoomTypeFragment
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.db.entity.SelectDeviceRoomEntity
import com.torbenix.service_home.db.entity.Room
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.delay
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

class SelectJointControlDeviceActivity :
    BaseViewModelActivity<SelectJointControlDeviceViewModel>() {
    var device: Device? = null

    /**
     * `initData` stores the running instance in this companion field; nothing in this class reads
     * it back.
     */
    class activityClass {
        companion object {
            var selectJointControlDeviceActivity: SelectJointControlDeviceActivity? = null
        }
    }

    lateinit var simpleVPAdapter: SimpleVPAdapter
    val fragments: ArrayList<Fragment> = ArrayList()
    var rVAdapter = SelectJointControlAdapter()
    /**
     * Backs the fixed "全部" page, whose `roomId` is set to "all" in `initData`.
     */
    var deviceRoomEntity1 = SelectDeviceRoomEntity()
    /**
     * Backs the fixed "无区域" page, whose `roomId` is set to an empty string.
     */
    var deviceRoomEntity2 = SelectDeviceRoomEntity()
    /**
     * Every page entity is given this same list object, not a copy of it.
     */
    var arrayDeviceList: ArrayList<CheckWrapped<Device>> = arrayListOf()
    override fun getLayoutId() = R.layout.activity_select_joint_control_device
    /**
     * Used as the request code when starting `SelectIrDeviceActivity`, and matched again in
     * `onActivityResult`.
     */
    var REQUEST_SELECT_AC_JOINT_CONTROL: Int = 1002 // 自定义的请求码
    override fun initView() {
        // This may be null here, but `initData` dereferences it with `!!`, so the screen requires
        // the "device" extra.
        device = intent.getParcelableExtra("device")
        // 设置房间选项RecyclerView
        findViewById<RecyclerView>(R.id.rv_select_room_title).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.rv_select_room_title).adapter = rVAdapter
        findViewById<RecyclerView>(R.id.rv_select_room_title).addItemDecoration(
            LinearItemDecoration(this, 0.0f, ResourcesCompat.getColor(resources,android.R.color.transparent,null), 16.0f)
        )
    }

    override fun initData() {
        activityClass.selectJointControlDeviceActivity = this
        safeLaunch {
            var rooms = viewModel.fetchLocalArrayDevice(device!!)
            // If an exception occurs while wrapping, `runCatching` discards it, and the list keeps
            // whatever was added before it.
            runCatching {
                arrayDeviceList.clear()
                for (dev in rooms) {
                    arrayDeviceList.add(CheckWrapped(dev))
                }
            }

            // The `catch` block is empty, so a flow error stops collection and leaves the pages as
            // they were.
            viewModel.fetchLocalHomeScenes().catch {

            }.collect {

                // Each emission rebuilds titles and pages from scratch, in the same order. Title n
                // and page n must stay the same room, because both listeners use one position for
                // the two views.
                fragments.clear()
                rVAdapter.clear()
                rVAdapter.add(
                    Room(
                        "",
                        "",
                        "全部", "", 0L, 0L, 0, 0
                    )
                )
                deviceRoomEntity1.roomId = "all"
                deviceRoomEntity1.devices = arrayDeviceList
                fragments.add(SelectRoomTypeFragment.newInstance(deviceRoomEntity1))
                rVAdapter.add(
                    Room(
                        "",
                        "",
                        "无区域", "", 0L, 0L, 0, 0
                    )
                )
                deviceRoomEntity2.roomId = ""
                deviceRoomEntity2.devices = arrayDeviceList
                fragments.add(SelectRoomTypeFragment.newInstance(deviceRoomEntity2))
                // 设置房间标题
                for (r in it) {
                    rVAdapter.add(r)
                    val deviceRoomEntity = SelectDeviceRoomEntity()
                    deviceRoomEntity.roomId=r.id
                    deviceRoomEntity.devices = arrayDeviceList
                    fragments.add(SelectRoomTypeFragment.newInstance(deviceRoomEntity))
                }

                // `simpleVPAdapter` is created below and wraps this same `fragments` list, so
                // notifying it is enough to show the rebuilt pages.
                simpleVPAdapter.notifyDataSetChanged()
                rVAdapter.notifyDataSetChanged()
            }


        }

        // Passing the `fragments` list itself, not a copy, lets the coroutine above refill it
        // later.
        simpleVPAdapter = SimpleVPAdapter(this, fragments)
        findViewById<ViewPager2>(R.id.vp2_select_room_device).apply {
            adapter = simpleVPAdapter
        }
        (findViewById<ViewPager2>(R.id.vp2_select_room_device).getChildAt(0) as RecyclerView).layoutManager!!.isItemPrefetchEnabled =
            false
        (findViewById<ViewPager2>(R.id.vp2_select_room_device).getChildAt(0) as RecyclerView).setItemViewCacheSize(
            0
        ) //禁用预加载
        findViewById<ViewPager2>(R.id.vp2_select_room_device).currentItem = 0
    }

    override fun bindListener() {
        // 点击房间选项
        rVAdapter.setOnItemClickListener { _, position ->
            val prePos = rVAdapter.selectedPos
            rVAdapter.selectedPos = position
            rVAdapter.notifyItemChanged(prePos)
            rVAdapter.notifyItemChanged(rVAdapter.selectedPos)
            findViewById<ViewPager2>(R.id.vp2_select_room_device).setCurrentItem(position, true)
        }
        // 滑动房间页更新房间选项
        findViewById<ViewPager2>(R.id.vp2_select_room_device).registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {
            // This mirrors the click listener for swipes, so the title row follows the page and
            // scrolls to keep it in view.
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                val prePos = rVAdapter.selectedPos
                rVAdapter.selectedPos = position
                rVAdapter.notifyItemChanged(prePos)
                rVAdapter.notifyItemChanged(rVAdapter.selectedPos)
                findViewById<RecyclerView>(R.id.rv_select_room_title).smoothScrollToPosition(
                    1,
                    position
                )
            }
        })

        val tvComplete = findViewById<TextView>(R.id.tv_complete)
        tvComplete.setOnClickListener {
            // The body runs only when `isFastClick()` returns true.
            if(IdsUtils.isFastClick()){
                if(viewModel.selectDevices.isEmpty()){
                    ToastUtils.showToast("请选择执行设备")
                    return@setOnClickListener
                }
                // Serialising `selectDevices` and parsing it back produces a `List<Device>`. Only
                // its first element is used afterwards.
                val json = Gson().toJson(viewModel.selectDevices)
                val list = Gson().fromJson<List<Device>>(
                    json,
                    object : TypeToken<List<Device>>() {}.type
                )
                Log.d("bindListener: ",list.toString())
                // `od!!` throws if the first selection has no `od`. If `od` contains none of the
                // three codes, the click does nothing.
                if(list[0].od!!.contains("0FAD0207")){
                    // The current device and the chosen one are passed on as "startdevice" and
                    // "zhudevice". The result comes back in `onActivityResult`.
                    val intent = Intent(this, SelectIrDeviceActivity::class.java)
                    intent.putExtra("startdevice", device)
                    intent.putExtra("zhudevice", list[0])
                    startActivityForResult(
                        intent,
                        REQUEST_SELECT_AC_JOINT_CONTROL
                    )
                }else if(list[0].od!!.contains("0FAC0502")||list[0].od!!.contains("0FAC0503")){
                    Log.d("bindListener: ",device.toString())
                    // If `device` is null, no relation request is made.
                    device?.let { addRelation(it, list[0]) }
                }
            }

        }

    }

    /**
     * Opens the loading dialog and links `startDevice` to `endDevice`. Either this method or
     * `twoAddRelation` is responsible for closing that dialog.
     */
    private fun addRelation(startDevice:Device,endDevice:Device) {
        CommonLoadingDialog.show(this)
        safeLaunch {

            viewModel.addRelation(startDevice, endDevice).catch { e ->
                ToastUtils.showToast(e.message.toString())
                CommonLoadingDialog.dismiss()
            }.collect {
                if (it.success) {
                    // If either device's `od2` equals "0FAC0503", only this one direction is
                    // linked and the screen closes. Otherwise it waits 1000 ms and then requests
                    // the reverse link, with the loading dialog still open.
                    if (startDevice.od2 == "0FAC0503"||endDevice.od2 == "0FAC0503") {
                        ToastUtils.showToast(it.msg)
                        CommonLoadingDialog.dismiss()
                        setResult(Activity.RESULT_OK)
                        finish()
                    } else {
                        delay(1000)
                        twoAddRelation(endDevice,startDevice)
                    }
                } else {
                    // On failure the screen stays open, so the user can change the selection and
                    // try again.
                    ToastUtils.showToast(it.msg)
                    CommonLoadingDialog.dismiss()
                }
            }

        }
    }

    // 反向再添加一次关联
    fun twoAddRelation(startDevice:Device,endDevice:Device) {
        safeLaunch {
            viewModel.addRelation(startDevice, endDevice).catch { e ->
                ToastUtils.showToast(e.message.toString())
                CommonLoadingDialog.dismiss()
                setResult(Activity.RESULT_OK)
                finish()
            }.collect {
                // The loading dialog opened in addRelation is only closed here, on the reverse
                // path. If the flow errors, the catch shows a toast, closes the dialog and finishes.
                CommonLoadingDialog.dismiss()

                // Success and failure both set `RESULT_OK` and finish. The message is shown only
                // on success, so the caller cannot tell whether the reverse link failed.
                if (it.success) {
                    ToastUtils.showToast(it.msg)
                    setResult(Activity.RESULT_OK)
                    finish()
                } else {
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }
        }
    }

    /**
     * When `SelectIrDeviceActivity` returns `RESULT_OK`, that result is passed up and this screen
     * closes too. Any other result keeps it open.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 检查请求码和结果码，决定是否关闭当前Activity
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_SELECT_AC_JOINT_CONTROL) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }
}
