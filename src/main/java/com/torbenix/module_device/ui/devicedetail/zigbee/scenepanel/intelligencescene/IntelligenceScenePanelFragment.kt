/*
 * Shows a scene panel device's buttons in a swipeable list and lets the user bind or unbind a
 * scene on each button. initView fills the list with placeholder buttons sized by the device's
 * product type. initData then fetches the buttons through the view model and observes its stream,
 * replacing the placeholders whenever a non-empty list arrives. Each row's right swipe menu offers
 * a switch action (a dialog picks an icon and scene, then binds) and an unbind action
 * (confirmation, then unbind), both gated by viewModel.checkHome. Successful bind or unbind calls
 * configScenePanelButton with the device.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.scenepanel.intelligencescene

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.text.TextUtils
import android.util.Log

import androidx.core.content.res.ResourcesCompat

import com.torbenix.module_device.R
import com.torbenix.module_device.dialog.MultiPanelConfigGestureDialog
import com.torbenix.module_device.dialog.UScenePanelButtonDialog
import com.torbenix.module_device.ui.devicedetail.BaseDeviceDetailFragment
import com.torbenix.module_device.util.DeviceUtil
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.db.entity.ScenePanelButton
import com.torbenix.service_scene.db.entity.Scene
import com.yanzhenjie.recyclerview.SwipeMenu
import com.yanzhenjie.recyclerview.SwipeMenuCreator
import com.yanzhenjie.recyclerview.SwipeMenuItem
import com.yanzhenjie.recyclerview.SwipeRecyclerView

import kotlinx.android.synthetic.main.intelligence_scene_panel_fragment.*
import kotlinx.coroutines.Job

import pers.dpal.common.base.rv.itemdecoration.SpaceItemDecoration
import pers.dpal.common.dialog.CommonDialog
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.DensityUtil
import pers.dpal.common.util.NewLinearLayoutManager
import pers.dpal.common.util.ToastUtils

/**
 * @description: 智能场景面板
 */
class IntelligenceScenePanelFragment : BaseDeviceDetailFragment<IntelligenceScenePanelViewModel> {

    /**
     * Assigned in initView; initButtons and all list listeners read it, so initView must run
     * before them.
     */
    lateinit var intelliRVAdapter: IntelligenceScenePanelRVAdapter
    /**
     * Holds the fetch coroutine; initData cancels the previous one so repeated calls never leave
     * two fetches running.
     */
    var job: Job? = null
    /**
     * Holds the coroutine collecting the button stream; it is cancelled before a new collection
     * starts, so only one collector writes to the adapter.
     */
    private var jobCancal: Job? = null

    /**
     * Request code that onActivityResult requires before it treats the returned data as a selected
     * scene.
     */
    private val REQUEST_SCENE = 9000

    // U系列场景面板按钮图标数组
    private val uPanelButtonIcons = arrayOf("01", "29", "30", "02", "28", "31")

    /**
     * The device is also kept in mDevice, which supplies the id and product type used throughout.
     */
    constructor(device: Device) : super(device) {
        mDevice = device
    }

    /**
     * Adapter position of the last tapped row, -1 until a row is tapped; onActivityResult binds
     * only when it is 0 or more.
     */
    var clickButton = -1
    /**
     * Each row gets two right-side items, switch at position 0 and unbind at position 1; the menu
     * click listener dispatches on that position, so their order matters.
     */
    private val mSwipeMenuCreator = SwipeMenuCreator { _: SwipeMenu?, rightMenu: SwipeMenu?, i: Int ->
        val changeItem = SwipeMenuItem(context) // 添加切换按钮
            .setText("切换") // 按钮文字
            .setTextSize(14)
            .setTextColor(Color.WHITE)
            .setWidth(DensityUtil.dp2px(47f)) // 设置菜单宽度
            .setHeight(-1) // 高度和Item高度一样
            .setBackgroundColor(ResourcesCompat.getColor(resources, R.color.orange3, null)) // 设置背景
        rightMenu?.addMenuItem(changeItem) // 在Item右侧添加一个菜单。
        val addItem = SwipeMenuItem(context) // 添加解绑按钮
                .setText("解绑") // 按钮文字
                .setTextSize(12)
                .setTextColor(Color.WHITE)
                .setWidth(DensityUtil.dp2px(47f)) // 设置菜单宽度
                .setHeight(-1) // 高度和Item高度一样
                .setBackground(R.drawable.group_shape_half_angle) // 设置背景
        rightMenu?.addMenuItem(addItem)// 在Item右侧添加一个菜单。
    }

