/*
 * Screen for adding a device by serial number and name, optionally placing it in a room, then
 * saving it through the view model. initView reads the SeriesDevice from the "wifi_add" extra and
 * prefills the image and name, and initData loads local rooms into the adapter. The start button
 * checks both fields, builds a Device of type 2 and passes it to saveWifiDevice, which finishes
 * with RESULT_OK once the save succeeds. The scan icon goes through the camera permission check
 * before opening the scanner, and the scanned code fills the serial field in onActivityResult.
 */
package com.torbenix.module_device.ui.adddevice.addwifi.addbed

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torbenix.module_device.R
import com.torbenix.module_device.entity.SeriesDevice
import com.torbenix.module_device.ui.adddevice.savedevice.SaveDeviceRoomRVAdapter
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_home.db.entity.Room
import com.kyleduo.switchbutton.SwitchButton
import com.yzq.zxinglibrary.android.CaptureActivity
import com.yzq.zxinglibrary.bean.ZxingConfig
import pers.dpal.common.base.BaseViewModelActivity
import pers.dpal.common.base.rv.itemdecoration.LinearItemDecoration
import pers.dpal.common.base.web.WebActivity
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.IdsUtils
import pers.dpal.common.util.ToastUtils
import pers.dpal.common.widget.itemview.SimpleItemView
import pers.dpal.common.widget.titlebar.TitleBar

class WifiAddBedActivity : BaseViewModelActivity<WifiAddBedViewModel>() {

    var seriesDevice: SeriesDevice? = null
    private val roomRVAdapter = SaveDeviceRoomRVAdapter()//房间列表适配器
    var device: Device? = null //添加设备中包含的信息

    /**
     * Request code matched in onActivityResult for the scanner result. It is separate from the
     * permission request code 3 used by the dispatcher.
     */
    val REQUEST_ADD_ETHER = 1000

     var name = ""
     var content = ""
    override fun getLayoutId(): Int {
        return R.layout.activity_wifi_add_bed
    }

    override fun initView() {
        seriesDevice = intent.getParcelableExtra("wifi_add")

        findViewById<SimpleItemView>(R.id.item_device_image).setRightIcon(seriesDevice?.imgUrl?:"")

        // The title bar shows its right-side text only when the series has an install prompt URL;
        // otherwise the text is empty.
        findViewById<TitleBar>(R.id.tb_title).setRightText(if (seriesDevice?.installPromptUrl.isNullOrEmpty()){""}else{"安装教程"})

        findViewById<SwitchButton>(R.id.sb_set_room).setCheckedNoEvent(false)

        findViewById<EditText>(R.id.et_device_name).setText(seriesDevice?.name?:"")

        name = seriesDevice?.name?:""

        findViewById<RecyclerView>(R.id.rv_room).layoutManager =
            LinearLayoutManager(this)

        findViewById<RecyclerView>(R.id.rv_room).addItemDecoration(
            LinearItemDecoration(
                this,
                1f,
                ContextCompat.getColor(this, R.color.grey9)
            )
        )
        findViewById<RecyclerView>(R.id.rv_room).adapter = roomRVAdapter

    }

    override fun initData() {
        //获取房间数据
        safeLaunch(this) {
            (viewModel.fetchLocalRooms())?.let {
                // Rooms are added only when fetchLocalRooms returns non-null; a null result leaves
                // the list empty, so saving skips the room branch.
                roomRVAdapter.addAll(it)
                roomRVAdapter.notifyDataSetChanged()
            }
        }
    }

