/*
 * Shows the home's automations in a swipeable list, with an empty-state view inflated from a stub
 * that stays visible while a fetch runs or until the first result arrives. fetchAutoScenes is the
 * single reload path: it clears the adapter, cancels the previous collection job and replaces the
 * list on each emission. It runs from initData, after a deletion and on every HomeEvent. The
 * gateway and the local scene count load in parallel and are read later by the empty view's add
 * button, which checks the shared-home flag, the gateway and a combined scene-plus-automation
 * limit before opening function selection.
 */
package com.torbenix.module_scene.ui.autolist

import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Vibrator
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ImageSpan
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import com.torbenix.module_scene.R
import com.torbenix.module_scene.ui.addsceneexecute.selectfunction.SelectFunctionActivity
import com.torbenix.module_scene.ui.scene.SceneActivity
import com.torbenix.module_device.ui.adddevice.selectdevice.SelectDeviceActivity
import com.torbenix.service_device.db.entity.Gateway
import com.torbenix.service_scene.db.entity.AutoScene
import com.yanzhenjie.recyclerview.SwipeMenuCreator
import com.yanzhenjie.recyclerview.SwipeMenuItem
import com.yanzhenjie.recyclerview.SwipeRecyclerView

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
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.DensityUtil
import pers.dpal.common.util.IdsUtils
import pers.dpal.common.util.NewLinearLayoutManager
import pers.dpal.common.util.SPUtil
import pers.dpal.common.util.ToastUtils

class AutoListFragment : BaseViewModelFragment<AutoListViewModel>() {

    companion object {
        fun newInstance(): AutoListFragment = AutoListFragment()
    }

    /**
     * Inflated from the ViewStub on the first showEmpty call; a stub can inflate only once, so
     * later calls reuse this reference, guarded by isInitialized.
     */
    lateinit var emptyView: View

    val rvAdapter = AutoRVAdapter()

    /**
     * Holds the collection of the latest fetch so that a new fetch can cancel it, and only one
     * flow then writes into the adapter.
     */
    var job: Job? = null

    var vibrator: Vibrator? = null

    /**
     * Count of local scenes and, below it, count of automations. Their sum is compared with the
     * gateway-dependent limit in the add button handler.
     */
    var sceneSize = 0
    private var autoSceneSize = 0


    override fun getLayoutId(): Int = R.layout.fragment_auto_list

    override fun initView() {
        vibrator = ContextCompat.getSystemService(requireContext(), Vibrator::class.java)!!
        requireView().findViewById<SwipeRecyclerView>(R.id.rv_auto).apply {
            layoutManager = NewLinearLayoutManager(context)
            addItemDecoration(
                LinearItemDecoration(
                    requireContext(),
                    12f,
                    ResourcesCompat.getColor(resources, android.R.color.transparent, null),
                    12f
                ).also { it.showTop = true }
            )
            adapter = rvAdapter
        }
        //根据字符串资源创建一个SpannableString
        val imgText = SpannableString(getString(R.string.smart_auto_scene_hint))
        //找到要插入图标的文本位置
        val imgIndex = imgText.indexOf("组为远程组合自动化")
        //查找要插入的资源，得到一个Bitmap
        val bitmap = BitmapFactory.decodeResource(resources, R.drawable.icon_zu)
        //获取一个drawable对象
        val drawable = BitmapDrawable(resources, bitmap).apply {
            // The icon is drawn at 40 by 40 pixels whatever the bitmap's own size.
            setBounds(0, 0, 40, 40)
        }
        //用drawable创建一个ImageSpan对象
        val img = ImageSpan(drawable)

        // The span covers the single character at imgIndex, so the icon takes the place of the
        // first character of the matched phrase.
        imgText.setSpan(img, imgIndex, imgIndex + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE)


        requireView().findViewById<TextView>(R.id.tv_hint).text = imgText
    }

    /**
     * The three loads are launched one after another and do not wait for each other, so gateway
     * and sceneSize may still hold their defaults when the add button is first tapped.
     */
    override fun initData() {
        fetchAutoScenes()
        getFetchGateway()
        getFetchLocalScenes()
    }

