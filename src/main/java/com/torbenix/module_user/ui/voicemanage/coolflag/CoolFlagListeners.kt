package com.torbenix.module_user.ui.voicemanage.coolflag

import android.content.Intent
import com.torbenix.module_user.entity.KuqiBean
import com.torbenix.module_user.ui.voicemanage.coolflag.edit.CoolFlagEditActivity
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.ToastUtils

/** A panel's name: its settings (name and homes). */
class ItemNameClickListener(private val activity: CoolFlagActivity) {
    fun onClick(item: KuqiBean, position: Int) {
        activity.startActivity(
            Intent(activity, CoolFlagEditActivity::class.java)
                .putExtra("id", item.id).putExtra("homeid", item.homeId).putExtra("name", item.name)
        )
    }
}

/** "Sync": sends the panel its device list again and shows the server's answer. */
class SynchronizationClickListener(private val activity: CoolFlagActivity) {
    fun onClick(item: KuqiBean) {
        activity.safeLaunch { ToastUtils.showToast(activity.viewModel.synchronization(item.id).msg) }
    }
}
