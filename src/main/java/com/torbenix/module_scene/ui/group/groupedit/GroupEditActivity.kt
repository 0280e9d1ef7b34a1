/*
 * Shows an existing group passed in the intent, lets the user rename it, and saves the new name
 * through GroupEditViewModel. initView reads the group and dereferences it with !!, so a missing
 * extra throws there. The group's type decides whether the light section or the curtain section is
 * shown, along with its matching separator line. The title bar's right text launches the update
 * and finishes the screen only when the response reports success.
 */
package com.torbenix.module_scene.ui.group.groupedit

import android.view.View
import android.widget.LinearLayout
import com.torbenix.module_scene.R
import com.torbenix.service_scene.db.entity.Group
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import pers.dpal.common.base.BaseViewModelActivity
import pers.dpal.common.dialog.SimpleEditDialog
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.IdsUtils
import pers.dpal.common.util.ToastUtils
import pers.dpal.common.widget.itemview.SimpleItem2View
import pers.dpal.common.widget.titlebar.TitleBar

class GroupEditActivity :
    BaseViewModelActivity<GroupEditViewModel>() {

    override fun getLayoutId() = R.layout.activity_group_edit
    var group: Group? = null
    /**
     * Holds the edited name, seeded from the group in initView and replaced by the dialog; it is
     * sent to the view model alongside the group.
     */
    var name: String = ""
    override fun initView() {
        // The extra is read under the key "groupAction"; every later use in initView assumes it is
        // present.
        group = intent.getParcelableExtra<Group>("groupAction")

        findViewById<SimpleItem2View>(R.id.item_groupupdate_name).setOnClickListener {
            showSetSceneNameDialog()
        }
        name = group!!.name

        findViewById<SimpleItem2View>(R.id.item_groupupdate_name).setContent(name)

        // Only "light" and "curtain" are handled here; any other type leaves both sections at
        // their layout-defined visibility.
        if (group!!.type == "light"){
            findViewById<LinearLayout>(R.id.ll_light).visibility=View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_curtains).visibility=View.GONE
            findViewById<View>(R.id.line_light).visibility=View.VISIBLE
            findViewById<View>(R.id.line_curtains).visibility=View.GONE
        }else if(group!!.type == "curtain"){
            findViewById<LinearLayout>(R.id.ll_curtains).visibility=View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_light).visibility=View.GONE
            findViewById<View>(R.id.line_curtains).visibility=View.VISIBLE
            findViewById<View>(R.id.line_light).visibility=View.GONE
        }

    }

    override fun bindListener() {
            findViewById<TitleBar>(R.id.tb_title).setOnRightTextClickListener {
            if (IdsUtils.isFastClick()) {
                safeLaunch {
                    group?.let {
                        // Exceptions inside the flow are printed and swallowed by catch, so a
                        // failed update neither shows a toast nor closes the screen; a response
                        // with success false also keeps the screen open.
                        viewModel.updateScene(it, name)
                            .catch { e -> e.printStackTrace() }
                            .collect {
                                if (it.success) {
                                    ToastUtils.showToast(it.msg)
                                    finish()
                                }
                            }
                    }
                }
            }
        }
    }



    override fun initData() {

    }

    private fun showSetSceneNameDialog() {
        val title = getString(R.string.scene_group_set_name_title)
        // The dialog opens prefilled with the current name, which is the group's own name until
        // the user edits it.
        val content = name ?: ""
        val negativeText = getString(R.string.common_cancel)
        val positiveText = getString(R.string.common_sure2)
        val dialog = SimpleEditDialog(title, content, negativeText, positiveText)
        dialog.setNegativeListener { dialog.dismiss() }
        dialog.setPositiveListener { text ->
            name = text
            findViewById<SimpleItem2View>(R.id.item_groupupdate_name).setContent(text)
            dialog.dismiss()
        }
        dialog.show(supportFragmentManager, "set_name")
    }




}