    var gateway: Gateway? = null
    private fun getFetchGateway() {
        //获取网关
        safeLaunch {
            gateway = viewModel.getGateway()
        }

    }

    private fun getFetchLocalScenes() {
        //获取本地场景数量
        safeLaunch {
            sceneSize = viewModel.getLocalScenes().data?.size ?: 0
        }
    }

    override fun bindListener() {
        // Item type 0 runs the automation, 1 opens it for editing and 2 asks to delete it. The
        // shared-home flag blocks only editing and deleting.
        rvAdapter.setOnItemOptionsClickListener { item, itemType, viewHolder ->
            when (itemType) {
                1 -> {
                    val is_shared_home = SPUtil.getBoolean("id_shared_home", false)
                    if (is_shared_home) {
                        ToastUtils.showToast("分享家庭没有该权限")
                    } else {
                        startActivity(Intent(context, SceneActivity::class.java).apply {
                            putExtra("auto", item)
                            // automateType 0 opens the editor as scene_type 2, and any other value
                            // opens it as scene_type 3.
                            if (item.automateType == 0) {
                                putExtra("scene_type", 2)
                            } else {
                                putExtra("scene_type", 3)
                            }
                        })
                    }
                }
                2 -> {
                    val is_shared_home = SPUtil.getBoolean("id_shared_home", false)
                    if (is_shared_home) {
                        ToastUtils.showToast("分享家庭没有该权限")
                    } else {
                        deleteAuto(item)
                    }
                }
                0 -> {
                    if (SPUtil.getBoolean("is_vibrate", false)) {
                        vibrator?.also { vibrator ->
                            vibrator.vibrate(200)
                        }
                    }
                    // The loading animation starts before the execution is launched, because
                    // executeAuto returns at once and the flow is collected in a coroutine.
                    rvAdapter.showLoadingAnimation(viewHolder)
                    executeAuto(item)
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Registering in onStart and unregistering in onStop keeps the subscriber active only
        // while the fragment is visible. Because the subscription is sticky, the last posted
        // HomeEvent is delivered again on each registration, which triggers a reload.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onMessageEvent(event: HomeEvent) {
        fetchAutoScenes()
    }

    fun fetchAutoScenes() {
        // The list is emptied and the empty view shown before the new fetch starts. If the flow
        // fails, the catch swallows the error and the empty view stays.
        showEmpty()
        job?.also {
            it.cancel()
        }
        job = safeLaunch {
            viewModel.fetchAutoScenes()
                .catch { }
                .collect { scenes ->
                    showAutoList(scenes)
                }
        }
    }

    /**
     * Clearing the adapter here also drops items while loading; showAutoList puts them back on the
     * next emission.
     */
    private fun showEmpty() {
        rvAdapter.clear()
        rvAdapter.notifyDataSetChanged()
        if (!::emptyView.isInitialized) {
            emptyView = requireView().findViewById<ViewStub>(R.id.vs_auto_empty).inflate()
            initEmpty()
        }
        if (emptyView.visibility == View.GONE) {
            emptyView.visibility = View.VISIBLE
        }

    }

    private fun initEmpty() {
        emptyView.findViewById<TextView>(R.id.tv_add).text = "添加自动化"
        emptyView.findViewById<TextView>(R.id.tv_add).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val is_shared_home = SPUtil.getBoolean("id_shared_home", false)
                if (is_shared_home) {
                    ToastUtils.showToast("分享家庭没有该权限")
                    return
                }
                // Checks run in order: shared home, then a missing gateway (which shows the
                // gateway dialog), then the count limit. For example, with version "2111", 60
                // scenes and 38 automations the sum is 98 and adding is refused; with version
                // "2105" or an empty version the cap is 46.
                if (gateway == null) {
                    notGatewayDialog()
                    return
                }
                //网关版本号2111及以上，本地场景自动化上限为98个，否则为46个
                if (gateway != null) {
                    if (!gateway?.hardwareVersionNumber.isNullOrEmpty()) {
                        if (gateway?.hardwareVersionNumber?.toInt()!! >= 2111) {
                            if ((sceneSize + autoSceneSize) >= 98) { //本地场景+自动化数量已达上限98个
                                ToastUtils.showToast("本地场景自动化已达上限98个")
                                return
                            }
                        } else if (!(gateway?.hardwareVersionNumber?.toInt()!! >= 2111 && gateway?.hardwareVersionNumber != null && gateway?.hardwareVersionNumber != "")) {
                            if ((sceneSize + autoSceneSize) >= 46) { //本地场景+自动化数量已达上限46个
                                ToastUtils.showToast("本地场景自动化已达上限46个")
                                return
                            }
                        }
                    } else {
                        if ((sceneSize + autoSceneSize) >= 46) { //本地场景+自动化数量已达上限46个
                            ToastUtils.showToast("本地场景自动化已达上限46个")
                            return
                        }
                    }
                }

                // Passes function 1 so that the selection screen starts an automation flow.
                val intent = Intent(context, SelectFunctionActivity::class.java)
                startActivity(intent.apply {
                    putExtra("function", 1)
                })
            }
        })
    }

