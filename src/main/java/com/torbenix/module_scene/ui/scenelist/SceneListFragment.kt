/*
 * Shows the home's local scenes in a list and lets the user run, edit or delete each one, or add a
 * new one from an empty-state view. A Flow from the view model drives the list: a null or empty
 * emission shows the inflated empty view, and a non-empty one fills the adapter and records the
 * count. The gateway and the automation count are loaded separately and checked together with that
 * count before the add screen opens. A sticky HomeEvent reloads the list whenever the fragment
 * starts, and a successful delete reloads the list and the automation count and posts MainEvent
 * notifications.
 */
package com.torbenix.module_scene.ui.scenelist

import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.os.Vibrator
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ImageSpan
import android.view.View
import android.view.ViewStub
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.torbenix.module_device.ui.adddevice.selectdevice.SelectDeviceActivity
import com.torbenix.module_scene.R
import com.torbenix.module_scene.ui.addsceneexecute.selectfunction.SelectFunctionActivity
import com.torbenix.module_scene.ui.scene.SceneActivity
import com.torbenix.service_device.db.entity.Gateway
import com.torbenix.service_scene.db.entity.Scene

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import pers.dpal.common.base.BaseViewModelFragment
import pers.dpal.common.base.rv.itemdecoration.LinearItemDecoration
import pers.dpal.common.dialog.CommonDialog
import pers.dpal.common.dialog.GatewayDialog
import pers.dpal.common.event.HomeEvent
import pers.dpal.common.event.MainEvent
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.net.Resource
import pers.dpal.common.util.IdsUtils
import pers.dpal.common.util.SPUtil
import pers.dpal.common.util.ToastUtils

class SceneListFragment : BaseViewModelFragment<SceneListViewModel>() {

