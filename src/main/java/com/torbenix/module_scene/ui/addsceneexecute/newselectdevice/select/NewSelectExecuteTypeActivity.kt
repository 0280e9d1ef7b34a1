/*
 * Lets the user pick the devices of one kind that a scene will act on, then opens an editor for
 * them. The kind comes from the SELECTED_TYPE extra and sets the title. Gateways and groups get a
 * single page; every other kind gets one page per room tab, backed by one shared list of wrapped
 * devices. On save, the first selected device decides which editor opens with the selection as
 * JSON. onActivityResult turns that editor's reply into this activity's own result and finishes.
 */
package com.torbenix.module_scene.ui.addsceneexecute.newselectdevice.select

import com.torbenix.module_device.ui.deviceinfo.polarcolorpanelinfo.switchdeviceinfor.select.SwitchDeviceNewTypeAdapter
import android.app.Activity
import android.content.Intent
import android.os.Parcelable
import android.util.Log
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.torbenix.module_scene.R
import com.torbenix.module_scene.ui.addsceneexecute.newlampcontrol.NewLampControlActivity
import com.torbenix.module_scene.ui.addsceneexecute.newselectdevice.SELECTED_TYPE
import com.torbenix.module_scene.ui.addsceneexecute.newselectdevice.select.fragment.NewSelectTypeFragment
import com.torbenix.module_scene.ui.addsceneexecute.selectdevice.REQUEST_EXECUTE_SWITCH
import com.torbenix.module_scene.ui.addsceneexecute.selectdevice.executedevice.SelectExecuteDeviceFragment
import com.torbenix.module_scene.ui.addsceneexecute.selectdevice.executedevice.REQUEST_SELECT_FUNCTION
import com.torbenix.module_scene.ui.addsceneexecute.selectfunction.SelectFunctionActivity
import com.torbenix.module_scene.ui.addsceneexecute.selectfunction.centerchildac.CenterChildAcSceneActivity
import com.torbenix.module_scene.ui.addsceneexecute.selectfunction.curtaindetails.CurtainDetailsActivity
import com.torbenix.module_scene.ui.addsceneexecute.selectfunction.newcenterchildac.NewCenterChildAcSceneActivity
import com.torbenix.module_scene.ui.addsceneexecute.twocolortemperature.TwoColorTemperatureActivity
import com.torbenix.module_scene.ui.scene.executedevice.Proper
import com.torbenix.module_scene.ui.scene.executedevice.ProperGroup
import com.torbenix.service_device.config.DeviceType
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.db.entity.SelectDeviceRoomEntity
import com.torbenix.service_home.db.entity.Room
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.android.synthetic.main.activity_new_select_execute_type.*
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import org.greenrobot.eventbus.EventBus
import pers.dpal.common.app.AppHelper
import pers.dpal.common.base.BaseViewModelActivity
import pers.dpal.common.base.rv.itemdecoration.LinearItemDecoration
import pers.dpal.common.base.vp.SimpleVPAdapter
import pers.dpal.common.entity.CheckWrapped
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.extension.smoothScrollToPosition
import pers.dpal.common.util.ToastUtils

/** Request code of the lamp editors (two-colour temperature, RGB lamp); their result carries "executes". */
val REQUEST_TWOCOLOR_TEMPER = 2001

/**
 * Tabs in rv_select_room_title and pages in vp2_select_room_device are built in the same order, so
 * tab i always belongs to page i.
 */
class NewSelectExecuteTypeActivity : BaseViewModelActivity<NewSelectExecuteTypeViewModel>() {

