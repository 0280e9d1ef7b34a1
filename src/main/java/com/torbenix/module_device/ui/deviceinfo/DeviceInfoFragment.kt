/*
 * Base screen for a device's info page, shared by subclasses that add their own layout and logic.
 * It resolves its view model from the subclass's type argument and collects a device flow that
 * sets up the common rows. It then inflates the subclass layout into a container and wires the
 * name, room, image and joint-control rows. Edits from the room picker, image picker or name
 * dialog are written into mDevice and then sent by modifyDevice. Subclasses plug in through four
 * abstract hooks, each called at the end of initView, initData or bindListener. For type 71 the
 * joint-control count is fetched in initData and again on every onResume.
 */
package com.torbenix.module_device.ui.deviceinfo

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.ViewModelProvider
import com.alibaba.android.arouter.launcher.ARouter
import com.torbenix.module_device.R
import com.torbenix.module_device.ui.adddevice.selectdevice.SelectDeviceActivity
import com.torbenix.module_device.ui.devicejointcontrol.centeracjointcontrol.CenterAcJointControlActivity
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_home.db.entity.Room
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import pers.dpal.common.base.BaseViewModelFragment
import pers.dpal.common.base.viewModelClass
import pers.dpal.common.dialog.SimpleEditDialog
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.IdsUtils
import pers.dpal.common.util.SPUtil
import pers.dpal.common.util.ToastUtils
import pers.dpal.common.widget.itemview.SimpleItemView

/**
 * mDevice is mutable and is changed in place by onActivityResult before modifyDevice sends it, so
 * the fragment and its subclasses always see the edited values.
 */