    /**
     * Filled only by showSceneList and emptied by showEmpty, each followed by a full
     * notifyDataSetChanged.
     */
    val rvAdapter = SceneListRVAdapter()
    /**
     * Inflated from the ViewStub on the first empty result, because a ViewStub can be inflated
     * only once; the isInitialized checks guard each use.
     */
    lateinit var emptyView: View
    /**
     * The running local-scene collection; fetchLocalScenes cancels it before starting another, so
     * only one collector updates the adapter.
     */
    var job: Job? = null
    var vibrator: Vibrator? = null
    /**
     * Set only in showSceneList, and added to autosceneSize for the add-limit check.
     */
    var sceneSize: Int = 0
    /**
     * Exposed as a plain public field to Java callers; it changes only when a non-empty automation
     * list is emitted, so a null or empty emission keeps the previous count.
     */
    @JvmField
    var autosceneSize: Int = 0
    /**
     * Stays null until getGateway returns; a null value makes the add button show the no-gateway
     * dialog.
     */
    var gateway: Gateway? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_scene_list
    }

    override fun initView() {
        // The non-null assertion throws if the platform returns no Vibrator service.
        vibrator = ContextCompat.getSystemService(requireContext(), Vibrator::class.java)!!
        requireView().findViewById<RecyclerView>(R.id.rv_scene).apply {
            layoutManager = LinearLayoutManager(context)
            // Transparent 12f spacing between rows, with showTop also adding it above the first
            // row.
            addItemDecoration(LinearItemDecoration(
                requireContext(), 12f,
                ResourcesCompat.getColor(resources, android.R.color.transparent, null), 12f
            ).apply { showTop = true })
            adapter = rvAdapter
        }
        val tipTxt = getString(R.string.smart_scene_hint )
        val sst = SpannableString(tipTxt)
        // The hint string must contain both phrases, because indexOf returns -1 when one is
        // missing and setSpan rejects a negative start.
        val zuStart = tipTxt.indexOf("组为组合场景")
        val youStart = tipTxt.indexOf("优为优先场景")
        val bmpZu =BitmapFactory.decodeResource(resources,R.drawable.icon_zu)
        val bmpYou =BitmapFactory.decodeResource(resources,R.drawable.icon_you)
        val drawableZu = BitmapDrawable(resources,bmpZu)
        val drawableYou = BitmapDrawable(resources,bmpYou)
        drawableZu.setBounds(0, 0, 40, 40)//第一0是距左边距离，第二0是距上边距离
        drawableYou.setBounds(0, 0, 40, 40)//第一0是距左边距离，第二0是距上边距离
        //40,40分别表示图标宽度和高度
        sst.setSpan(ImageSpan(drawableZu),zuStart,zuStart+1, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        // Each ImageSpan covers one character, so only the first character of each phrase is drawn
        // as its icon.
        sst.setSpan(ImageSpan(drawableYou),youStart,youStart+1, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        requireView().findViewById<TextView>(R.id.tv_hint).text = sst
    }

    /**
     * The three loads run as separate coroutines, so the gateway and automation count may still be
     * unset if the add button is tapped right away.
     */
    override fun initData() {
        fetchLocalScenes()
        getFetchGateway()
        getFetchAutoScenes()
    }
    private fun getFetchGateway(){
        safeLaunch {
            gateway = viewModel.getGateway()
        }
    }
    private fun getFetchAutoScenes() {
        safeLaunch {
            // The argument 9999 is passed unchanged to getAutoScenes; only the size of each
            // emitted list is used here.
            viewModel.getAutoScenes(9999).collect {
                if (!it.isNullOrEmpty()) {
                    autosceneSize = it.size
                }
            }
        }
    }

    override fun bindListener() {
        // Type 0 runs the scene, 1 opens it for editing and 2 asks to delete it; any other value
        // does nothing.
        rvAdapter.setOnItemOptionsClickListener { scene, type, holder ->
            when (type) {
                0 -> {
                    if (SPUtil.getBoolean("is_vibrate", false)) {
                        vibrator?.vibrate(200L)
                    }
                    rvAdapter.showLoadingAnimation(holder)
                    executeScene(scene)
                }
                1 -> {
                    // The shared-home preference blocks editing and deleting but not running a
                    // scene.
                    if (SPUtil.getBoolean("id_shared_home", false)) {
                        ToastUtils.showToast("分享家庭没有该权限")
                        return@setOnItemOptionsClickListener
                    }
                    val intent = Intent(context, SceneActivity::class.java)
                    intent.putExtra("scene", scene)
                    // Any sceneType other than 0 is sent to SceneActivity as scene_type 1.
                    if (scene.sceneType == 0) {
                        intent.putExtra("scene_type", 0)
                    } else {
                        intent.putExtra("scene_type", 1)
                    }
                    startActivity(intent)
                }
                2 -> {
                    if (SPUtil.getBoolean("id_shared_home", false)) {
                        ToastUtils.showToast("分享家庭没有该权限")
                        return@setOnItemOptionsClickListener
                    }
                    deleteScene(scene)
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Registration here is paired with unregistration in onStop; because the subscriber is
        // sticky, the last posted HomeEvent is delivered again on each registration and reloads
        // the list.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: HomeEvent) {
        fetchLocalScenes()
    }

    private fun fetchLocalScenes() {
        job?.cancel()
        job = safeLaunch {
            viewModel.getLocalScenes().collect {
                when {
                    // A null list and an empty list both lead to the empty view.
                    it == null -> {
                        showEmpty()
                    }
                    it.isEmpty() -> {
                        showEmpty()
                    }
                    else -> {
                        showSceneList(it)
                    }
                }
            }
        }
    }

    private fun deleteScene(scene: Scene) {
        val content = "确定要删除" +
                (if (scene.sceneType == 0)
                    "场景"
                else
                    "组合场景") +
                            scene.name
        val dialog = CommonDialog(
            "删除场景", content, getString(R.string.common_cancel),
            getString(R.string.common_sure2)
        )
        dialog.setNegativeListener { dialog.dismiss() }
        // The dialog is dismissed before the delete starts; emissions other than Resource.Success
        // are ignored.
        dialog.setPositiveListener {
            safeLaunch {
                dialog.dismiss()
                viewModel.deleteScene(scene).collect {
                    if (it is Resource.Success<*>) {
                        fetchLocalScenes()
                        EventBus.getDefault().post(MainEvent(0, true))
                        // Reloads the automation count, although autosceneSize is not lowered if
                        // the new list is empty.
                        getFetchAutoScenes()
                        if (scene.sceneType == 0) {
                            //场景日志
                            if (SPUtil.getOpenId() != null) {
                                val des = "删除${scene.name}"
                                // Logging codes 4 for a plain scene and 7 for a combined scene,
                                // with 8 in both cases, are passed only when an open id is stored.
                                viewModel.LOGUtils(4, 8, des)
                            }
                        } else {
                            //组合场景日志
                            if (SPUtil.getOpenId() != null) {
                                val des = "删除${scene.name}"
                                viewModel.LOGUtils(7, 8, des)
                            }
                        }
                        // MainEvent(1, true) is posted after the logging call, while MainEvent(0,
                        // true) was posted before the reloads.
                        EventBus.getDefault().post(MainEvent(1, true))
                    }
                }
            }
        }
        dialog.show(childFragmentManager, "delete")
    }

    private fun executeScene(scene: Scene) {
        safeLaunch {
            // An exception in the Flow shows the network toast instead of ending the coroutine
            // with an error; each emitted value shows the executing toast.
            viewModel.executeScene(scene)
                .catch {
                    ToastUtils.showToast("未知错误,请检查网络是否异常")
                }
                .collect {
                    ToastUtils.showToast("场景正在执行")
                }
        }
    }

    /**
     * sceneSize is not changed here, so it keeps the count from the last non-empty list.
     */
    private fun showEmpty() {
        rvAdapter.clear()
        rvAdapter.notifyDataSetChanged()
        if (!this::emptyView.isInitialized) {
            val viewStub = requireView().findViewById<ViewStub>(R.id.vs_scene_empty)
            emptyView = viewStub.inflate()
            initEmpty()
        }
        if (emptyView.visibility == View.GONE) {
            emptyView.visibility = View.VISIBLE
        }
    }

    private fun initEmpty() {
        emptyView.findViewById<TextView>(R.id.tv_add).text = "添加本地场景"
        // Checks run in order: shared-home permission, gateway present, then capacity, and the add
        // screen opens only when all three pass.
        emptyView.findViewById<TextView>(R.id.tv_add).setOnClickListener {
            if (SPUtil.getBoolean("id_shared_home", false)) {
                ToastUtils.showToast("分享家庭没有该权限")
                return@setOnClickListener
            }
            if (gateway == null) {
                notGatewayDialog()
                return@setOnClickListener
            }
            if (gateway != null) {
                // 硬件版本2111及以上的网关上限为98个，其余为46个
                if ((gateway!!.hardwareVersionNumber?.toIntOrNull() ?: 0) < 2111 || gateway!!.hardwareVersionNumber == "") {
                    if (sceneSize + autosceneSize >= 46) {
                        ToastUtils.showToast("本地场景自动化已达上限46个")
                        return@setOnClickListener
                    }
                }else{
                    if (sceneSize + autosceneSize >= 98) {
                        ToastUtils.showToast("本地场景自动化已达上限98个")
                        return@setOnClickListener
                    }
                }
            }
            val intent = Intent(context, SelectFunctionActivity::class.java)
            // Passes function 0 to the add screen.
            intent.putExtra("function", 0)
            startActivity(intent)
        }
    }

    private fun showSceneList(data: List<Scene>) {
        // Hides the empty view only if an earlier empty result inflated it.
        if (this::emptyView.isInitialized) {
            emptyView.visibility = View.GONE
        }
        sceneSize = data.size
        rvAdapter.clear()
        rvAdapter.addAll(data)
        rvAdapter.notifyDataSetChanged()
    }

    companion object {
        fun newInstance() = SceneListFragment()
    }

    private fun notGatewayDialog() {
        val dialog = GatewayDialog()
        dialog.setNegativeListener {
            dialog.dismiss()
        }
        dialog.setPositiveListener {
            // The device-selection screen opens only when IdsUtils.isFastClick() returns true.
            if(IdsUtils.isFastClick()) dialog.startActivity(Intent(dialog.context, SelectDeviceActivity::class.java))
        }

        dialog.show(childFragmentManager, "gateway")
    }
    override fun onResume() {
        super.onResume()
        // Re-reads the gateway on every resume, in addition to the read in initData.
        getFetchGateway()

    }
}
