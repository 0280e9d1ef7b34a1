/*
 * Shows a fixed list of server base URLs and lets the user pick one or type their own. Either
 * choice is saved with SPUtil under the key base_url, and the app is then restarted through
 * RestartAPPTool. initView sets up the list, initData fills it with four entries, and bindListener
 * sends list taps and the edit button down that same save-and-restart path.
 */
package com.torbenix.module_user.ui.switchurl.server

import android.content.Context
import android.widget.Button
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.torbenix.module_user.R
import com.torbenix.module_user.entity.BaseUrlEntity
import com.torbenix.module_user.ui.switchurl.service.RestartAPPTool
import pers.dpal.common.base.BaseViewModelActivity
import pers.dpal.common.base.rv.itemdecoration.LinearItemDecoration
import pers.dpal.common.dialog.SimpleEditDialog
import pers.dpal.common.util.IdsUtils
import pers.dpal.common.util.NewLinearLayoutManager
import pers.dpal.common.util.SPUtil
import pers.dpal.common.util.ToastUtils

class BaseUrlServerActivity : BaseViewModelActivity<BaseUrlServerViewModel>() {

    /**
     * Created once with the activity, so the list set up in initView and the entries added in
     * initData use the same adapter.
     */
    private var baseUrlServerRVadapter = BaseUrlServerRVadapter()

    override fun getLayoutId(): Int {
        return R.layout.activity_base_url_server
    }

    override fun initView() {
        val context: Context = this
        findViewById<RecyclerView>(R.id.rv_url).layoutManager = NewLinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.rv_url).addItemDecoration(
            LinearItemDecoration(
                context, 10f,
                ResourcesCompat.getColor(resources, android.R.color.transparent, null)
            )
        )
        findViewById<RecyclerView>(R.id.rv_url).adapter = baseUrlServerRVadapter
    }

    override fun initData() {
        baseUrlServerRVadapter.run {
            // Clearing first means that calling initData again still leaves four rows instead of
            // eight.
            clear()
            add(BaseUrlEntity("https://api.server.example/", "正式地址"))
            add(BaseUrlEntity("http://test.server.example/", "测试地址"))
            add(BaseUrlEntity("http://192.168.0.50:8089/", "开发者甲本地"))
            add(BaseUrlEntity("http://192.168.0.99/", "开发者乙本地"))
            notifyDataSetChanged()
        }

    }


    override fun bindListener() {
        // The second argument is the tapped position, used to look up the entry whose url is
        // saved.
        baseUrlServerRVadapter.setOnItemClickListener { _, p1 ->
            if (IdsUtils.isFastClick()) {
                SPUtil.putString("base_url",baseUrlServerRVadapter.getItem(p1).url)
                ToastUtils.showToast("服务器地址已变更 1秒后将重启app")
                RestartAPPTool.restart(this)
            }

        }
        findViewById<Button>(R.id.bt_deit).setOnClickListener {
            if (IdsUtils.isFastClick()) {
                showModifyServerDialog();
            }

        }

    }

    private fun showModifyServerDialog() {
        val simpleEditDialog = SimpleEditDialog("请输入服务器地址", "")

        simpleEditDialog.setPositiveListener {
            // Only an empty string is refused. Any other text, even a single space, is saved
            // unchanged.
            if (it.isEmpty()) {
                ToastUtils.showToast("服务器地址不能为空！")
            } else {
                SPUtil.putString("base_url",it)
                ToastUtils.showToast("服务器地址已变更 1秒后将重启app")
                RestartAPPTool.restart(this)
            }
        }
        // The dialog is shown through the activity's fragment manager under the tag edit.
        simpleEditDialog.show(supportFragmentManager, "edit")

    }

}
