/*
 * Shows a three-column grid of two tiles and opens a settings screen for the tile that is tapped.
 * initView builds the grid and attaches switchUrlRVadapter, initData fills that adapter with two
 * BaseUrlEntity items, and bindListener maps the tapped position to a target activity. The
 * listener checks positions rather than entity contents, so the order of entries in initData
 * decides which screen each tile opens.
 */
package com.torbenix.module_user.ui.switchurl

import android.content.Intent
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torbenix.module_user.R
import com.torbenix.module_user.entity.BaseUrlEntity
import com.torbenix.module_user.ui.switchurl.organization.BaseOrganizationActivity
import com.torbenix.module_user.ui.switchurl.server.BaseUrlServerActivity
import pers.dpal.common.base.BaseViewModelActivity
import pers.dpal.common.base.rv.itemdecoration.GridItemDecoration
import pers.dpal.common.util.IdsUtils

class SwitchUrlActivity : BaseViewModelActivity<SwitchUrlViewModel>() {

    private var switchUrlRVadapter = SwitchUrlRVadapter()

    override fun getLayoutId(): Int = R.layout.activity_switch_url

    override fun initView() {
        val rv_url = findViewById<RecyclerView>(R.id.rv_url)
        rv_url.layoutManager = GridLayoutManager(this, 3)

        rv_url.addItemDecoration(
                GridItemDecoration(this,
                        9.5f, 9.5f,
                        ResourcesCompat.getColor(resources, android.R.color.transparent, null)).apply {
                    setShowTop(true)
                    // Kept equal to the layout manager's span count of 3.
                    setColumn(3)
                }
        )
        rv_url.adapter = switchUrlRVadapter
    }

    override fun initData() {
        // Clearing first leaves the adapter holding just these two entries after each call, and
        // notifyDataSetChanged then redraws the whole grid.
        switchUrlRVadapter.clear()
        switchUrlRVadapter.add(BaseUrlEntity("https://api.server.example/", "服务器地址"))
        switchUrlRVadapter.add(BaseUrlEntity("http://staging.server.example/", "组织编码"))
        switchUrlRVadapter.notifyDataSetChanged();
    }

    override fun bindListener() {
        // Position 0 opens the server settings, position 1 the organization code settings
        switchUrlRVadapter.setOnItemClickListener { _, pos ->
            if (pos == 0) {
                // Navigation happens only when IdsUtils.isFastClick() returns true, and any
                // position other than 0 or 1 does nothing.
                if (IdsUtils.isFastClick()) {
                    startActivity(Intent(this@SwitchUrlActivity, BaseUrlServerActivity::class.java))
                }
            } else if (pos == 1) {
                if (IdsUtils.isFastClick()) {
                    startActivity(Intent(this@SwitchUrlActivity, BaseOrganizationActivity::class.java))
                }
            }
        }
    }

}
