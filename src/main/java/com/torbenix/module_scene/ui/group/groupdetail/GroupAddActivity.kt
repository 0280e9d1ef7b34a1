/*
 * Lets the user choose a name and a type for a new group, asks GroupAddViewModel to create it, and
 * closes the screen on success. The name row opens a text dialog and the category row opens an
 * option picker. Both write into the activity's fields and show the choice on their row. The title
 * bar's right text starts the save path: validation, then a guarded launch that collects the view
 * model's flow, with the requesting flag stopping a second submit while one is pending.
 */
package com.torbenix.module_scene.ui.group.groupdetail

import com.torbenix.module_scene.R
import com.torbenix.module_scene.dialog.SelectOptionsDialog
import kotlinx.coroutines.flow.collect
import pers.dpal.common.base.BaseViewModelActivity
import pers.dpal.common.dialog.SimpleEditDialog
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.IdsUtils
import pers.dpal.common.util.ToastUtils
import pers.dpal.common.widget.itemview.SimpleItem2View
import pers.dpal.common.widget.titlebar.TitleBar

class GroupAddActivity : BaseViewModelActivity<GroupAddViewModel>() {

    /**
     * Set just before the add request is launched and cleared when the flow emits a response,
     * whether it succeeded or not; addGroupScene returns at once while it is true.
     */
    var requesting = false

    /**
     * Defaults to "light", which matches the category row text set in initView, so saving works
     * without opening the picker; the picker can change it to "curtain" or "rgbw".
     */
    var type: String = "light"

    /**
     * Starts empty, so saving is refused with a toast until the name dialog fills it in.
     */
    var name: String = ""

    override fun getLayoutId() = R.layout.activity_group_add

    override fun initView() {
        findViewById<SimpleItem2View>(R.id.item_groupadd_name).setOnClickListener {
            showSetSceneNameDialog()
        }
        findViewById<SimpleItem2View>(R.id.item_groupadd_icon).setOnClickListener {
            showSelectGatewayStateDialog()
        }
        // This is only the row's display text; the name field stays empty until the dialog's
        // positive button is pressed.
        findViewById<SimpleItem2View>(R.id.item_groupadd_name).setContent("请输入群组名称")
        findViewById<SimpleItem2View>(R.id.item_groupadd_icon).setContent("灯光类")
    }

    override fun bindListener() {
        findViewById<TitleBar>(R.id.tb_title).setOnRightTextClickListener {
            if (IdsUtils.isFastClick()) {
                saveGroup()
            }
        }
    }

    private fun saveGroup() {
        // The checks run in order, so a missing name is reported before a missing type, and the
        // request is sent only when both are non-empty.
        if(name.isEmpty()) {
            ToastUtils.showToast(com.torbenix.module_scene.R.string.scene_need_name)
            return
        }
        if(type.isEmpty()) {
            ToastUtils.showToast(R.string.scene_need_type)
            return
        }
        addGroupScene()
    }
    override fun initData() {
    }

    private fun addGroupScene() {
        if (requesting) return
        requesting = true
        safeLaunch {
            // Each emitted response clears requesting, but only a successful one shows its message
            // and finishes the activity, so a failed response leaves the entered values on screen
            // for another try.
            viewModel.addGroupScene(name, type).collect {
                requesting = false
                if (it.success) {
                    ToastUtils.showToast(it.msg)
                    finish()
                }
            }
        }
    }

    private fun modifyGroupScene() {
        if (requesting) return
        requesting = true
    }

    private fun showSetSceneNameDialog() {
        val title = getString(R.string.scene_group_set_name_title)
        val content = name ?: ""
        val negativeText = getString(R.string.common_cancel)
        val positiveText = getString(R.string.common_sure2)
        val dialog = SimpleEditDialog(title, content, negativeText, positiveText)
        dialog.setNegativeListener { dialog.dismiss() }
        // The text is stored as entered; an empty entry clears the name again and makes saving
        // refuse.
        dialog.setPositiveListener { text ->
            name = text
            findViewById<SimpleItem2View>(R.id.item_groupadd_name).setContent(text)
            dialog.dismiss()
        }
        dialog.show(supportFragmentManager, "set_name")
    }

    private fun showSelectGatewayStateDialog() {
        val options = arrayListOf(
            getString(R.string.auto_head_group_state_protection),
            "窗帘类",
            "RGBW类"
        )
        val dialog = SelectOptionsDialog( "选择类别", options)
        // The choice is matched on the option's display text, not its index, and an option that
        // matches none of the three branches leaves type and the row unchanged.
        dialog.setPositiveListener { option, index ->
            when (option)
            {
                "灯光类"->{
                type = "light"
                    findViewById<SimpleItem2View>(R.id.item_groupadd_icon).setContent(option)
                }
                "窗帘类"->{
                type = "curtain"
                    findViewById<SimpleItem2View>(R.id.item_groupadd_icon).setContent(option)
            }


                "RGBW类"->{
                type = "rgbw"
                    findViewById<SimpleItem2View>(R.id.item_groupadd_icon).setContent(option)

                }
            }

        }
        dialog.show(supportFragmentManager, "gateway_state")
    }



}
