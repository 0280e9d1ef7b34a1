/*
 * Lets the user pick a device model to add. Product types are grouped in the left list, and every
 * series of every type is flattened into the right list, with the two lists kept in step in both
 * directions. initData fetches the catalogue through the view model and caches a successful,
 * non-empty result under "selectDevice". initList always rebuilds both lists from that cache, so a
 * failed fetch shows whatever was stored before. seriesStartPositions links the lists, and
 * typeScroll stops a click-driven scroll from being echoed back. Tapping a series either returns
 * its image or routes by its code to a gateway, Wi-Fi, infrared, Zigbee or QR-scan flow.
 */
package com.torbenix.module_device.ui.adddevice.selectdevice

import android.content.Intent
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.torbenix.module_device.R
import com.torbenix.module_device.entity.NewDeviceTypeEntity
import com.torbenix.module_device.entity.ProductType2
import com.torbenix.module_device.entity.SeriesType
import com.torbenix.module_device.ui.adddevice.addgateway.addbojinmethod.AddBojinMethodActivity
import com.torbenix.module_device.ui.adddevice.addgateway.addinstruction.GatewayAddInstructionActivity
import com.torbenix.module_device.ui.adddevice.addgateway.savegateway.SaveGatewayActivity
import com.torbenix.module_device.ui.adddevice.addir.selectirhost.SelectIrHostActivity
import com.torbenix.module_device.ui.adddevice.addwifi.addbed.WifiAddBedActivity
import com.torbenix.module_device.ui.adddevice.addwifi.addinstruction.WifiAddInstructionActivity
import com.torbenix.module_device.ui.adddevice.addzigbee.AddZigbeeActivity
import com.torbenix.service_device.db.entity.Gateway
import com.yzq.zxinglibrary.android.CaptureActivity
import com.yzq.zxinglibrary.bean.ZxingConfig
import kotlinx.android.synthetic.main.activity_select_device.*
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.OnNeverAskAgain
import permissions.dispatcher.RuntimePermissions
import pers.dpal.common.base.BaseViewModelActivity
import pers.dpal.common.base.rv.itemdecoration.LinearItemDecoration
import pers.dpal.common.dialog.CommonLoadingDialog
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.extension.smoothScrollToPosition
import pers.dpal.common.util.NewLinearLayoutManager
import pers.dpal.common.util.SPUtil
import pers.dpal.common.util.ToastUtils

@RuntimePermissions
class SelectDeviceActivity : BaseViewModelActivity<SelectDeviceViewModel>() {

    /**
     * Request code for the QR scanner; onActivityResult only acts on results that carry this code.
     */
    val REQUEST_ADD_ETHER: Int = 1000
    /**
     * Left list of NewDeviceTypeEntity groups; it exposes per-group ProductTypeRVAdapter instances
     * adapter0 to adapter3, which the scroll sync highlights in.
     */
    val deviceTypeRVAdapter = DeviceTypeRVAdapter()
    /**
     * Right list: every SeriesType of every product type, concatenated in catalogue order.
     */
    private val deviceSeriesRVAdapter = DeviceSeriesRVAdapter()
    // 每个产品类型在系列列表中的起始位置
    lateinit var seriesStartPositions: Array<Int?>
    /**
     * True from a type click until the series list comes to rest; while it is set, onScrolled
     * leaves the type selection alone so the click's own smooth scroll does not move it.
     */
    var typeScroll: Boolean = false

    override fun getLayoutId(): Int = R.layout.activity_select_device

    /**
     * Catalogue currently shown; its group and product type order defines the flat product type
     * index used with seriesStartPositions.
     */
    var newDeviceTypeEntitys: ArrayList<NewDeviceTypeEntity> = ArrayList()

    /**
     * The ProductTypeRVAdapter holding the current highlight, so the next selection can clear it
     * with setSelectPos(-1) first; null until the first selection.
     */
    var oldadapter: ProductTypeRVAdapter? = null

    /**
     * When true the screen acts as an image picker: a series tap returns its imgUrl instead of
     * starting an add flow.
     */
    var isSelectImg: Boolean = false

    override fun preInitView() {
        // Read before initView so the mode is known before any listener is bound; defaults to the
        // add-device mode.
        isSelectImg = intent.getBooleanExtra("select_img", false)
    }