    /**
     * Its selectedPos is the highlighted tab; both the tab click handler and the page callback
     * keep it equal to the current page.
     */
    val newSelectExecuteTypeAdapter: SwitchDeviceNewTypeAdapter =
        SwitchDeviceNewTypeAdapter()
    lateinit var simpleVPAdapter: SimpleVPAdapter
    /**
     * Type 2 fills irDeviceList; every other non-gateway, non-group type fills zigbeeDeviceList.
     */
    var zigbeeDeviceList: ArrayList<CheckWrapped<Device>> = arrayListOf()
    var irDeviceList: ArrayList<CheckWrapped<Device>> = arrayListOf()
    /**
     * Read from SELECTED_TYPE with default 0, and compared both with the literals 0 to 4 and with
     * DeviceType gateway and group values.
     */
    var type: Int? = 0
    /**
     * SimpleVPAdapter keeps this list itself, so adding or clearing fragments changes the pages
     * only after notifyDataSetChanged.
     */
    val fragments = ArrayList<Fragment>()
    /**
     * The two fixed tabs reuse these entities; each room emission overwrites their roomId and
     * devices.
     */
    var deviceRoomEntity1 = SelectDeviceRoomEntity()
    var deviceRoomEntity2 = SelectDeviceRoomEntity()

    override fun getLayoutId(): Int {
        return R.layout.activity_new_select_execute_type
    }

    override fun initView() {
        type = intent.getIntExtra(SELECTED_TYPE, 0)
        // Devices chosen earlier arrive as a JSON array of Device and go to the view model before
        // the tabs are set up.
        val selectExecute = intent.getStringExtra("selected_execute")
        selectExecute?.let {
            viewModel.setExecuteDevices(
                Gson().fromJson(
                    it,
                    object : TypeToken<ArrayList<Device>>() {}.type
                )
            )
        }
        rv_select_room_title.layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rv_select_room_title.adapter = newSelectExecuteTypeAdapter
        rv_select_room_title.addItemDecoration(
            LinearItemDecoration(
                this,
                0F,
                ResourcesCompat.getColor(
                    resources,
                    android.R.color.transparent,
                    null
                ),
                16F
            )
        )
        // Any type outside 0 to 4 keeps the title from the layout.
        when (type) {
            0 -> {
                tb_titlebar.setTitle("ZigBee设备")
            }
            1 -> {
                tb_titlebar.setTitle("WiFi设备")
            }
            2 -> {
                tb_titlebar.setTitle("红外设备")
            }
            3 -> {
                tb_titlebar.setTitle("网关")
            }
            4 -> {
                tb_titlebar.setTitle("群组")
            }
        }
    }

    override fun initData() {
        // The adapter starts over an empty list; pages appear once fragments are added and
        // notifyDataSetChanged runs.
        simpleVPAdapter = SimpleVPAdapter(this, fragments)
        vp2_select_room_device.adapter = simpleVPAdapter
        // The pager's first child is its inner RecyclerView; turning off prefetch and the view
        // cache means off-screen pages are not built ahead or kept.
        val recyclerView = vp2_select_room_device.getChildAt(0) as (RecyclerView)
        (recyclerView.layoutManager!!).isItemPrefetchEnabled = false
        val child = vp2_select_room_device.getChildAt(0) as RecyclerView
        child.setItemViewCacheSize(0)
        vp2_select_room_device.currentItem = 0
        // Gateways and groups are one page of their own, with their function screens, as in the old picker.
        if (type == DeviceType.GATEWAY.type || type == DeviceType.GROUP.type) {
            fragments.add(SelectExecuteDeviceFragment.newInstance(if (type == DeviceType.GATEWAY.type) DeviceType.GATEWAY else DeviceType.GROUP))
            simpleVPAdapter.notifyDataSetChanged()
            return
        }
        // One page per tab: "全部" (roomId "all"), "无区域" (empty roomId), then each room, all
        // sharing the same checked list of this type's devices.
        safeLaunch {
            // Every room page gets this same list, so each wrapped device is the same object
            // whichever tab shows it.
            val devices = if (type == 2) irDeviceList else zigbeeDeviceList
            // Clearing first keeps a rerun from doubling the entries.
            devices.clear()
            viewModel.fetchLocalDevices(type).forEach { devices.add(CheckWrapped(it)) }
            // Each room emission rebuilds all tabs and pages from scratch; errors are swallowed,
            // leaving the pages as they were.
            viewModel.fetchLocalRooms().catch { }.collect {
                fragments.clear()
                newSelectExecuteTypeAdapter.clear()
                newSelectExecuteTypeAdapter.add(Room("", "", "全部", "", 0L, 0L, 0, 0))
                deviceRoomEntity1.roomId = "all"
                deviceRoomEntity1.devices = devices
                fragments.add(NewSelectTypeFragment.newInstance(deviceRoomEntity1))
                newSelectExecuteTypeAdapter.add(Room("", "", "无区域", "", 0L, 0L, 0, 0))
                deviceRoomEntity2.roomId = ""
                deviceRoomEntity2.devices = devices
                fragments.add(NewSelectTypeFragment.newInstance(deviceRoomEntity2))
                // With rooms A and B the tabs are 全部, 无区域, A, B and the pages 0 to 3, each page
                // holding that room's id.
                it.forEach { room ->
                    newSelectExecuteTypeAdapter.add(room)
                    fragments.add(NewSelectTypeFragment.newInstance(SelectDeviceRoomEntity(room.id, devices)))
                }
                simpleVPAdapter.notifyDataSetChanged()
                newSelectExecuteTypeAdapter.notifyDataSetChanged()
            }
        }
    }