    override fun bindListener() {
        findViewById<TitleBar>(R.id.tb_title).setOnRightTextClickListener {
            // The tutorial opens only when IdsUtils.isFastClick() returns true.
            if (IdsUtils.isFastClick()){
                //跳转web安装说明
                val intent  = Intent(this,WebActivity::class.java)
                intent.putExtra(WebActivity.WEB_TITLE ,"安装教程")
                intent.putExtra(WebActivity.WEB_URL ,seriesDevice?.installPromptUrl?:"")
                startActivity(intent)
            }
        }

        // Tapping a row marks it as selected, and a full refresh redraws the old and new
        // selection.
        roomRVAdapter.setOnItemClickListener { view, position ->
            roomRVAdapter.setSelected(position)
            roomRVAdapter.notifyDataSetChanged()
        }

        //房间开关设置房间
        findViewById<SwitchButton>(R.id.sb_set_room).setOnCheckedChangeListener { buttonView, isChecked ->
            findViewById<RecyclerView>(R.id.rv_room).visibility = if (isChecked) View.VISIBLE else View.GONE
        }

        //扫描填入添加网关
        findViewById<ImageView>(R.id.iv_sys).setOnClickListener {
            addEtherGatewayWithPermissionCheck()
        }

        //开始安装  添加设备并绑定
        findViewById<Button>(R.id.tv_start).setOnClickListener {
            if (IdsUtils.isFastClick()){
                // The check runs on a copy trimmed of characters up to ' ', so a serial made only
                // of spaces is rejected. content then stores the untrimmed text.
                if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_device_mac).text.toString().trim { it <= ' ' })){
                    ToastUtils.showToast("设备序列号不能为空")
                    return@setOnClickListener
                }
                content = findViewById<EditText>(R.id.et_device_mac).text.toString()

                if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_device_name).text.toString().trim { it <= ' ' })){
                    ToastUtils.showToast(R.string.save_device_need_name)
                    return@setOnClickListener
                }
                name = findViewById<EditText>(R.id.et_device_name).text.toString()
                // The product key is the image file name without its extension. For example,
                // "img/bed01.png" splits on "/" to give "bed01.png", which splits on "." to give
                // "bed01".
                val tmpArray = seriesDevice?.imgUrl!!.split("/")
                val deviceSeriesPicture = tmpArray[tmpArray.size-1].split(".")

                // A room is assigned only when rooms exist and the switch is on; otherwise the
                // device is saved with an empty roomId.
                if (roomRVAdapter.itemCount >0 && findViewById<SwitchButton>(R.id.sb_set_room).isChecked) {
                    // Uses the adapter's current selection index; the device takes that room's id
                    // and name.
                    val room = roomRVAdapter.getItem(roomRVAdapter.getSelected()) as Room
                    // Rooms already holding 50 or more devices are refused, and the save stops
                    // here.
                    if (room.deviceCount >= 50){
                        ToastUtils.showToast("该房间已经有50个设备，请添加至其他房间")
                        return@setOnClickListener
                    }
                    device = Device("",name,deviceType  = seriesDevice?.code,roomId = room.id,imgUrl = seriesDevice?.imgUrl!!,
                         type = 2,
                        roomName = room.name,
                        productKey = deviceSeriesPicture[0], deviceSerial = content)
                } else {
                    device = Device("",name, deviceType  = seriesDevice?.code,roomId = "",imgUrl = seriesDevice?.imgUrl!!, type = 2,deviceSerial = content,
                        productKey = deviceSeriesPicture[0])
                }

                saveWifiDevice(device!!)
            }

        }
    }
    //添加网关
    fun addEtherGateway() {

        // Opens the scanner with barcode decoding on and a non-fullscreen frame. Its result comes
        // back under REQUEST_ADD_ETHER.
        startActivityForResult(Intent(this, CaptureActivity::class.java).apply {
            putExtra("zxingConfig", ZxingConfig().apply {
                isPlayBeep = true
                isShake = true
                isDecodeBarCode = true
                reactColor = R.color.app_color
                frameLineColor = R.color.app_color
                isFullScreenScan = false
            })
        }, REQUEST_ADD_ETHER)

    }

    /**
     * Called by the permission dispatcher when the camera permission is denied.
     */
    fun deniedGo() {
        ToastUtils.showToast("扫码添加以太网网关需要相机权限")
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //添加以太网
        if(resultCode == Activity.RESULT_OK && requestCode == REQUEST_ADD_ETHER){
            data?.let {
                // The scanner returns its text under "codedContent". It is written into the serial
                // field, and the start button reads it from there again.
                content= it.getStringExtra("codedContent")!!
                findViewById<EditText>(R.id.et_device_mac).setText(content)
            }
        }
    }

    /**
     * 保存设备
     */
    private fun saveWifiDevice(device: Device) {
        safeLaunch(this) {
            // Every value the flow emits shows its message. Only a successful one sets RESULT_OK
            // and closes the screen.
            viewModel.saveWifiDevice(device).collect {
                ToastUtils.showToast(it.msg)
                if (it.success) { setResult(RESULT_OK); finish() }
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passes the result to the two-argument extension in the dispatcher file, which acts on
        // the camera request code.
        onRequestPermissionsResult(requestCode, grantResults)
    }
}
