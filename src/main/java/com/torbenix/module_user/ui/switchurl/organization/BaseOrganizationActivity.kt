/*
 * Lets the user pick or type an organization code, saves it in shared preferences under
 * base_organizationCode and restarts the app. initView and initData build a three-column grid of
 * two preset codes, where each BaseUrlEntity's url field holds the code and its name field holds
 * the label. Tapping a preset and confirming the edit dialog end in the same steps: store the
 * code, show a toast, then call RestartAPPTool.restart(this).
 */
package com.torbenix.module_user.ui.switchurl.organization

import android.widget.Button
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torbenix.module_user.R
import com.torbenix.module_user.entity.BaseUrlEntity
import com.torbenix.module_user.ui.switchurl.service.RestartAPPTool
import pers.dpal.common.base.BaseViewModelActivity
import pers.dpal.common.base.rv.itemdecoration.GridItemDecoration
import pers.dpal.common.dialog.SimpleEditDialog
import pers.dpal.common.util.IdsUtils
import pers.dpal.common.util.SPUtil
import pers.dpal.common.util.ToastUtils

class BaseOrganizationActivity : BaseViewModelActivity<BaseOrganizationViewModel>() {

    private var baseOrganizationRVadapter = BaseOrganizationRVadapter()

    override fun getLayoutId(): Int = R.layout.activity_base_organization

    override fun initView() {
        val rv_url = findViewById<RecyclerView>(R.id.rv_url)
        rv_url.layoutManager = GridLayoutManager(this, 3)
        rv_url.addItemDecoration(
            GridItemDecoration(
                this,
                9.5f, 9.5f,
                ResourcesCompat.getColor(resources, android.R.color.transparent, null)
            ).apply { this.setShowTop(true); this.setColumn(3) }
        )
        rv_url.adapter = baseOrganizationRVadapter
    }

    override fun initData() {
        baseOrganizationRVadapter.clear()
        baseOrganizationRVadapter.add(
            BaseUrlEntity(
                "zyzn",
                "示例公司正式组织编码"
            )
        )
        baseOrganizationRVadapter.add(
            BaseUrlEntity(
                "rjbcs",
                "示例公司软件部测试组织编码"
            )
        )
        baseOrganizationRVadapter.notifyDataSetChanged();
    }

    override fun bindListener() {
        // The bt_deit button opens the free-text dialog and is guarded by isFastClick, the same
        // way the tile taps are.
        findViewById<Button>(R.id.bt_deit).setOnClickListener {
            if (IdsUtils.isFastClick()) {
                showModifyServerDialog()
            }
        }
        // Store the chosen organization code and restart the app to apply it
        baseOrganizationRVadapter.setOnItemClickListener { _, pos ->
            if (IdsUtils.isFastClick()) {
                // Stores the tapped entity's url field, so tapping the first tile saves "zyzn".
                // This key has to match the one written in showModifyServerDialog.
                SPUtil.putString(
                    "base_organizationCode",
                    baseOrganizationRVadapter.getItem(pos).url
                )
                ToastUtils.showToast("组织编码已变更 1秒后重启app")
                RestartAPPTool.restart(this)
            }
        }
    }

    private fun showModifyServerDialog() {
        // The dialog opens with an empty field and is shown under the fragment tag "edit".
        var dialog = SimpleEditDialog("请输入组织编码", "")
        dialog.setPositiveListener {
            // Only a zero-length entry is rejected, and then nothing is saved. A string of spaces
            // passes this check and is stored as typed.
            if (it.isEmpty()) {
                ToastUtils.showToast("组织编码不能为空！")
            } else {
                SPUtil.putString("base_organizationCode", it)
                ToastUtils.showToast("组织编码已变更 1秒后重启app")
                RestartAPPTool.restart(this)
            }
        }
        dialog.show(supportFragmentManager, "edit")
    }

}
