/*
 * Shows the current home's geofences in a swipeable list, with a header giving the home's name and
 * address, and guards every geofence action behind several checks: fine location permission, a
 * shared-home flag, a known gateway and a home that has both location and address set. The list,
 * home header and gateway are loaded through the view model, and the results land in the fields
 * gateway, settingUp and geofencingList. Those loads run in initData, on every onResume and
 * whenever a sticky SuccessEvent arrives. Click handlers read these fields, so they act on
 * whatever the last finished load left behind.
 */
package com.torbenix.module_scene.ui.address

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Vibrator
import android.provider.Settings
import android.util.Log
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.torbenix.module_device.ui.adddevice.selectdevice.SelectDeviceActivity
import com.torbenix.module_home.ui.homedetail.HomeDetailActivity
import com.torbenix.module_scene.R
import com.torbenix.module_scene.ui.address.add.GeofenceAddActivity
import com.torbenix.module_scene.util.MarqueeTextView
import com.torbenix.service_device.db.entity.Gateway
import com.torbenix.service_scene.db.entity.Geofencing
import com.yanzhenjie.recyclerview.SwipeMenuCreator
import com.yanzhenjie.recyclerview.SwipeMenuItem
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import pers.dpal.common.app.AppHelper
import pers.dpal.common.base.BaseViewModelFragment
import pers.dpal.common.base.rv.itemdecoration.LinearItemDecoration
import pers.dpal.common.dialog.CommonLoadingDialog
import pers.dpal.common.dialog.GatewayDialog
import pers.dpal.common.dialog.PermissionDialog
import pers.dpal.common.event.SuccessEvent
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.DensityUtil
import pers.dpal.common.util.IdsUtils
import pers.dpal.common.util.NewLinearLayoutManager
import pers.dpal.common.util.SPUtil
import pers.dpal.common.util.ToastUtils

class AddressListFragment : BaseViewModelFragment<AddressListViewModel>() {

    /**
     * Filled asynchronously by initGateway; while it is null, a row click shows the no-gateway
     * dialog instead of opening the editor.
     */
    var gateway: Gateway? = null
    /**
     * Holds the running list collection so initGeofencingList can cancel it before starting
     * another, leaving only one collector clearing and refilling the adapter.
     */
    var job: Job? = null
    lateinit var rvAdapter: AddressRVAdapter
    /**
     * True only after initHome sees a home with non-empty location and address; row clicks are
     * refused while it is false, including before the first load finishes.
     */
    var settingUp: Boolean = false
    var vibrator: Vibrator? = null

    /**
     * Backing list handed to the adapter; each emission of the geofence flow clears and refills
     * it.
     */
    var geofencingList: ArrayList<Geofencing> = arrayListOf()

    var permissionListTmp = arrayOf(
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION
    )

    /**
     * Every row gets two right-side items, edit first (menu position 0) and delete second;
     * initSwipeMenu maps clicks by that order, so reordering here swaps the actions.
     */
    private val mSwipeMenuCreator = SwipeMenuCreator { leftMenu, rightMenu, position ->
        // MATCH_PARENT 自适应高度，保持和Item一样高
        val width = DensityUtil.dp2px(54.5f)
        val editItem = SwipeMenuItem(context)
            .setText(R.string.common_editor)
            .setTextSize(14)
            .setTextColor(Color.WHITE)
            .setWidth(width)
            .setHeight(MATCH_PARENT)
            .setBackgroundColor(
                ResourcesCompat.getColor(
                    resources,
                    R.color.orange3,
                    null
                )
            )
        rightMenu?.addMenuItem(editItem)
        val delItem = SwipeMenuItem(context)
            .setText(R.string.common_delete)
            .setTextSize(14)
            .setTextColor(Color.WHITE)
            .setWidth(width)
            .setHeight(MATCH_PARENT)
            .setBackground(R.drawable.group_shape_half_angle)
        rightMenu?.addMenuItem(delItem)
    }

    override fun getLayoutId(): Int = R.layout.address_list_fragment

    override fun initView() {
        EventBus.getDefault().register(this)
        // rvAdapter is lateinit and must be assigned here before initSwipeMenu, the list load or
        // bindListener touch it.
        rvAdapter = AddressRVAdapter(viewModel, this)
        requireView().findViewById<MarqueeTextView>(R.id.geofencing_address).apply {
            repeatCount = -1
        }
        // Home and gateway are loaded here as well as in onResume and onEvent, so their fields may
        // be set more than once.
        initSwipeMenu()
        initHome()
        initGateway()
        vibrator = ContextCompat.getSystemService(requireContext(), Vibrator::class.java)!!
        requireView().findViewById<SwipeRecyclerView>(R.id.geofencing_recycle).apply {
            layoutManager = NewLinearLayoutManager(requireContext())
            addItemDecoration(
                LinearItemDecoration(
                    requireContext(),
                    12f,
                    ResourcesCompat.getColor(
                        resources,
                        android.R.color.transparent,
                        null
                    ),
                    12f
                ).apply {
                    showTop = true
                })
            adapter = rvAdapter
        }
    }

