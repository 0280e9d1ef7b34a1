/*
 * Collects the current home from the view model's flow and rebuilds the index screen when it
 * changes. Each emission sets the title bar background; a non-null home not already shown is then
 * stored, announced with a sticky HomeEvent, and followed by every init step.
 */
package com.torbenix.kshome.ui.index

import android.util.Log
import android.widget.ImageView
import android.widget.TextView

import com.torbenix.kshome.R
import com.torbenix.service_home.db.entity.Home
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect

import org.greenrobot.eventbus.EventBus

import pers.dpal.common.dialog.CommonLoadingDialog
import pers.dpal.common.event.HomeEvent
import pers.dpal.common.util.ResUtil
import pers.dpal.common.util.SPUtil
import pers.dpal.common.util.imageloader.ImageLoader

internal suspend fun IndexFragment.observeHome() {
    viewModel.fetchCurrentHome()
        .catch {
            view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
            Log.d("TAG--", "获取家庭列表失败")
            CommonLoadingDialog.dismiss()
        }.collect { it: Home? ->
            val bgImage = "bg_" + (it?.imgUrl ?: "home_01")

            val id = ResUtil.getResourceID(context, "drawable", bgImage)
            ImageLoader.loadImage(id, view!!.findViewById<ImageView>(R.id.titlebar), id)

            // The background is set even for null, but nothing else runs without a home.
            it?:return@collect
            view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
            // The same home is already shown
            if(home!=null&&home!!.id==it.id)return@collect
            // The sticky post lets subscribers registered later still receive this home id.
            EventBus.getDefault().postSticky(HomeEvent(it.id))
            home = it
            SPUtil.putBoolean("id_shared_home", home!!.appUserHomeRelation == 1)

                view!!.findViewById<TextView>(R.id.tv_home).text = it.name
            newbieGuideGatewayNull()
            initGateway()
            initIndex()
            initDeviceProduct()
            initScene()
            initUnreadMsgCount()
            initGeofencing()
            initDevice()
            initGroup()
        }
}