    override fun bindListener() {
        // Refreshing the old and new rows moves the highlight; the pager move then fires
        // onPageSelected, which sets the same position again.
        newSelectExecuteTypeAdapter.setOnItemClickListener { _, i ->
            val lastPos = newSelectExecuteTypeAdapter.selectedPos
            newSelectExecuteTypeAdapter.selectedPos = i
            newSelectExecuteTypeAdapter.notifyItemChanged(lastPos)
            newSelectExecuteTypeAdapter.notifyItemChanged(newSelectExecuteTypeAdapter.selectedPos)
            vp2_select_room_device.setCurrentItem(i, true)
        }
        vp2_select_room_device.registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {
            // Covers swipes, so the highlighted tab follows the page even when no tab was clicked.
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                val lastPos = newSelectExecuteTypeAdapter.selectedPos
                newSelectExecuteTypeAdapter.selectedPos = position
                newSelectExecuteTypeAdapter.notifyItemChanged(lastPos)
                newSelectExecuteTypeAdapter.notifyItemChanged(newSelectExecuteTypeAdapter.selectedPos)
                rv_select_room_title.smoothScrollToPosition(1, position)
            }
        })

        //选择设备
        viewModel.selectCount.observe(this, Observer {
            tv_complete.text = "保存(已选择${it}个设备)"
        })

        tv_complete.setOnClickListener {
            // With nothing selected the user stays here and only a toast is shown.
            if (viewModel.selectDevices.isEmpty()) {
                ToastUtils.showToast("请选择执行设备")
                return@setOnClickListener
            }
            // The selection is serialised once; this same JSON goes to whichever editor opens,
            // under "target".
            var json = Gson().toJson(viewModel.selectDevices)
            // Parsed back as Device objects so the fields of the first entry can choose the route;
            // the other devices never affect the choice.
            val gson = Gson().fromJson<List<Any>>(
                json,
                object : TypeToken<ArrayList<Device>>() {}.type
            )
            Log.d("bindListener: ", gson.toString())
            // The branches are tested in order and the first match wins, so a device matching two
            // conditions takes the earlier one.
            if ((gson[0] as Device).od == "0FAA0D02" || (gson[0] as Device).od == "0FAA0D03") {
                // Posted sticky before the editor starts, so a subscriber that registers later in
                // that screen still gets it.
                EventBus.getDefault()
                    .postSticky(
                        ProperGroup(
                            null,
                            1, true,
                            0,
                            null,
                            null
                        )
                    )
                val intent = Intent(TwoColorTemperatureActivity@ this, TwoColorTemperatureActivity::class.java)
                intent.putExtra("target", json)
                startActivityForResult(intent, REQUEST_TWOCOLOR_TEMPER)
            }
            else if((gson[0] as Device).odIndex.equals("0FAA")&&(gson[0] as Device).deviceType.equals("0E")&&(gson[0] as Device).productType.equals("02")){
                EventBus.getDefault().postSticky(Proper(1,true,0,null,null))
                val intent = Intent(AppHelper.context, CurtainDetailsActivity::class.java)
                intent.putExtra("target", json)
                intent.putExtra("identification", 1)
                startActivityForResult(intent, 10)
            }
            else if ((gson[0] as Device).od == "0FAA0B02" || (gson[0] as Device).od == "0FAA0B03") {
                EventBus.getDefault()
                    .postSticky(
                        ProperGroup(
                            null,
                            1, true,
                            0,
                            null,
                            null
                        )
                    )
                val intent = Intent(AppHelper.context, NewLampControlActivity::class.java)
                intent.putExtra("target", json)
                startActivityForResult(intent, REQUEST_TWOCOLOR_TEMPER)
            } else if ((gson[0] as Device).od == "0FAD0207" || (gson[0] as Device).od == "0FE60207" || (gson[0] as Device).od == "0FE60203" || (gson[0] as Device).odIndex == "0FAC" || (gson[0] as Device).type == 4 || (gson[0] as Device).type == 7) {
                if ((gson[0] as Device).od == "0FE60207") {
                    val intent = Intent(
                        this@NewSelectExecuteTypeActivity,
                        CenterChildAcSceneActivity::class.java
                    )
                    intent.putExtra("target", json)
                    startActivityForResult(intent, REQUEST_SELECT_FUNCTION)
                } else if ((gson[0] as Device).od == "0FAD0207") {
                    val intent = Intent(
                        this@NewSelectExecuteTypeActivity,
                        NewCenterChildAcSceneActivity::class.java
                    )
                    intent.putExtra("target", json)
                    startActivityForResult(intent, REQUEST_SELECT_FUNCTION)
                } else {
                    val intent = Intent(
                        this@NewSelectExecuteTypeActivity,
                        SelectFunctionActivity::class.java
                    )
                    intent.putExtra("function", 5)
                    intent.putExtra("target", json)
                    startActivityForResult(intent, REQUEST_SELECT_FUNCTION)
                }
            } else {
                // The fallback uses the same screen and extras as the inner else branch, but under
                // REQUEST_EXECUTE_SWITCH.
                val intent = Intent(
                    this@NewSelectExecuteTypeActivity,
                    SelectFunctionActivity::class.java
                )
                intent.putExtra("function", 5)
                intent.putExtra("target", json)
                startActivityForResult(intent, REQUEST_EXECUTE_SWITCH)
            }
        }
    }

    /**
     * Each editor's reply becomes this activity's result and it finishes; a reply that does not
     * fit its branch leaves the user on this screen.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Switch and function replies are passed on unchanged, but only when they are RESULT_OK.
        if (requestCode == REQUEST_EXECUTE_SWITCH) {
            if (resultCode == Activity.RESULT_OK) {
                setResult(resultCode, data)
                finish()
            }
        } else if (requestCode == 10) {
            if (data != null) {
                    val executes: ArrayList<Parcelable>? = data.getParcelableArrayListExtra("executes")
                var intent = Intent()
                intent.putExtra(
                    "add_execute",
                    Gson().toJson(executes)
                )
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        } else if (requestCode == REQUEST_TWOCOLOR_TEMPER) {
            // Two parcelable executes become a two-item JSON array under "add_execute"; a reply
            // without "executes" is ignored.
            val executes: ArrayList<Parcelable>? = data?.getParcelableArrayListExtra("executes")
            if (executes != null) {
                var intent = Intent()
                intent.putExtra(
                    "add_execute",
                    Gson().toJson(executes)
                )
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        } else if (requestCode == REQUEST_SELECT_FUNCTION) {
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK, data)
                finish()
            }
        } else {
            // Any other request code is handled only when the result code is 111, turning
            // "executes" into "add_execute" JSON just like the lamp branch.
            if (resultCode == 111) {
                var intent = Intent()

                val executes: ArrayList<Parcelable>? = data!!.getParcelableArrayListExtra("executes")
                intent.putExtra(
                    "add_execute", Gson().toJson(executes)
                )
                setResult(Activity.RESULT_OK, intent)
                finish()

            }
        }
    }
}
