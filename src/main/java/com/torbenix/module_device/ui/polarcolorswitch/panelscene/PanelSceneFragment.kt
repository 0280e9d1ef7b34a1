/*
 * Shows a scene panel device's buttons in a swipeable list and lets the user bind, switch or
 * unbind the scene each button triggers. initView fills the adapter with placeholder buttons whose
 * count depends on the device's product type. initData requests the stored buttons and replaces
 * the placeholders whenever the view model's flow emits a non-empty list. Tapping a row opens an
 * icon-and-scene dialog, while the right swipe menu either opens a scene picker, whose result
 * returns through onActivityResult, or asks to unbind. Binding and unbinding both go through the
 * view model, which is then asked to configure the device with the chosen scene or a blank one.
 */
package com.torbenix.module_device.ui.polarcolorswitch.panelscene

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.launcher.ARouter
import com.torbenix.module_device.R
import com.torbenix.module_device.dialog.MultiPanelConfigGestureDialog
import com.torbenix.module_device.dialog.UScenePanelButtonDialog
import com.torbenix.module_device.ui.devicedetail.BaseDeviceDetailFragment
import com.torbenix.module_device.util.DeviceUtil
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.db.entity.ScenePanelButton
import com.torbenix.service_device.deviceaction.ZyMbAction
import com.torbenix.service_scene.db.entity.Scene
import com.google.gson.Gson
import com.yanzhenjie.recyclerview.OnItemClickListener
import com.yanzhenjie.recyclerview.OnItemMenuClickListener
import com.yanzhenjie.recyclerview.SwipeMenuBridge
import com.yanzhenjie.recyclerview.SwipeMenuCreator
import com.yanzhenjie.recyclerview.SwipeMenuItem
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import kotlinx.android.synthetic.main.panel_scene_fragment.*
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import pers.dpal.common.base.rv.itemdecoration.SpaceItemDecoration
import pers.dpal.common.dialog.CommonDialog
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.DensityUtil
import pers.dpal.common.util.NewLinearLayoutManager
import pers.dpal.common.util.ToastUtils

/**
 * The device is taken by the constructor and also assigned to mDevice in init, which every later
 * lookup of product type, property or id reads.
 */
