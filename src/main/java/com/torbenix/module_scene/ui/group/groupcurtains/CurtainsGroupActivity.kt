/*
 * Controls a curtain group. The group arrives as the "groupScene" extra, and its name is kept
 * current from the local group record. Three buttons send a control code through the view model,
 * and the message of the reply is shown as a toast.
 */
package com.torbenix.module_scene.ui.group.groupcurtains

import android.content.Intent
import android.widget.TextView

import com.torbenix.module_scene.R
import com.torbenix.module_scene.ui.group.grouplights.groupinformation.GroupInformationActivity
import com.torbenix.service_scene.db.entity.Group

import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect

import pers.dpal.common.base.BaseViewModelActivity
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.IdsUtils
import pers.dpal.common.util.ToastUtils
import pers.dpal.common.widget.titlebar.TitleBar

/**
 * 窗帘群组: opens, pauses or closes every curtain of the group ("groupScene"); the title bar's icon opens the
 * group's information.
 */
class CurtainsGroupActivity : BaseViewModelActivity<CurtainsGroupViewModel>() {

    var group: Group? = null

    override fun getLayoutId() = R.layout.activity_curtains_group

    override fun initView() {
        // This is null when the extra is missing; initData and control then do nothing.
        group = intent.getParcelableExtra("groupScene")
        findViewById<TitleBar>(R.id.tb_title).setTitle(group?.name)
    }

    override fun initData() {
        safeLaunch {
            // Errors end the flow silently. Each emitted group replaces the held one, so later
            // commands and the information screen use the latest copy.
            viewModel.getLocalGroupName(group ?: return@safeLaunch).catch { }.collect {
                group = it
                findViewById<TitleBar>(R.id.tb_title).setTitle(it.name)
            }
        }
    }

    override fun bindListener() {
        // The codes are "1" for open, "3" for pause and "2" for close, as read by
        // CurtainsGroupViewModel.control.
        findViewById<TextView>(R.id.tv_open).setOnClickListener { control("1") }
        findViewById<TextView>(R.id.tv_pause).setOnClickListener { control("3") }
        findViewById<TextView>(R.id.tv_close).setOnClickListener { control("2") }
        findViewById<TitleBar>(R.id.tb_title).setOnRightIconClickListener {
            if (IdsUtils.isFastClick()) {
                startActivity(Intent(this, GroupInformationActivity::class.java).putExtra("GROUP_INFOR", group))
            }
        }
    }

    private fun control(open: String) {
        val target = group ?: return
        // The toast shows whatever message the response carries, whether the command succeeded or
        // not.
        safeLaunch { ToastUtils.showToast(viewModel.control(target, open).msg) }
    }
}