    /**
     * Runs for every emission of the fetch flow, and records autoSceneSize so that the limit check
     * in the add button sees the current count.
     */
    private fun showAutoList(scenes: List<com.torbenix.service_scene.db.entity.AutoScene>) {
        if (::emptyView.isInitialized) {
            emptyView.visibility = View.GONE
        }
        autoSceneSize = scenes.size
        rvAdapter.clear()
        rvAdapter.addAll(scenes)
        rvAdapter.notifyDataSetChanged()
    }

    /**
     * Builds one right-side menu item: white 16-size delete text on red, 40 dp wide and as tall as
     * the row.
     */
    val mSwipeMenuCreator = SwipeMenuCreator { _, rightMenu, _ ->
        SwipeMenuItem(context).apply {
            setText(R.string.common_delete)
            setTextSize(16)
            setTextColor(Color.WHITE)
            setWidth(DensityUtil.dp2px(40f))
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
            setBackgroundColor(ResourcesCompat.getColor(resources, R.color.red, null))
        }.also {
            rightMenu?.addMenuItem(it)
        }
    }

    private fun deleteAuto(autoScene: AutoScene) {
        var title = "确定要删除"
        // automateType 0 is worded as a plain automation and any other value as a combined
        // automation, matching the editor split in bindListener.
        title = if (autoScene.automateType == 0) {
            title + "自动化" + autoScene.name
        } else {
            title + "组合自动化" + autoScene.name
        }
        val cancel = getString(R.string.common_cancel)
        val confirm = getString(R.string.common_sure2)

        val deleteAutoDialog = CommonDialog("删除自动化", title, cancel, confirm)
        deleteAutoDialog.setNegativeListener {
            deleteAutoDialog.dismiss()
        }
        deleteAutoDialog.setPositiveListener {
            deleteAutoDialog.dismiss()
            // The refetch runs after deleteAuto returns in the same coroutine, so the reloaded
            // list already reflects the deletion.
            safeLaunch {
                viewModel.deleteAuto(autoScene)
                fetchAutoScenes()
            }
        }
        deleteAutoDialog.show(childFragmentManager, "delete")
    }

    /**
     * The flow is collected with an empty body only to make it run; errors are swallowed, and any
     * loading state is left to the adapter.
     */
    private fun executeAuto(autoScene: com.torbenix.service_scene.db.entity.AutoScene) {
        safeLaunch {
            viewModel.executeAuto(autoScene)
                .catch { }
                .collect { }
        }
    }

    private fun notGatewayDialog() {
        val gatewaytDialog = GatewayDialog()
        gatewaytDialog.setNegativeListener {
            gatewaytDialog.dismiss()
        }
        // The positive button does not dismiss the dialog; it starts device selection from the
        // dialog's own context only when IdsUtils.isFastClick returns true.
        gatewaytDialog.setPositiveListener {
            if (IdsUtils.isFastClick()) {
                gatewaytDialog.startActivity(
                    Intent(
                        gatewaytDialog.context,
                        SelectDeviceActivity::class.java
                    )
                )
            }
        }
        gatewaytDialog.show(childFragmentManager, "gateway")
    }

    /**
     * Reloads the gateway on every resume, so the add button check uses the gateway as stored at
     * that moment rather than the value from initData.
     */
    override fun onResume() {
        super.onResume()
        getFetchGateway()
    }
}