abstract class DeviceInfoFragment<T : DeviceInfoViewModel>(var mDevice: Device) :
    BaseViewModelFragment<T>() {
    override fun getLayoutId() = R.layout.fragment_device_info


    /**
     * Request codes that onActivityResult uses to tell the room picker's result from the image
     * picker's.
     */
    private val REQUEST_SELECT_ROOM = 1000
    val REQUEST_SELECT_IMG = 3000
    val DEVICETYPE = 0

    val REQUEST_CENTER_JOINT_CONTROL = 1001

    /**
     * The view model class is the type argument given to DeviceInfoFragment by the info page.
     */
    @Suppress("UNCHECKED_CAST")
    override fun initViewModel() {
        viewModel = ViewModelProvider(this).get(viewModelClass(javaClass, DeviceInfoFragment::class.java) as Class<T>)
    }
    override fun initView() {
        // 进行一些通用的初始化操作...

        safeLaunch(this) {
            // Runs in a coroutine, so the child layout below may be inflated before the collector
            // sets row visibility and content from the emitted Device.
            initViewBlock(this@DeviceInfoFragment)
                .collect(DeviceInfoFragmentInitViewCollector(this@DeviceInfoFragment))
        }

        // inflate 其余部分的布局
        if (getChildLayoutId() > 0) {
            val layoutInflater = LayoutInflater.from(context)
            layoutInflater.inflate(
                getChildLayoutId(),
                requireView().findViewById<FrameLayout>(R.id.fl_device_child_info_container),
                true
            )
        }

        // Called after inflation so the subclass can look up views from its own layout.
        initChildView()
    }

    override fun initData() {


        initChildData()
        getfeathCenterAcJointControl()
    }

    override fun bindListener() {

        requireView().findViewById<SimpleItemView>(R.id.item_device_name).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(p0: View?) {

                    // The handler does nothing unless isFastClick returns true. The same gate and
                    // shared-home check guard every editing row below.
                    if (IdsUtils.isFastClick()) {
                        // The flag defaults to false, so editing is allowed unless the preference
                        // was explicitly set; when set, only a toast is shown.
                        val shared = SPUtil.getBoolean("id_shared_home", false)
                        if (shared) {
                            ToastUtils.showToast("分享家庭没有该权限")
                        } else {
                            showModifyDeviceNameDialog()
                        }
                    }
                }
            }
        )

        requireView().findViewById<SimpleItemView>(R.id.item_device_room).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(p0: View?) {

                    if (IdsUtils.isFastClick()) {

                        val shared = SPUtil.getBoolean("id_shared_home", false)
                        if (shared) {
                            ToastUtils.showToast("分享家庭没有该权限")
                        } else {
                            // The current roomId is passed under the same key, "/room/select",
                            // that onActivityResult later reads the chosen Room from.
                            ARouter.getInstance()
                                .build("/room/select")
                                .withString("/room/select", mDevice.roomId)
                                .navigation(activity, REQUEST_SELECT_ROOM)
                        }
                    }
                }
            }
        )

        requireView().findViewById<SimpleItemView>(R.id.item_device_image).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(p0: View?) {

                    if (IdsUtils.isFastClick()) {

                        val shared = SPUtil.getBoolean("id_shared_home", false)
                        if (shared) {
                            ToastUtils.showToast("分享家庭没有该权限")
                        } else {

                            // The result comes back under REQUEST_SELECT_IMG, and onActivityResult
                            // reads the new image from its "img" extra.
                            val intent = Intent(context, SelectDeviceActivity::class.java)
                            intent.putExtra("select_img", true)
                            startActivityForResult(intent, REQUEST_SELECT_IMG)
                        }
                    }
                }
            }
        )

        //中央空调联控
        requireView().findViewById<SimpleItemView>(R.id.item_centerac_joint_control).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(p0: View?) {

                    if (IdsUtils.isFastClick()) {

                        val shared = SPUtil.getBoolean("id_shared_home", false)
                        if (shared) {
                            ToastUtils.showToast("分享家庭没有该权限")
                        } else {
                            val intent = Intent(context, CenterAcJointControlActivity::class.java)
                            // The whole device is passed as the "device" extra, which requires
                            // Device to be a type Intent extras accept.
                            intent.putExtra("device",mDevice)
                            startActivityForResult(intent, REQUEST_CENTER_JOINT_CONTROL)
                        }
                    }
                }
            }
        )

        bindChildListener()
    }

    /**
     * Sends the current mDevice using a view-model call chosen by type: 1 uses modifyDevice, 2
     * uses modifyWiFiDevice, and 9 only shows a toast. Any other type except 3 uses
     * modifyIRDevice, so type 71, for example, takes the IR path. Each path has its own catch
     * handler and collector.
     */
    fun modifyDevice() {
        safeLaunch(this) {
            when (mDevice.type) {
                1 -> {
                    viewModel.modifyDevice(mDevice)
                        .catch(modifyDeviceCatch())
                        .collect(modifyDeviceCollector(this@DeviceInfoFragment))
                }
                2 -> {
                    viewModel.modifyWiFiDevice(mDevice)
                        .catch(wifiModifyCatch())
                        .collect(wifiModifyCollector(this@DeviceInfoFragment))

                }
                3 -> {

                }
                9 -> {
                    ToastUtils.showToast("暂无此设备")
                }
                else -> {
                    viewModel.modifyIRDevice(mDevice)
                        .catch(irModifyCatch())
                        .collect(irModifyCollector(this@DeviceInfoFragment))
                }

            }
        }
    }


    abstract fun initChildView()

    abstract fun initChildData()

    abstract fun bindChildListener()

    abstract fun getChildLayoutId(): Int


    /**
     * Runs only for type 71, and failures are swallowed by the empty catch. On success the row
     * shows how many entries acEndDeviceMessage holds; a list of 3 entries gives a count of 3.
     */
    private fun getfeathCenterAcJointControl(){

        if (mDevice.type == 71){
            safeLaunch(this){
                viewModel.getfeathCenterAcJointControl(mDevice.id)
                    .catch {  }
                    .collect{
                        if (it.success){
                            requireView().findViewById<SimpleItemView>(R.id.item_centerac_joint_control).setContent("已联控${it.dataObject?.acEndDeviceMessage?.size}个设备")
                        }
                    }
            }

        }
    }

    /**
     * Refetching here updates the joint-control count whenever the fragment comes back to the
     * foreground.
     */
    override fun onResume() {
        super.onResume()

        getfeathCenterAcJointControl()
    }

    /**
     * The dialog is pre-filled with the current name, or empty when the name is null. The positive
     * listener gets both the dialog and this fragment.
     */
    private fun showModifyDeviceNameDialog() {
        SimpleEditDialog(
            getString(R.string.device_info_modify_name),
            mDevice.name ?: ""
        ).apply {
            setPositiveListener(modifyNameListener(this, this@DeviceInfoFragment))
        }.show(childFragmentManager, "name")
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only RESULT_OK is handled, so a cancelled picker leaves mDevice unchanged and nothing is
        // sent.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_SELECT_ROOM) {
                val room: Room? = data!!.getParcelableExtra("/room/select")


                // A null room clears both roomId and roomName to empty strings before the device
                // is saved.
                if (room == null) {
                    mDevice.roomId = ""
                    mDevice.roomName = ""
                } else {
                    mDevice.roomId = room.id
                    mDevice.roomName = room.name
                }
                modifyDevice()
            }else if (requestCode == REQUEST_SELECT_IMG){

                // If there is no "img" extra, the previous imgUrl is kept. The row icon is updated
                // at once, before modifyDevice runs.
                mDevice.imgUrl = data?.getStringExtra("img")?:mDevice.imgUrl

                requireView().findViewById<SimpleItemView>(R.id.item_device_image).setRightIcon(mDevice.imgUrl?:"")

                modifyDevice()

            }
        }
    }


}