    /**
     * 事件接收
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onEvent(success: SuccessEvent) {
        Log.d("BaseApplication: ", "收到")
        initGeofencingList()
        initHome()
        initGateway()
    }

    //申请定位权限
    fun permission() {
        // Only coarse location is checked here, while the click handlers check fine location; a
        // denial opens the settings dialog rather than a runtime request.
        val isPermission =
            ContextCompat.checkSelfPermission(
                AppHelper.context,
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
        if (isPermission != PackageManager.PERMISSION_GRANTED) { //检测权限
            permissionDialog()
        }
    }

    //申请定位权限回调
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 200) {
            val grantResult = grantResults[0]
        }
    }

    private fun initGateway() {
        // The assignment completes later, so a click that arrives before it finishes still sees
        // the previous gateway value.
        safeLaunch {
            gateway = viewModel.fetchLocalHomeGateway2()
        }
    }


    //权限弹窗提醒
    private fun permissionDialog() {
        // The positive button opens this app's system details page through a package: URI so the
        // user can grant location there. Either button dismisses the dialog.
        PermissionDialog().apply {
            setNegativeListener {
                this.dismiss()
            }
            setPositiveListener {
                val intent = Intent().apply {
                    action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    data = Uri.fromParts("package", AppHelper.app.packageName, null)
                }
                this.startActivity(intent)
                this.dismiss()
            }
            show(requireActivity().supportFragmentManager, "permission")
        }
    }

    override fun initData() {
        initGeofencingList()
    }

    private fun initGeofencingList() {
        // Cancels the earlier collection first; otherwise two collectors could interleave their
        // clear and add calls on the same adapter.
        job?.cancel()
        job = safeLaunch {
            viewModel.fetchGeofencing()
                .catch {
                }
                .collect {
                    Log.d("initGeofencingList: ", it.toString())
                    // Cleared on every emission so the adapter only ever holds the latest result.
                    rvAdapter.clear()
                    if (it.isNotEmpty()) {
                        geofencingList.clear()
                        geofencingList.addAll(it)
                        rvAdapter.add(geofencingList)
                        rvAdapter.notifyDataSetChanged()
                    } else {
                        geofencingList.clear()
                        geofencingList.add(
                            Geofencing(
                                "",
                                type = "0"
                            )
                        )
                        geofencingList.add(
                            Geofencing(
                                "",
                                type = "1"
                            )
                        )
                        rvAdapter.add(geofencingList)
                        rvAdapter.notifyDataSetChanged()
                    }
                }
        }
    }

    //初始化家庭位置等信息
    fun initHome() {
        safeLaunch {
            // Uses the same "home_id" preference that the header click passes to
            // HomeDetailActivity.
            viewModel.fetchLocalHome(SPUtil.getString("home_id"))
                .catch {
                    Log.d("TAG--", it.message.orEmpty())
                }
                .collect {
                    val homeName = requireView().findViewById<TextView>(R.id.geofencing_homename);
                    homeName.text = it?.name
                    if (it != null) {
                        // Both fields must be non-empty for settingUp to become true. When the
                        // emitted home is null, the fallback text is shown but settingUp keeps its
                        // previous value.
                        if (it!!.location.isNullOrEmpty() || it!!.address.isNullOrEmpty()) {
                            this@AddressListFragment.settingUp = false
                            requireView().findViewById<MarqueeTextView>(R.id.geofencing_address).text =
                                "暂未设置家庭信息"
                        } else {
                            this@AddressListFragment.settingUp = true
                            requireView().findViewById<MarqueeTextView>(R.id.geofencing_address).text =
                                "${it?.location?.replace("-", "") ?: ""}${it?.address}"
                        }
                    } else {
                        requireView().findViewById<MarqueeTextView>(R.id.geofencing_address).text =
                            "暂未设置家庭信息"
                    }
                }
        }
    }

    override fun bindListener() {
        requireView().findViewById<ConstraintLayout>(R.id.cl_geofencing).setOnClickListener {
            // The click proceeds only when isFastClick returns true. Shared homes are refused with
            // a toast before HomeDetailActivity is opened.
            if (IdsUtils.isFastClick()) {
                if (SPUtil.getBoolean("id_shared_home", false)) {
                    ToastUtils.showToast("分享家庭没有该权限")
                    return@setOnClickListener
                }
                val intent = Intent(AppHelper.context, HomeDetailActivity::class.java).apply {
                    putExtra("home_id", SPUtil.getString("home_id"))
                }
                startActivity(intent)
            }
        }
        // Checks run in this order: fast-click guard, fine location permission, shared-home flag,
        // gateway present, home location set. Only when all pass is the clicked item sent to
        // GeofenceAddActivity under the "GEOFENCING" extra.
        rvAdapter.setOnItemClickListener { position ->
            if (IdsUtils.isFastClick()) {
                var isPermission =
                    ContextCompat.checkSelfPermission(
                        AppHelper.context,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    )
                if (isPermission != PackageManager.PERMISSION_GRANTED) {
                    permissionDialog()
                } else {
                    if (SPUtil.getBoolean("id_shared_home", false)) {
                        ToastUtils.showToast("分享家庭没有该权限")
                        return@setOnItemClickListener
                    }
                    if (gateway == null) {
                        notGatewayDialog()
                    } else {
                        if (!settingUp) {
                            ToastUtils.showToast("请先设置家庭位置信息")
                            return@setOnItemClickListener
                        }
                        val intent =
                            Intent(AppHelper.context, GeofenceAddActivity::class.java).apply {
                                putExtra("GEOFENCING", rvAdapter.getItem(position))
                            }
                        startActivity(intent)
                    }
                }
            }
        }
    }

    //初始化侧滑删除按钮
    private fun initSwipeMenu() {
        requireView().findViewById<SwipeRecyclerView>(R.id.geofencing_recycle).run {
            setSwipeMenuCreator(mSwipeMenuCreator)
        }
        requireView().findViewById<SwipeRecyclerView>(R.id.geofencing_recycle).run {
            // The menu is closed before dispatching. Only direction -1 is handled: menu position 0
            // edits and any other position deletes, matching the order in mSwipeMenuCreator.
            setOnItemMenuClickListener { menuBridge, adapterPosition -> //点击侧滑
                menuBridge.closeMenu()
                val direction: Int = menuBridge.direction // 左侧还是右侧菜单。
                val menuPosition: Int = menuBridge.position // 菜单在RecyclerView的Item中的Position。
                when {
                    direction == -1 -> when (menuPosition) {
                        0 -> {
                            editorCombinedControl(adapterPosition)
                        }
                        else -> {
                            deleteCombinedControl(adapterPosition)
                        }
                    }
                }
            }
        }
    }

    /**
     * Unlike a row click, this path checks the shared-home flag before permission and never looks
     * at gateway or settingUp.
     */
    private fun editorCombinedControl(adapterPosition: Int) {
        if (SPUtil.getBoolean("id_shared_home", false)) {
            ToastUtils.showToast("分享家庭没有该权限")
            return
        }
        val isPermission =
            ContextCompat.checkSelfPermission(
                AppHelper.context,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
        if (isPermission != PackageManager.PERMISSION_GRANTED) {
            permissionDialog()
        } else {
            if (IdsUtils.isFastClick()) {
                val intent = Intent(AppHelper.context, GeofenceAddActivity::class.java).apply {
                    putExtra("GEOFENCING", rvAdapter.getItem(adapterPosition))
                }
                this.startActivity(intent)
            }
        }
    }

    private fun deleteCombinedControl(adapterPosition: Int) {
        if (SPUtil.getBoolean("id_shared_home", false)) {
            ToastUtils.showToast("分享家庭没有该权限")
            return
        }
        val isPermission =
            ContextCompat.checkSelfPermission(
                AppHelper.context,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
        if (isPermission != PackageManager.PERMISSION_GRANTED) {
            permissionDialog()
        } else {
            if (IdsUtils.isFastClick()) {
                // A row whose first element has an empty id is refused with a toast, so no delete
                // request is ever sent for it.
                if (rvAdapter.getItem(adapterPosition)[0].id.isEmpty()) {
                    ToastUtils.showToast("请先设置地理围栏")
                    return
                }

                // The loading dialog is dismissed when the delete flow emits or when it fails; a
                // failure also shows its message.
                CommonLoadingDialog.show(this)
                safeLaunch {
                    viewModel.deleteGeofencing(rvAdapter.getItem(adapterPosition))
                        .catch { e ->
                            CommonLoadingDialog.dismiss()
                            ToastUtils.showToast(e.message.orEmpty())
                        }
                        .collect {
                            CommonLoadingDialog.dismiss()
                            // A non-success result only closes the loading dialog and shows no
                            // message.
                            if (it.success) {
                                ToastUtils.showToast(it.msg)
                            }
                        }
                }
            }
        }
    }

    /**
     * Reloading on every resume shows changes made in GeofenceAddActivity or HomeDetailActivity;
     * the list reload cancels the collector started by initData.
     */
    override fun onResume() {
        super.onResume()
        initGeofencingList()
        initHome()
        initGateway()
    }


    //家庭没有网关提醒
    private fun notGatewayDialog() {
        // The positive button opens SelectDeviceActivity but leaves the dialog open. The dialog is
        // shown in this fragment's child manager, whereas permissionDialog uses the activity's
        // manager.
        GatewayDialog().apply {
            setNegativeListener {
                this.dismiss()
            }
            setPositiveListener {
                if (IdsUtils.isFastClick()) {
                    val intent = Intent(this.context, SelectDeviceActivity::class.java);
                    this.startActivity(intent)
                }
            }
            show(this@AddressListFragment.childFragmentManager, "gateway")
        }
    }

    /**
     * Pairs with the register call in initView so events stop reaching this fragment once it is
     * destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    companion object {
        /**
         * Takes no arguments; the home is read from preferences at load time instead.
         */
        fun newInstance() = AddressListFragment()
    }
}