    override fun initView() {

        rv_device_type.layoutManager = NewLinearLayoutManager(this)
        rv_device_type.addItemDecoration(
            LinearItemDecoration(
                this,
                10f,
                ContextCompat.getColor(this, android.R.color.transparent)
            )
        )
        rv_device_type.adapter = deviceTypeRVAdapter

        rv_device_series.layoutManager = NewLinearLayoutManager(this)
        rv_device_series.addItemDecoration(
            LinearItemDecoration(
                this,
                10f,
                ContextCompat.getColor(this, android.R.color.transparent),
                10f
            ).apply {
                setShowTop(true)
            }
        )
        rv_device_series.adapter = deviceSeriesRVAdapter

    }

    var job: Job? = null
    override fun initData() {

        // Dismissed on both the error path and the response path below.
        CommonLoadingDialog.show(this)

        // Cancels an earlier load so it does not keep collecting after a new one starts.
        job?.cancel()

        job = safeLaunch {
            viewModel.getDeviceProduct()
                .catch {
                    CommonLoadingDialog.dismiss()
                    initList()
                }.collect { response ->
                    CommonLoadingDialog.dismiss()
                    if (response.success) {
                        // Only a successful result with a non-empty, non-null list replaces the
                        // cache; an empty or failed answer keeps the previous catalogue.
                        if (response.dataObject?.isEmpty() == false) {
                            SPUtil.setDataList(this@SelectDeviceActivity, "selectDevice", response.dataObject)
                        }
                    }
                    // Runs for failed responses too, so the screen always shows the cached data.
                    initList()
                }
        }

    }

    /**
     * Rebuilds both lists from the cached catalogue and recomputes seriesStartPositions so that
     * its indexes match the flat product type order.
     */
    private fun initList() {

        val lists = SPUtil.getDataList(this, "selectDevice", NewDeviceTypeEntity::class.java)

        // Total number of product types across all groups, e.g. groups with 2 and 3 product types
        // give 5 slots.
        val size = lists.map { investmentRecord ->
            investmentRecord.productType2s.size
        }.fold(0) { acc, i -> acc + i }

        seriesStartPositions = arrayOfNulls<Int>(size)

        newDeviceTypeEntitys =
            lists as ArrayList<NewDeviceTypeEntity>

        deviceTypeRVAdapter.clear()
        deviceTypeRVAdapter.addAll(lists)
        deviceTypeRVAdapter.notifyDataSetChanged()

        var xcb = 0
        val sdfdsafsad = ArrayList<SeriesType>()
        // Each product type's start slot is the number of series added before it; e.g. types with
        // 3, 0 and 2 series give starts 0, 3, 3 and a 5-item series list.
        newDeviceTypeEntitys.indices.forEach { sdsd ->
            newDeviceTypeEntitys[sdsd].productType2s.indices.forEach { it1 ->
                seriesStartPositions[xcb] = sdfdsafsad.size
                xcb++
                sdfdsafsad.addAll(newDeviceTypeEntitys[sdsd].productType2s[it1].seriesTypes)
            }
        }


        deviceSeriesRVAdapter.clear()
        deviceSeriesRVAdapter.addAll(sdfdsafsad)
        deviceSeriesRVAdapter.notifyDataSetChanged()
    }


    override fun bindListener() {

        // A type click scrolls the series list to that type's first series and moves the highlight
        // to the clicked row.
        deviceTypeRVAdapter.setOnItemClickListener(object :
            DeviceTypeRVAdapter.OnItemClickListener {
            override fun onItemClick(
                productType2: ProductType2,
                startposition: Int,
                endposition: Int,
                adapter: ProductTypeRVAdapter
            ) {
                typeScroll = true

                var index = 0

                // Counts product types across all groups until the clicked id is found, giving its
                // flat index; e.g. the first type of the second group, after a group of 2, gives
                // index 2.
                lability@ for (item in newDeviceTypeEntitys) {
                    for (item2 in item.productType2s) {
                        if (item2.id != productType2.id) {
                            index++
                            continue
                        } else {
                            break@lability
                        }
                    }
                }

                // Scrolls to the slot computed in initList for that flat index.
                rv_device_series.smoothScrollToPosition(
                    -1, seriesStartPositions[index]!!
                )

                // Clears the highlight in whichever group adapter held it, which may differ from
                // the clicked one.
                if (oldadapter != null) {
                    oldadapter!!.setSelectPos(-1)
                    oldadapter!!.notifyDataSetChanged()
                }
                // endposition is used as the row to highlight inside the clicked group's adapter.
                adapter.setSelectPos(endposition)
                adapter.notifyDataSetChanged()
                oldadapter = adapter
            }

        })

        // 系列列表滚动时同步选中对应的产品类型
        rv_device_series.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)


