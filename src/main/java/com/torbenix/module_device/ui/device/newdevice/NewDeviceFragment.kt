/*
 * Shows a two-pane device list: a left list of device categories read from shared preferences
 * under "selectDevice", and a right three-column grid that shows either gateways or devices for
 * the chosen product types. The grid is filtered by the search box text and, for devices, by a
 * room or time sort mode. A sticky HomeEvent calls initData, which clears the search text, resets
 * the left selection and calls initStart; initStart selects the first category and passes its
 * product types to initEnd. Every later trigger (category click, sub-item click, sort toggle,
 * search edit) also goes through initEnd, which cancels the previous load and collects a new flow
 * from the view model. Each result goes to showEmpty or to showGatewayList/showDeviceList, which
 * swap between a lazily inflated empty view and the adapters.
 */
package com.torbenix.module_device.ui.device.newdevice

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.ViewStub
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.torbenix.module_device.R
import com.torbenix.module_device.entity.NewDeviceTypeEntity
import com.torbenix.module_device.entity.ProductType2
import com.torbenix.module_device.ui.adddevice.selectdevice.SelectDeviceActivity
import com.torbenix.module_device.ui.devicedetail.DeviceDetailActivity
import com.torbenix.module_device.ui.devicedetail.zigbee.newcenterac.newcenterchildac.NewCenterChildAcActivity
import com.torbenix.module_device.ui.gateway.detail.NewGatewayDetailActivity
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.db.entity.Gateway
import com.gyf.immersionbar.ImmersionBar
import com.orhanobut.logger.Logger

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import pers.dpal.common.base.BaseViewModelFragment
import pers.dpal.common.base.rv.itemdecoration.GridItemDecoration
import pers.dpal.common.event.HomeEvent
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.IdsUtils
import pers.dpal.common.util.NewLinearLayoutManager
import pers.dpal.common.util.SPUtil
import pers.dpal.common.util.ToastUtils

/**
 * 新的设备列表
 */