    companion object {

        fun newInstance(device: Device): IntelligenceScenePanelFragment {
            return IntelligenceScenePanelFragment(device)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.intelligence_scene_panel_fragment
    }

    override fun initView() {
        // The adapter gets the view model directly, so rows can reach it without going through the
        // fragment.
        intelliRVAdapter = IntelligenceScenePanelRVAdapter(viewModel)
        initSwipeMenu()
        rv_buttons.layoutManager = NewLinearLayoutManager(context)
        rv_buttons.addItemDecoration(SpaceItemDecoration(12f))
        rv_buttons.adapter = intelliRVAdapter
        // Placeholders show a full set of unbound rows before any server data arrives.
        initButtons()
    }

    override fun initData() {
        job?.cancel()
        job = safeLaunch {
            viewModel.fetchScenePanelButtons(mDevice.id)
        }
        // Observation starts after the fetch is launched; both run as separate coroutines.
        observeScenePanelButton()
    }

    /**
     * 初始化按钮
     */
    private fun initButtons() {
        val buttons = ArrayList<ScenePanelButton>()
        // For example, productType "04" gives 6 rows with wayNumber 1 to 6 and names 按钮1 to 按钮6,
        // each taking an icon from uPanelButtonIcons. With "03" there are 8 rows, and rows 7 and 8
        // get no icon because the array has only six entries.
        for (i in 0 until getButtonSize()) {
            val button = ScenePanelButton()
            button.wayNumber = i + 1
            button.name = "按钮${i + 1}"
            button.sceneName = "未绑定"
            if (i < uPanelButtonIcons.size) {
                button.sceneSetName = uPanelButtonIcons[i]
            }
            buttons.add(button)
        }
        // 产品类型07的按钮按手势命名
        if (mDevice.productType.equals("07")) {
            // Type "07" always yields exactly 3 rows, so indices 0 to 2 exist here.
            buttons[0].name = "按一下"
            buttons[1].name = "按两下"
            buttons[2].name = "长按"
        }
        intelliRVAdapter.clear()
        intelliRVAdapter.addAll(buttons)
        intelliRVAdapter.notifyDataSetChanged()
    }

    override fun bindListener() {
    }

    /**
     * 获取按钮数量
     */
    private fun getButtonSize(): Int {
        // A null or unlisted product type yields 0 rows, leaving the list empty.
        val productType = mDevice.productType ?: return 0
        return when (productType) {
            "02" -> 3
            "03" -> 8
            "04" -> 6
            "05" -> 6
            "06" -> 4
            "07" -> 3
            "08" -> 6
            "09" -> 4
            "10" -> 6
            else -> 0
        }
    }

    private fun observeScenePanelButton() {
        jobCancal?.cancel()
        jobCancal = safeLaunch {
            // Empty emissions are ignored, so the placeholders remain until the stream delivers
            // real buttons.
            viewModel.observeScenePanelButtons(mDevice.id).collect { buttons ->
                if (buttons.isNotEmpty()) {
                    intelliRVAdapter.clear()
                    intelliRVAdapter.addAll(buttons)
                    intelliRVAdapter.notifyDataSetChanged()
                }
            }
        }
    }

    private fun initSwipeMenu() {
        rv_buttons.setSwipeMenuCreator(mSwipeMenuCreator)
        rv_buttons.setOnItemMenuClickListener { menuBridge, adapterPosition ->
            safeLaunch {
                val direction = menuBridge.direction
                val menuPosition = menuBridge.position
                // Only the right-side menu is handled; any other direction does nothing.
                if (direction != SwipeRecyclerView.RIGHT_DIRECTION) {
                    return@safeLaunch
                }
                // The permission check runs before either action, so a user without rights sees a
                // toast and nothing changes.
                val hasRight = viewModel.checkHome()
                if (!hasRight) {
                    ToastUtils.showToast(R.string.operation_no_permission)
                    return@safeLaunch
                }
                when (menuPosition) {
                    0 -> showUPanelDialog(intelliRVAdapter.getItem(adapterPosition))
                    else -> {
                        val scenePanelButton = intelliRVAdapter.getItem(adapterPosition)
                        // A button with no id, or one still named 未绑定, has no binding to remove.
                        if (TextUtils.isEmpty(scenePanelButton.id)) {
                            ToastUtils.showToast(R.string.scene_panel_button_no_scene)
                            return@safeLaunch
                        }
                        if (scenePanelButton.sceneName.equals("未绑定")) {
                            ToastUtils.showToast(R.string.scene_panel_button_no_scene)
                            return@safeLaunch
                        }
                        deleteScene(scenePanelButton.sceneName.toString(), adapterPosition)
                    }
                }
            }
        }
        rv_buttons.setOnItemClickListener { _, adapterPosition ->
            clickButton = adapterPosition
        }
    }

    /**
     * 解绑按钮的场景
     */
    internal fun unbindButtonScene(position: Int) {
        // After a successful unbind, the device is reconfigured with a placeholder Scene (empty
        // name, code 99). The button's icon is reset to the default for its position and its
        // localSceneId is cleared. If the unbind fails, nothing further happens.
        safeLaunch {
            val scenePanelButton = intelliRVAdapter.getItem(position)
            val response = viewModel.unbindScenePanelButton(scenePanelButton)
            if (response.success) {
                val scene = Scene()
                scene.name = ""
                scene.code = 99
                // Positions beyond the six default icons keep their current icon.
                if (position < uPanelButtonIcons.size) {
                    scenePanelButton.sceneSetName = uPanelButtonIcons[position]
                }
                scenePanelButton.localSceneId = ""
                viewModel.configScenePanelButton(mDevice, scene, scenePanelButton)
            }
        }
    }

    /**
     * 展示U系列按钮配置对话框
     */
    internal fun showUPanelDialog(scenePanelButton: ScenePanelButton) {
        val dialog = UScenePanelButtonDialog(scenePanelButton)
        dialog.setNegativeListener {
            dialog.dismiss()
        }
        // The chosen icon and the name derived from it are written onto the row's own button
        // object before binding.
        dialog.setPositiveListener { sceneImg, scene ->
            scenePanelButton.sceneSetName = sceneImg
            scenePanelButton.name = DeviceUtil.getScenePanelButtonName(sceneImg)
            bindButtonScene(scenePanelButton, scene)
        }
        dialog.show(childFragmentManager, "u_scene")
    }

    /**
     * 绑定按钮的场景
     */
    private fun bindButtonScene(scenePanelButton: ScenePanelButton, scene: Scene) {
        safeLaunch {
            // 先解绑之前的绑定
            if (scenePanelButton.id.isNotEmpty()) {
                // Any existing binding is removed first. Its result is not checked, so the bind
                // below runs either way.
                viewModel.unbindScenePanelButton(scenePanelButton)
            }
            // On success the returned dataObject, cast to ScenePanelButton, is what gets sent to
            // configScenePanelButton, not the local button.
            val response = viewModel.bindScenePanelButton(mDevice.id, scene.id, scenePanelButton)
            if (response.success) {
                Log.d("bindButtonScene: ", (response.dataObject as ScenePanelButton).sceneSetName.toString())
                viewModel.configScenePanelButton(mDevice, scene, response.dataObject!!)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both a RESULT_OK result and the matching request code are needed.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_SCENE) {
            if (clickButton >= 0) {
                val scenePanelButton = intelliRVAdapter.getItem(clickButton)
                // 跳转选择场景界面选完后回来
                val result = data?.getParcelableExtra<Scene>("/scene/select")
                // A missing extra or a null intent leaves the button unchanged.
                if (result != null) {
                    bindButtonScene(scenePanelButton, result)
                }
            }
        }
    }

    private fun showConfigGestureDialog() {
        // The gesture dialog has only a confirm action, which just dismisses it.
        val conGestureDialog = MultiPanelConfigGestureDialog()
        conGestureDialog.setPositiveListener {
            conGestureDialog.dismiss()
        }
        conGestureDialog.show(childFragmentManager, "gesture")
    }

    /**
     * 删除场景
     */
    internal fun deleteScene(sceneName: String, adapterPosition: Int) {
        // For example, a scene named Home gives the text 确定要解绑Home吗?
        val content = "确定要解绑$sceneName" + "吗?"
        val negativeText = getString(R.string.common_cancel)
        val positiveText = getString(R.string.common_sure2)
        val dialog = CommonDialog("解绑场景", content, negativeText, positiveText)
        dialog.setNegativeListener {
            dialog.dismiss()
        }
        dialog.setPositiveListener {
            dialog.dismiss()
            // The adapter position captured when the menu was clicked is used, so it must still
            // point at the same row when the user confirms.
            unbindButtonScene(adapterPosition)
        }
        dialog.show(childFragmentManager, "delete")
    }

}