                if (!typeScroll) {
                    // Layout position of the top visible series row; the type selection only
                    // changes when this row is exactly the start slot of some product type.
                    val point = rv_device_series.getChildLayoutPosition(
                        rv_device_series.getChildAt(
                            0
                        )
                    )

                    // When several types share a start slot because some have no series, the first
                    // matching index wins because of the break at the end.
                    for (position in seriesStartPositions.indices) {
                        if (point == seriesStartPositions[position]) {
                            // Scrolls the type list using the flat product type index.
                            rv_device_type.smoothScrollToPosition(
                                1,
                                position
                            )


                            var index1 = 0

                            var xcb = 0
                            var adapter: ProductTypeRVAdapter? = null
                            typelabel@ for (item1 in newDeviceTypeEntitys) {
                                // Picks the group's ProductTypeRVAdapter by the group's order in
                                // the catalogue.
                                when (index1) {
                                    0 -> adapter = deviceTypeRVAdapter.adapter0
                                    1 -> adapter = deviceTypeRVAdapter.adapter1
                                    2 -> adapter = deviceTypeRVAdapter.adapter2
                                    3 -> adapter = deviceTypeRVAdapter.adapter3
                                }
                                index1++

                                var index2 = 0
                                // xcb counts product types across all groups while index2 counts
                                // within this group, so when xcb reaches the matched flat index,
                                // index2 is the row to highlight.
                                for (item2 in item1.productType2s) {
                                    if (position == xcb) {
                                        if (oldadapter != null) {
                                            oldadapter!!.setSelectPos(-1)
                                            oldadapter!!.notifyDataSetChanged()
                                        }

                                        // Stored even when null, so the next selection finds
                                        // nothing to clear.
                                        oldadapter = adapter
                                        if (adapter != null)
                                            oldadapter!!.setSelectPos(index2)
                                        if (adapter != null)
                                            oldadapter!!.notifyDataSetChanged()
                                        break@typelabel
                                    }
                                    index2++
                                    xcb++
                                }
                            }
                            // Stops after the first matching start slot.
                            break
                        }
                    }
                }

            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) { // 滚动停止
                    // A click-driven scroll has come to rest, so the user's own scrolling may
                    // drive the type selection again.
                    if (typeScroll) {
                        typeScroll = false
                    }

                }
            }
        })

        // A series tap either returns the image in picker mode or starts the add flow chosen by
        // the device code.
        deviceSeriesRVAdapter.setOnAddDeviceItemClickListener { device ->

            if (isSelectImg) {
                // Picker mode: hands back the image URL with RESULT_OK and closes without adding
                // anything.
                val intent = Intent()
                intent.putExtra("img", device.imgUrl)
                setResult(RESULT_OK, intent)
                finish()
                return@setOnAddDeviceItemClickListener
            }


            when {
                // Branches are tested top to bottom by substring of the code, so a code matching
                // several keywords takes the first branch it matches.
                device.code!!.contains("voice") || device.code!!.contains("mini") -> {

                    // A gateway may only be added when the current home has none; otherwise a
                    // toast says a gateway already exists.
                    safeLaunch {
                        val gateway = viewModel.fetchCurrentGateway()
                        if (gateway != null) {
                            ToastUtils.showToast("家庭下已经存在网关")
                            return@safeLaunch
                        }
                        startActivity(
                            Intent(
                                this@SelectDeviceActivity,
                                GatewayAddInstructionActivity::class.java
                            ).apply {
                                putExtra("gateway_add", device)
                            })
                    }
                }
                // Same one-gateway check, then the add-method screen for this gateway type.
                device.code!!.contains("bojin") -> {
                    safeLaunch {
                        val gateway = viewModel.fetchCurrentGateway()
                        if (gateway != null) {
                            ToastUtils.showToast("家庭下已经存在网关")
                            return@safeLaunch
                        }

                        startActivity(Intent(
                            this@SelectDeviceActivity,
                            AddBojinMethodActivity::class.java
                        ).apply {
                            putExtra("gateway_add", device)
                        })

                    }


                }
                // Same one-gateway check, then the camera permission flow, which leads to
                // addEtherGateway and a QR scan.
                device.code!!.contains("yitai") -> {
                    safeLaunch {
                        val gateway = viewModel.fetchCurrentGateway()
                        if (gateway != null) {
                            ToastUtils.showToast("家庭下已经存在网关")
                            return@safeLaunch
                        }
                        //检查获取相机权限
                        this@SelectDeviceActivity.addEtherGatewayWithPermissionCheck()

                    }


                }
                // Wi-Fi devices start their flow directly, with no gateway check.
                device.code!!.contains("smartBed") ->
                    startActivity(
                        Intent(
                            this,
                            WifiAddBedActivity::class.java
                        ).apply {
                            putExtra("wifi_add", device)
                        })
                device.code!!.contains("WifiCurtain") ->
                    startActivity(
                        Intent(
                            this,
                            WifiAddInstructionActivity::class.java
                        ).apply {
                            putExtra("wifi_add", device)
                        })

                // Infrared devices need an existing gateway; without one both lists jump back to
                // the top and a toast asks the user to add a gateway first.
                device.code!!.contains("infrared") -> {
                    safeLaunch {
                        val gateway = viewModel.fetchCurrentGateway()
                        if (gateway == null) {
                            rv_device_series.scrollToPosition(0)
                            rv_device_type.scrollToPosition(0)
                            ToastUtils.showToast("请先添加网关")
                            return@safeLaunch
                        }
                        startActivity(
                            Intent(
                                this@SelectDeviceActivity,
                                SelectIrHostActivity::class.java
                            ).apply {
                                putExtra("ir_add", device)
                            })
                    }

                }

                else ->
                    safeLaunch {
                        // Every other code goes to the Zigbee flow, which needs an existing
                        // gateway in the same way.
                        val gateway = viewModel.fetchCurrentGateway()
                        if (gateway == null) {
                            rv_device_series.scrollToPosition(0)
                            rv_device_type.scrollToPosition(0)
                            ToastUtils.showToast("请先添加网关")
                            return@safeLaunch
                        }
                        startActivity(
                            Intent(
                                this@SelectDeviceActivity,
                                AddZigbeeActivity::class.java
                            ).apply {
                                putExtra("zigbee_add", device)
                            })
                    }
            }
        }


    }

    /**
     * Runs once camera permission is granted, reached through addEtherGatewayWithPermissionCheck;
     * it opens the zxing scanner with sound, vibration, barcode decoding and app-coloured frame
     * corners and edges, and waits for the result under REQUEST_ADD_ETHER.
     */
    @NeedsPermission(android.Manifest.permission.CAMERA)
    fun addEtherGateway() {
        val intent = Intent(this, CaptureActivity::class.java)
        val zxingConfig = ZxingConfig()
        zxingConfig.isPlayBeep = true//是否播放扫描声音
        zxingConfig.isShake = true//是否震动
        zxingConfig.isDecodeBarCode = true//是否扫描条形码
        zxingConfig.reactColor = R.color.app_color//扫描框四个边角的颜色
        zxingConfig.frameLineColor = R.color.app_color//扫描框边的颜色
        zxingConfig.isFullScreenScan = false//是否全屏扫描
        intent.putExtra("zxingConfig", zxingConfig)
        startActivityForResult(intent, REQUEST_ADD_ETHER)
    }

    /**
     * Called when camera permission has been denied with never ask again; it only shows a toast
     * saying the scan needs the camera.
     */
    @OnNeverAskAgain(android.Manifest.permission.CAMERA)
    fun deniedGo() {
        ToastUtils.showToast("扫码添加以太网网关需要相机权限")
    }


    /**
     * Turns a successful scan into a gateway draft and passes it to SaveGatewayActivity; cancelled
     * scans and other request codes do nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                REQUEST_ADD_ETHER -> {
                    //处理扫描结果
                    if (null != data) {
                        // The scanner's text; it is typed String? and is stored in zigbeeMac
                        // without any check.
                        val codedContent = data.getStringExtra("codedContent")

                        //添加网关
                        val gateway = Gateway("")
                        // Fixed values for this gateway type; only zigbeeMac comes from the scan.
                        gateway.wifiIp = "255.255.255.255"
                        gateway.wifiMac = "0FAA"
                        gateway.zigbeeMac = codedContent
                        gateway.imgUrl =
                            "http://img.device-cloud.example/devices/gateway/gateway_yitai.png"
                        gateway.name = "以太网网关"
                        gateway.zdrwbz = "Y"
                        gateway.gatewayType = "gatewayyitai"

                        startActivity(
                            Intent(
                                this,
                                SaveGatewayActivity::class.java
                            ).apply {
                                putExtra("gateway", gateway)

                            }
                        )

                    }
                }
            }
        }

    }

    /**
     * Forwards the result to the PermissionsDispatcher handler, which runs addEtherGateway on
     * grant or deniedGo when the user chose never ask again.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        onRequestPermissionsResult(requestCode, grantResults)
    }
}