class NewDeviceFragment :
    BaseViewModelFragment<NewDeviceViewModel>() {

    /**
     * Takes no arguments; the fragment gets its data from shared preferences and EventBus rather
     * than from a Bundle.
     */
    companion object {
        /**
         * 工厂方法
         */
        fun newInstance() =
            NewDeviceFragment()
    }

    /**
     * 排序规则 0房间名称 1时间名称
     */
    var sortType: Int = 0

    /**
     * 空布局
     */
    lateinit var emptyView: View

    /**
     * Holds NewDeviceTypeEntity categories; its selectPosition, preOpen/opened markers and each
     * item's typeIsOpen flag decide which category is expanded.
     */
    private val leftRVAdapter: NewDeviceLeftRVAdapter = NewDeviceLeftRVAdapter()
    /**
     * Device grid; initEnd shows either this adapter's RecyclerView or the gateway one, never
     * both, based on the first product type's fatherId.
     */
    var rightRVAdapter: NewDeviceRightRVAdapter = NewDeviceRightRVAdapter()
    var rightGatewatRVAdapter: NewDeviceRightGateWayRVAdapter =
        NewDeviceRightGateWayRVAdapter()

    /**
     * Last list passed to initEnd; the sort toggle and search edits reload with it. It is assigned
     * by cast, so it is the same list object the caller passed, not a copy.
     */
    var productTypelist = ArrayList<ProductType2>()

    /**
     * Pairs with the register call in initView so a destroyed fragment stops receiving HomeEvent.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun getLayoutId() = R.layout.new_device_fragment

    override fun initView() {
        // Because the subscriber is sticky, a HomeEvent posted before this fragment existed is
        // delivered right after registering, which starts the first load.
        EventBus.getDefault().register(this);
        initImmersionBar()
        requireView().findViewById<RecyclerView>(R.id.rv_start_recycle).layoutManager =
            NewLinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.rv_start_recycle).adapter = leftRVAdapter
        requireView().findViewById<RecyclerView>(R.id.rv_end_recycle).layoutManager =
            GridLayoutManager(context, 3)
        // The decoration's column count of 3 matches the span count of 3 given to this grid's
        // layout manager; the gateway grid below uses the same values.
        requireView().findViewById<RecyclerView>(R.id.rv_end_recycle).addItemDecoration(
            GridItemDecoration(context!!,10f,10f,ContextCompat.getColor(context!!,android.R.color.transparent)).apply {
                setShowTop(true)
                setColumn(3)
            }
        )
        requireView().findViewById<RecyclerView>(R.id.rv_end_recycle).adapter = rightRVAdapter
        requireView().findViewById<RecyclerView>(R.id.rv_gateway_recycle).layoutManager =
            GridLayoutManager(context, 3)
        requireView().findViewById<RecyclerView>(R.id.rv_gateway_recycle).addItemDecoration(
            GridItemDecoration(context!!,10f,10f,ContextCompat.getColor(context!!,android.R.color.transparent)).apply {
                setShowTop(true)
                setColumn(3)
            }
        )
        requireView().findViewById<RecyclerView>(R.id.rv_gateway_recycle).adapter =
            rightGatewatRVAdapter
    }

    //沉浸式设置
    private fun initImmersionBar() {
        // Pads the title bar below the status bar and uses dark status bar icons on a white bar.
        ImmersionBar.with(this).apply {
            titleBar(requireView().findViewById<RelativeLayout>(R.id.tb_title))
            statusBarDarkFont(true, 0.2f)
            statusBarColor(R.color.white)
            init()
        }
    }


    // 收到HomeEvent时在主线程重新加载数据
    @Subscribe(threadMode = ThreadMode.MAIN,sticky = true)
    fun onMessageEvent(event: HomeEvent) {
        // Each delivered HomeEvent rebuilds both panes from the stored category list.
        Log.d("onMessageEvent: ","收到")
        initData()
    }

    /**
     * 第一次加载
     */
    override fun initData() {
        // Clears the filter so the first load in initStart is not narrowed by earlier search text.
        requireView().findViewById<EditText>(R.id.et_device_name).setText("")

        // Resets to the first category with no open markers, matching the category that initStart
        // expands.
        leftRVAdapter.setSelectPosition(0)
        leftRVAdapter.setPreOpen("")
        leftRVAdapter.setOpened("")

        // 初始化左侧栏
        initStart()
    }


    /**
     * 初始化开始界面
     */
    private fun initStart() {
        // If the stored list is null or empty, the right pane is not reloaded and the left list is
        // simply cleared.
        val list =
            SPUtil.getDataList(activity, "selectDevice", NewDeviceTypeEntity::class.java)

        if (!list.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.tv_TypeName).text = list[0].typeName

            // Marks the first category expanded so it agrees with selectPosition 0 set in
            // initData.
            list[0].typeIsOpen = true

            //初始化右侧栏
            initEnd(list[0].productType2s)
        }

        leftRVAdapter.clear()
        leftRVAdapter.addAll(list)
        leftRVAdapter.notifyDataSetChanged()
    }

    /**
     * The coroutine currently loading the right pane; initEnd cancels it first, so a slower
     * earlier query cannot overwrite a newer result.
     */
    var job: Job? = null

    /**
     * 初始化结束界面
     */
    fun initEnd(productType2s: List<ProductType2>) {
        // Example: clicking a category with types [A, B] sets this to [A, B]; a sub-item click on
        // B then calls initEnd([B]), so later sort or search reloads cover only B.
        productTypelist = productType2s as ArrayList<ProductType2>
        job?.cancel()
        job = safeLaunch {
            // Only the first element is checked, so productType2s must not be empty; fatherId "5"
            // selects the gateway grid for the whole list.
            if (productType2s[0].fatherId == "5") {
                //网关
                requireView().findViewById<RecyclerView>(R.id.rv_gateway_recycle)
                    .visibility = View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.rv_end_recycle)
                    .visibility = View.GONE

                // The gateway query uses only the search text; sortType and the product types are
                // not passed.
                viewModel.fetchLocalGateway(
                    requireView().findViewById<EditText>(R.id.et_device_name).text.toString(),
                )
                    .catch { Logger.d(it.message) }
                    .collect {
                        //更新数量
                        requireView().findViewById<TextView>(R.id.tv_device_number).text =
                            "(${it.size})"
                        // collect runs once per emission, so if the flow emits again, the count
                        // and list are replaced; for example four gateways show "(4)".
                        if (it.isEmpty()) {
                            showEmpty()
                        } else {
                            requireView().findViewById<LinearLayout>(R.id.ll_title)
                                .visibility = LinearLayout.VISIBLE

                            showGatewayList(it)
                        }
                    }
            } else {
                //设备
                requireView().findViewById<RecyclerView>(R.id.rv_end_recycle)
                    .visibility = View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.rv_gateway_recycle)
                    .visibility = View.GONE

                // Device query takes the product types, the sort mode (0 room, 1 time) and the
                // search text.
                viewModel.fetchLocalDevices(
                    productType2s,
                    sortType,
                    requireView().findViewById<EditText>(R.id.et_device_name).text.toString(),
                )
                    .catch { Logger.d(it.message) }
                    .collect {
                        //更新数量
                        requireView().findViewById<TextView>(R.id.tv_device_number).text =
                            "(${it.size})"
                        if (it.isEmpty()) {
                            showEmpty()
                        } else {
                            requireView().findViewById<LinearLayout>(R.id.ll_title)
                                .visibility = LinearLayout.VISIBLE

                            showDeviceList(it)
                        }
                    }
            }
        }
    }

    //未加载到数据 显示空
    fun showEmpty() {
        // INVISIBLE keeps the header's space, so the layout does not shift when results return.
        requireView().findViewById<LinearLayout>(R.id.ll_title)
            .visibility = LinearLayout.INVISIBLE

        // Both adapters are cleared because either grid may still hold the previous category's
        // items.
        rightRVAdapter.clear()
        rightGatewatRVAdapter.clear()
        rightGatewatRVAdapter.notifyDataSetChanged()
        rightRVAdapter.notifyDataSetChanged()
        // A ViewStub can be inflated once and leaves the hierarchy afterwards, so later calls
        // reuse emptyView instead of looking up the stub again.
        if (!this::emptyView.isInitialized) {
            emptyView =
                requireView().findViewById<ViewStub>(R.id.vs_device_empty).inflate()
            initEmpty()
        }
        // showDeviceList and showGatewayList set it to GONE, so this brings it back on the next
        // empty result.
        if (emptyView.visibility == View.GONE) emptyView.visibility = View.VISIBLE
    }

    /**
     * 初始化
     */
    private fun initEmpty() {
        emptyView.findViewById<TextView>(R.id.tv_add_device).text = "添加设备"
        emptyView.findViewById<TextView>(R.id.tv_add_device)
            .setOnClickListener {
                // Here the click is debounced before the shared-home check, while the add card
                // below checks shared-home first.
                if (IdsUtils.isFastClick()) {
                    // With "id_shared_home" true, adding a device is refused with a toast and no
                    // screen opens.
                    if (SPUtil.getBoolean("id_shared_home", false)) {
                        ToastUtils.showToast("分享家庭没有该权限")
                        return@setOnClickListener
                    }
                    startActivity(
                        Intent(
                            activity,
                            SelectDeviceActivity::class.java
                        )
                    )
                }
            }
    }

    /**
     * 有数据 显示list
     */
    fun showDeviceList(device: List<Device>) {
        // The empty view exists only if some earlier load was empty, hence the check.
        if (this::emptyView.isInitialized) {
            emptyView.visibility = View.GONE
        }
        rightRVAdapter.clear()
        rightRVAdapter.addAll(device)
        rightRVAdapter.notifyDataSetChanged()
    }

    /**
     * 有数据 显示list
     */
    fun showGatewayList(gateway: List<Gateway>) {
        if (this::emptyView.isInitialized) {
            emptyView.visibility = View.GONE
        }
        rightGatewatRVAdapter.clear()
        rightGatewatRVAdapter.addAll(gateway)
        rightGatewatRVAdapter.notifyDataSetChanged()
    }

    override fun bindListener() {

        // Same shared-home rule as the empty view's add button, both leading to
        // SelectDeviceActivity.
        requireView().findViewById<CardView>(R.id.card_add_device).setOnClickListener {
            if (SPUtil.getBoolean("id_shared_home", false)) {
                ToastUtils.showToast("分享家庭没有该权限")
                return@setOnClickListener
            }
            if (IdsUtils.isFastClick()) {
                startActivity(
                    Intent(
                        context,
                        SelectDeviceActivity::class.java
                    )
                )
            }
        }
        //左侧选中监听
        leftRVAdapter.setOnItemAdapterClickListener { position, _ ->
            leftRVAdapter.selectPosition = position
            // Clears the open markers, as initData does, before recomputing which category is
            // expanded.
            leftRVAdapter.setOpened("")
            leftRVAdapter.setPreOpen("")

            // Flips the clicked category and collapses all others; for example, clicking the open
            // item 2 closes it, while clicking item 3 opens 3 and closes 2.
            leftRVAdapter.items.forEach {
                if (it.id == leftRVAdapter.getItem(position).id) {
                    leftRVAdapter.getItem(position).typeIsOpen =
                        !leftRVAdapter.getItem(position).typeIsOpen
                } else {
                    it.typeIsOpen = false
                }
            }
            leftRVAdapter.notifyDataSetChanged()
            // The title and the right pane use the whole clicked category whether it ended up open
            // or closed.
            requireView().findViewById<TextView>(R.id.tv_TypeName).text =
                leftRVAdapter.getItem(leftRVAdapter.selectPosition).typeName

            //加载右边的数据
            initEnd(leftRVAdapter.getItem(position).productType2s)
        }
        //左侧选中item监听
        leftRVAdapter.setOnItemItemClickListener {
            // The callback value is an index into the selected category's productType2s; when the
            // category is open, only that type is loaded.
            if (leftRVAdapter.getItem(leftRVAdapter.selectPosition).typeIsOpen) {
                requireView().findViewById<TextView>(R.id.tv_TypeName).text =
                    leftRVAdapter.getItem(leftRVAdapter.selectPosition).productType2s[it].typeName
                // A one-element list makes initEnd query just this type and makes it the new
                // productTypelist.
                val arr = ArrayList<ProductType2>()
                arr.clear()
                arr.add(leftRVAdapter.getItem(leftRVAdapter.selectPosition).productType2s[it])
                initEnd(arr)
            } else {
                // When the category is closed, only -1 reloads the whole category; any other index
                // is ignored.
                if (it == -1) {
                    requireView().findViewById<TextView>(R.id.tv_TypeName).text =
                        leftRVAdapter.getItem(leftRVAdapter.selectPosition).typeName
                    initEnd(leftRVAdapter.getItem(leftRVAdapter.selectPosition).productType2s)
                }
            }
        }
        //排序点击监听
        requireView().findViewById<LinearLayout>(R.id.ll_type).setOnClickListener {
            // Switches between 0 (room) and 1 (time), updates the label and icon, then reloads the
            // current types with the new order.
            if (sortType == 0) {
                sortType = 1
                requireView().findViewById<TextView>(R.id.tv_type_text).text = "时间类型"
                requireView().findViewById<ImageView>(R.id.iv_type_img)
                    .setImageResource(R.drawable.icon_timesort)
            } else {
                sortType = 0
                requireView().findViewById<TextView>(R.id.tv_type_text).text = "房间类型"
                requireView().findViewById<ImageView>(R.id.iv_type_img)
                    .setImageResource(R.drawable.icon_roomsort)
            }
            initEnd(productTypelist)
        }
        //删除搜索框中名称
        requireView().findViewById<RelativeLayout>(R.id.img_clear)
            .setOnClickListener {
                if (IdsUtils.isFastClick()) {
                    // Clearing the text triggers afterTextChanged, which reloads the unfiltered
                    // list.
                    requireView().findViewById<EditText>(R.id.et_device_name).setText("")
                }
            }
        //搜索框刷新监听
        requireView().findViewById<EditText>(R.id.et_device_name)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                }

                override fun afterTextChanged(s: Editable?) {
                    // Every edit reloads: typing three characters starts three loads, and each one
                    // cancels the previous through job.
                    initEnd(productTypelist)
                }

            })

        //设备列表点击
        rightRVAdapter.setOnItemClickListener { _, position ->
            if (IdsUtils.isFastClick()) {
                // 71 为中央空调子设备
                if (rightRVAdapter.getItem(position).type == 71) {
                    // Sends the item's deviceId under "ZhudeviceId" and its own id under
                    // "deviceId".
                    val intent = Intent(
                        context,
                        NewCenterChildAcActivity::class.java
                    )
                    intent.putExtra(
                        "ZhudeviceId",
                        rightRVAdapter.getItem(position).deviceId
                    )
                    intent.putExtra(
                        "deviceId",
                        rightRVAdapter.getItem(position).id
                    )
                    startActivity(intent)
                } else {
                    val intent = Intent(
                        context,
                        DeviceDetailActivity::class.java
                    )
                    // putExtra accepts an object only as Parcelable or Serializable, so the whole
                    // Device is passed to the detail screen.
                    intent.putExtra("device", rightRVAdapter.getItem(position))
                    startActivity(intent)
                }
            }
        }
        rightGatewatRVAdapter.setOnItemClickListener { _, position ->
            if (IdsUtils.isFastClick()) {
                Log.d("bindListener: ", "网关点击事件")
                val intent = Intent(
                    context,
                    NewGatewayDetailActivity::class.java
                )
                // Passes the whole Gateway object to the gateway detail screen, as the device
                // branch does with Device.
                intent.putExtra("gateway", rightGatewatRVAdapter.getItem(position))
                startActivity(intent)
            }
        }
    }
}