class PanelSceneFragment(device: Device) :
    BaseDeviceDetailFragment<PanelSceneViewModel>(device) {

    companion object {
        fun newInstance(device: Device) = PanelSceneFragment(device)
    }

    lateinit var buttonRVAdapter: PanelSceneAdapter

    /**
     * Request code given to ARouter's navigation for the scene picker; onActivityResult only acts
     * on results carrying this code.
     */
    private val REQUEST_SCENE = 9000

    /**
     * Default icon names given to the first buttons in order; buttons past its six entries get no
     * default icon.
     */
    private val uPanelButtonIcons = arrayOf("01", "29", "30", "02", "28", "31")

    init {
        mDevice = device
    }

    override fun getLayoutId() = R.layout.panel_scene_fragment

    override fun bindListener() {
    }

    override fun initView() {
        buttonRVAdapter = PanelSceneAdapter(viewModel)
        initSwipeMenu()
        rv_buttons.run {
            layoutManager = NewLinearLayoutManager(this@PanelSceneFragment.context)
            rv_buttons.addItemDecoration(SpaceItemDecoration(15f))
            adapter = buttonRVAdapter
        }
        initButtons()
    }

    override fun initData() {
        safeLaunch {
            viewModel.fetchScenePanelButtons(mDevice.id)
        }
        observeScenePanelButton()
    }

    /**
     * Maps the device's product type to its number of panel buttons and returns 0 for unknown
     * types, so initButtons then creates no rows.
     */
    private fun getButtonSize(): Int {
        return when (mDevice.productType) {
            "02" -> 3
            "03" -> 8
            "04" -> 6
            "05" -> 6
            "06" -> 4
            "07" -> 3
            "08" -> 6
            "09" -> 4
            "10" -> 6
            "0A" -> {
                // Type 0A reads its count from the device's JSON property, and Gson yields null
                // for a null or empty property, so a default ZyMbAction is used instead. A
                // sceneCount of 6 gives six buttons, while 0 falls back to four.
                var property = Gson().fromJson(mDevice.property, ZyMbAction::class.java)
                if (property == null) {
                    property = ZyMbAction()
                }
                if (property.sceneCount.toInt() != 0) {
                    property.sceneCount.toInt()
                } else {
                    4
                }
            }
            else -> 0
        }
    }

    /**
     * 初始化场景按钮
     */
    private fun initButtons() {
        // Builds placeholders numbered from 1 and marked unbound, so the list shows every button
        // before stored ones arrive; for type 03 with eight buttons, rows 1 to 6 get the default
        // icons and rows 7 and 8 get none.
        val panelButtons = arrayListOf<ScenePanelButton>()
        val size = getButtonSize()
        for (i in 0 until size) {
            val button = ScenePanelButton()
            button.wayNumber = i + 1
            button.name = "按钮${i + 1}"
            button.sceneName = "未绑定"
            if (i < uPanelButtonIcons.size) {
                button.sceneSetName = uPanelButtonIcons[i] // 默认图标
            }
            panelButtons.add(button)
        }
        // getButtonSize always returns 3 for type 07, so indices 0 to 2 exist; they are renamed to
        // press once, press twice and long press.
        if (mDevice.productType == "07") {
            panelButtons[0].name = "按一下"
            panelButtons[1].name = "按两下"
            panelButtons[2].name = "长按"
        }
        // Clearing before adding keeps a repeated call from duplicating rows.
        buttonRVAdapter.clear()
        buttonRVAdapter.addAll(panelButtons)
        buttonRVAdapter.notifyDataSetChanged()
    }

    private fun observeScenePanelButton() {
        safeLaunch {
            // An empty emission is ignored, so the placeholders stay visible when nothing is
            // stored for the device.
            viewModel.scenePanelButtons.collect { buttons ->
                if (buttons.isNotEmpty()) {
                    buttonRVAdapter.clear()
                    buttonRVAdapter.addAll(buttons)
                    buttonRVAdapter.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * 初始化滑动删除设置
     */
    private fun initSwipeMenu() {
        rv_buttons.setSwipeMenuCreator(mSwipeMenuCreator)
        rv_buttons.setOnItemMenuClickListener(SwipeMenuItemClickListener())
        rv_buttons.setOnItemClickListener(SwipeItemClickListener())
    }

    /**
     * Adds two right-side items to each row, and their order sets menuBridge.position in the click
     * listener: 0 for the switch item, 1 for the unbind item.
     */
    private val mSwipeMenuCreator = SwipeMenuCreator { _, rightMenu, _ ->
        val configItem = SwipeMenuItem(context).apply {
            setText("切换")
            setTextSize(14)
            setTextColor(Color.WHITE)
            setWidth(DensityUtil.dp2px(54.5f))
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
            setBackgroundColor(ResourcesCompat.getColor(resources, R.color.orange3, null))
        }
        rightMenu?.addMenuItem(configItem)

        val deleteItem = SwipeMenuItem(context).apply {
            setText("解绑")
            setTextSize(14)
            setTextColor(Color.WHITE)
            setWidth(DensityUtil.dp2px(54.5f))
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
            setBackground(R.drawable.group_shape_half_angle)
        }
        rightMenu?.addMenuItem(deleteItem)
    }

    private inner class SwipeMenuItemClickListener : OnItemMenuClickListener {
        override fun onItemClick(menuBridge: SwipeMenuBridge, position: Int) {
            menuBridge.closeMenu()
            // checkHome runs inside a coroutine on every tap, so permission is checked each time
            // rather than cached.
            lifecycleScope.launch {
                when (menuBridge.direction) {
                    SwipeRecyclerView.RIGHT_DIRECTION -> {
                        when (menuBridge.position) {
                            0 -> { // [切换]
                                val hasPermission = viewModel.checkHome()
                                if (hasPermission) {
                                    // The row index is kept because the picker's result reaches
                                    // onActivityResult without a position; the row's current
                                    // localSceneId is passed to the picker under the route path as
                                    // the key.
                                    clickButton = position
                                    ARouter.getInstance().build("/scene/select")
                                        .withString("/scene/select", buttonRVAdapter.getItem(position).localSceneId)
                                        .navigation(activity, REQUEST_SCENE)
                                } else {
                                    ToastUtils.showToast(R.string.operation_no_permission)
                                }
                            }
                            else -> { // [解绑]
                                val hasPermission = viewModel.checkHome()
                                if (hasPermission) {
                                    val button = buttonRVAdapter.getItem(position)
                                    // A button with no id, or one still showing the unbound name,
                                    // has nothing to unbind, so both cases show the same toast;
                                    // otherwise the confirmation dialog opens.
                                    if (TextUtils.isEmpty(button.id)) {
                                        ToastUtils.showToast(R.string.scene_panel_button_no_scene)
                                    } else if (button.sceneName == "未绑定") {
                                        ToastUtils.showToast(R.string.scene_panel_button_no_scene)
                                    } else {
                                        deleteScene(button.sceneName.toString(), position)
                                    }
                                } else {
                                    ToastUtils.showToast(R.string.operation_no_permission)
                                }
                            }
                        }
                    }
                    SwipeRecyclerView.LEFT_DIRECTION -> {}
                }
            }
        }
    }

    private inner class SwipeItemClickListener : OnItemClickListener {
        override fun onItemClick(itemView: View, position: Int) {
            val button = buttonRVAdapter.getItem(position)
            showUPanelDialog(button)
        }
    }

    /**
     * Runs only after the user confirms in deleteScene. The device is reconfigured only when the
     * view model reports a successful unbind, using a blank Scene with an empty name and code 99.
     */
    private fun unbindButtonScene(position: Int) {
        safeLaunch {
            val button = buttonRVAdapter.getItem(position)
            val ret = viewModel.unbindScenePanelButton(button)
            if (ret.success) {
                val scene = Scene()
                scene.name = ""
                scene.code = 99
                viewModel.configScenePanelButton(mDevice, scene, button)
            }
        }
    }

    /**
     * Adapter index of the row whose switch item opened the scene picker; it stays -1 until one is
     * chosen, and onActivityResult ignores results while it is negative.
     */
    var clickButton = -1

    private fun showUPanelDialog(scenePanelButton: ScenePanelButton) {
        val dialog = UScenePanelButtonDialog(scenePanelButton)
        // On confirm the row object itself is changed, taking the icon file name and the name
        // DeviceUtil derives from it, before the scene is bound.
        dialog.positiveListener = { icon, scene ->
            scenePanelButton.sceneSetName = icon // 设置图标文件名
            scenePanelButton.name = DeviceUtil.getScenePanelButtonName(icon)
            bindButtonScene(scenePanelButton, scene)
        }
        dialog.show(childFragmentManager, "u_scene")
    }

    private fun bindButtonScene(scenePanelButton: ScenePanelButton, scene: Scene) {
        safeLaunch {
            // A non-empty id means the button is already stored, so its old binding is removed
            // first. That result is not checked, so the new bind always follows, and device
            // configuration runs only after a successful bind.
            if (scenePanelButton.id.isNotEmpty()) {
                /**
                 * 更换绑定的场景前先解绑原场景
                 */
                viewModel.unbindScenePanelButton(scenePanelButton)
            }
            val bindRet = viewModel.bindScenePanelButton(mDevice.id, scene.id, scenePanelButton)
            if (bindRet.success) {
                viewModel.configScenePanelButton(mDevice, scene, scenePanelButton)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results for other requests, cancelled pickers and results with no chosen row are all
        // dropped; a missing Scene extra also skips binding.
        if ((resultCode == RESULT_OK) && (requestCode == REQUEST_SCENE) && (clickButton >= 0)) {
            val button = buttonRVAdapter.getItem(clickButton)
            val scene = if (data != null) data.getParcelableExtra<Scene>("/scene/select") else null
            if (scene != null) {
                bindButtonScene(button, scene)
            }
        }
    }

    /**
     * Opens the gesture configuration dialog, whose positive button only closes it.
     */
    private fun showConfigGestureDialog() {
        val dialog = MultiPanelConfigGestureDialog()
        dialog.setPositiveListener {
            dialog.dismiss()
        }
        dialog.show(childFragmentManager, "gesture")
    }

    /**
     * Shows a confirmation dialog naming the bound scene; only the positive button calls
     * unbindButtonScene with the row position.
     */
    private fun deleteScene(sceneName: String, adapterPosition: Int) {
        val title = "确定要解绑${sceneName}吗?"
        val cancel = getString(R.string.common_cancel)
        val confirm = getString(R.string.common_sure2)
        val dialog = CommonDialog("解绑场景", title, cancel, confirm)
        dialog.setNegativeListener {
            dialog.dismiss()
        }
        dialog.setPositiveListener {
            dialog.dismiss()
            unbindButtonScene(adapterPosition)
        }
        dialog.show(childFragmentManager, "delete")
    }

}
