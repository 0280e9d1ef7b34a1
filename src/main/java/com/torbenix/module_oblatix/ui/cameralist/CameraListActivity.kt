/*
 * Runs a chain of account steps before any camera is listed: the master token, then the home's
 * child account, then its token. Each step stops the chain with a toast when it fails. Only once
 * the token holds does a child coroutine start streaming the account's stored cameras into a
 * two-column paging grid. Meanwhile the server list is fetched, missing snapshots are taken one by
 * one, and the adapter is refreshed after each stage.
 */
package com.torbenix.module_oblatix.ui.cameralist

import android.app.Activity
import android.content.Intent
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torbenix.module_oblatix.R
import com.torbenix.module_oblatix.repo.OblatixRepo
import com.torbenix.module_oblatix.ui.cameravideo.CameraVideoActivity
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch
import pers.dpal.common.base.BaseViewModelActivity
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.ToastUtils

/**
 * The cameras of a home (extra homeId): the home's EZVIZ child account and its token are fetched (or the account
 * created), the camera list refreshed into Room and shown page by page with names and snapshots; a camera opens
 * its live view.
 */
class CameraListActivity : BaseViewModelActivity<CameraListViewModel>() {

    companion object activityClass {
        /**
         * Points at the live instance for outside code; onDestroy clears it only if no newer
         * instance has replaced it.
         */
        var cameraListActivity: Activity? = null
    }

    lateinit var homeId: String

    val adapter = CameraListAdapter { camera ->
        val intent = Intent(this, CameraVideoActivity::class.java)
        intent.putExtra("camera", camera)
        startActivity(intent)
    }

    override fun getLayoutId() = R.layout.activity_camera_list

    override fun preInitView() {
        cameraListActivity = this
        homeId = intent.getStringExtra("homeId") ?: ""
        // the SDK is set up before any camera call
        OblatixRepo.INSTANCE.initSdk(application)
    }

    override fun initView() {
        val rv = findViewById<RecyclerView>(R.id.rv_camera)
        rv.layoutManager = GridLayoutManager(this, 2)
        rv.adapter = adapter
    }

    override fun initData() {
        safeLaunch {
            val master = viewModel.fetchMasterAccountToken().first()
            if (!master.success) {
                ToastUtils.showToast(master.msg)
                return@safeLaunch
            }
            val account = viewModel.fetchChildAccount(homeId)
                .catch { ToastUtils.showToast(it.message) }
                .firstOrNull() ?: return@safeLaunch
            val token = viewModel.fetchChildAccountToken(account).first()
            // Both a "200" code and a non-null token are needed, since the token's accessToken is
            // read below.
            if (token.code != "200" || token.data == null) {
                ToastUtils.showToast(token.msg)
                return@safeLaunch
            }
            // Started in its own coroutine so that collecting the pages does not hold up the steps
            // below; collectLatest drops an older page set when a newer one arrives.
            launch { viewModel.fetchLocalCameraPager(account.accountId).collectLatest { adapter.submitData(it) } }
            val cameras = viewModel.fetchCameraList(token.data.accessToken, 0, 50).first()
            // Reloads the grid from the stored cameras once the server list has come back.
            adapter.refresh()
            // cameras without a snapshot get one taken
            cameras.data?.filter { it.picUrl.isNullOrEmpty() }?.forEach {
                // first() waits for each capture, so snapshots are taken one after another, not in
                // parallel.
                viewModel.fetchOblatixCameraCapture(it).first()
            }
            adapter.refresh()
        }
    }

    override fun bindListener() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (cameraListActivity == this) cameraListActivity = null
    }
}
