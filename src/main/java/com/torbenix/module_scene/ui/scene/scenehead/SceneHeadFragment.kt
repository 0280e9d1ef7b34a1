/*
 * Edits the header of the scene held in the activity-scoped SceneViewModel: its name, icon, daily
 * fixed time and the switch stored in `first`. initView fills the rows from the scene.
 * bindListener attaches handlers that open a name dialog, a time dialog or SelectIconActivity.
 * Each handler writes the chosen value back into the scene and refreshes its own row. Icon picks
 * return through onActivityResult, matched by REQUEST_ICON, and initView and bindListener both
 * read viewModel, so initViewModel must have run first.
 */
package com.torbenix.module_scene.ui.scene.scenehead

import androidx.lifecycle.ViewModelProvider
import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import com.torbenix.module_scene.R
import com.torbenix.module_scene.ui.scene.SceneViewModel
import com.torbenix.module_scene.ui.selecticon.SelectIconActivity
import com.kyleduo.switchbutton.SwitchButton
import okhttp3.internal.format
import pers.dpal.common.base.BaseViewModelFragment
import pers.dpal.common.dialog.SelectTimeDialog
import pers.dpal.common.dialog.SimpleEditDialog
import pers.dpal.common.util.ResUtil
import pers.dpal.common.widget.itemview.SimpleItemView

class SceneHeadFragment : BaseViewModelFragment<SceneViewModel>() {

    // The head and the action list edit the SceneActivity's scene, so they share its view model.
    override fun initViewModel() {
        viewModel = ViewModelProvider(requireActivity()).get(SceneViewModel::class.java)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_scene_head
    }

    override fun initData() {
    }

    override fun initView() {
        val scene = viewModel.getScene()
        // With no scene in the view model, every row keeps its layout defaults.
        if (scene == null) return

        val itemSceneNameView = requireView().findViewById<SimpleItemView>(R.id.item_scene_name)
        itemSceneNameView.setContent(scene.name?:"点击输入场景名称")

        // 未设置图标时随机选一个 scene_01 ~ scene_17
        var number = (Math.random() * 17).toInt()+1
        Log.d("initViewnumber: ",number.toString() )
        // Math.random() is in [0, 1), so number falls in 1..17 and is padded to two digits, e.g.
        // 0.3*17=5.1 gives 6 and "06", and 0.99*17=16.83 gives 17 and "17".
        var numberStr:String = if(number < 10){
            "0"+number.toString()
        }else{
            number.toString()
        }
        // The drawable name is "icon_" plus the stored imgUrl, or the random "scene_NN" when
        // imgUrl is null, e.g. "icon_scene_06".
        val iconId =
            ResUtil.getResourceID(context, "drawable", "icon_${scene.imgUrl?:"scene_${numberStr}"}")

        Log.d("initViewnumber: ","scene_${numberStr}" )
        val itemSceneIconView = requireView().findViewById<SimpleItemView>(R.id.item_scene_icon)
        itemSceneIconView.setContentIcon(iconId)
        // Writes the shown name back, so a scene without an icon now carries the random one; an
        // existing imgUrl is rewritten unchanged.
        viewModel.getScene()?.imgUrl = scene.imgUrl?:"scene_${numberStr}"
        val itemSceneTimingView = requireView().findViewById<SimpleItemView>(R.id.item_scene_timing)

        val first = scene.first
        // A null `first` leaves the switch at its layout state; only "01" checks it. The NoEvent
        // call keeps the checked-change listener from writing back into the scene.
        if(first!=null){
            if(first.isEmpty()|| first == "00"){
                requireView().findViewById<SwitchButton>(R.id.sb_vibrate).setCheckedImmediatelyNoEvent(false)
            }else if(first == "01"){
                requireView().findViewById<SwitchButton>(R.id.sb_vibrate).setCheckedImmediatelyNoEvent(true)
            }else{
                requireView().findViewById<SwitchButton>(R.id.sb_vibrate).setCheckedImmediatelyNoEvent(false)
            }
        }

        // fixedTime is "hour:minute", e.g. "7:5" shows as 07:05 daily. "" or "-1:00" shows the
        // no-timing text, and a value without a colon but with a valid hour leaves the row
        // untouched.
        val sceneTimeStr = scene.fixedTime
        if(sceneTimeStr!=null){
            val sceneTimeStrList = sceneTimeStr.split(":")
            if(sceneTimeStrList[0].isEmpty() || sceneTimeStrList[0].toInt() < 0){
                itemSceneTimingView.setContent("无定时")
            }else{
                if(sceneTimeStrList.size == 2){
                    itemSceneTimingView.setContent(format("每天%02d:%02d执行该场景", sceneTimeStrList[0].toInt(), sceneTimeStrList[1].toInt()))
                }
            }
        }else{
            itemSceneTimingView.setContent("无定时")
        }
    }

    /**
     * Each handler looks up the scene when it runs, so it always edits the current scene.
     */
    override fun bindListener() {
        val itemSceneNameView = requireView().findViewById<SimpleItemView>(R.id.item_scene_name)
        // 设置场景名dialog
        itemSceneNameView.setOnClickListener {
            showSetSceneNameDialog()
        }

        // 设置场景图标
        val itemSceneIconView = requireView().findViewById<SimpleItemView>(R.id.item_scene_icon)
        itemSceneIconView.setOnClickListener {
            // The current imgUrl goes out under "icon", and the reply comes back in
            // onActivityResult under the same key.
            startActivityForResult(Intent(context,SelectIconActivity::class.java)
                .apply {
                    putExtra("icon",viewModel.getScene()?.imgUrl)
                }, REQUEST_ICON)
        }

        // 设置场景定时
        val itemSceneTimingView = requireView().findViewById<SimpleItemView>(R.id.item_scene_timing)
        itemSceneTimingView.setOnClickListener {
            showSetSceneTimingDialog()
        }

        // 开关状态写入 first（"01" 开 / "00" 关）
        val switchButton = requireView().findViewById<SwitchButton>(R.id.sb_vibrate)
        switchButton.setOnCheckedChangeListener { view, isChecked ->
            val scene = viewModel.getScene()
            // Without a scene the new switch state is not stored.
            if (scene == null) return@setOnCheckedChangeListener
            scene.first = if(isChecked) "01" else "00"
        }
    }

    /**
     * 展示修改名称 Dialog
     */
    private fun showSetSceneNameDialog() {
        val dialog = SimpleEditDialog(
            title = getString(R.string.scene_head_set_name_title),
            content = viewModel.getScene()?.name?:"",
            negative = getString(R.string.common_cancel),
            positive = getString(R.string.common_sure2)
        )
        dialog.setNegativeListener {
            dialog.dismiss()
        }
        // Empty input is ignored and the dialog stays open. Otherwise the row and the scene name
        // are both updated before closing.
        dialog.setPositiveListener {
            if (TextUtils.isEmpty(it)) {
                return@setPositiveListener
            }
            requireView().findViewById<SimpleItemView>(R.id.item_scene_name).setContent(it)
            viewModel.getScene()?.name = it
            dialog.dismiss()
        }
        dialog.show(childFragmentManager, "set_name")
    }

    /**
     *  展示设置定时 Dialog
     */
    private fun showSetSceneTimingDialog() {
        // Prefills the dialog only when fixedTime splits into at least two parts, e.g. "7:30"
        // gives "7" and "30", while null or "" gives two empty strings.
        var sceneHour = if((viewModel.getScene()?.fixedTime == null) || (viewModel.getScene()?.fixedTime!!.split(":").size < 2)) "" else viewModel.getScene()?.fixedTime!!.split(":").get(0)
        var sceneMinutes = if((viewModel.getScene()?.fixedTime == null) || (viewModel.getScene()?.fixedTime!!.split(":").size < 2)) "" else (viewModel.getScene()?.fixedTime!!.split(":")[1])
        val dialog = SelectTimeDialog(sceneHour,sceneMinutes)
        dialog.setNegativeListener {
            dialog.dismiss()
        }
        dialog.setPositiveListener { hour, minute ->
            viewModel.getScene()!!.fixedTime = "$hour:$minute"
            val fixedTime = viewModel.getScene()?.fixedTime
            if (fixedTime.isNullOrEmpty()) return@setPositiveListener

            val formatted = fixedTime.split(":").map { it.toInt() }

            // 展示UI
            requireView().findViewById<SimpleItemView>(R.id.item_scene_timing).setContent(
                format("每天%02d:%02d执行该场景", formatted[0], formatted[1])
            )
            dialog.dismiss()
        }
        // Clearing stores "", which initView later also shows as no timing because the hour part
        // is empty.
        dialog.setCancelListener {
            requireView().findViewById<SimpleItemView>(R.id.item_scene_timing).setContent("无定时")
            viewModel.getScene()!!.fixedTime = ""
        }
        dialog.show(childFragmentManager,"set_timing")
    }

    /**
     * Request code that onActivityResult matches to accept the icon picker's result.
     */
    val REQUEST_ICON = 1000

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && REQUEST_ICON == requestCode) {
            // The picked name is stored and turned into "icon_" plus that name, the same scheme
            // initView uses.
            val image = data?.getStringExtra("icon") ?: ""
            viewModel.getScene()?.imgUrl = image

            val iconId = ResUtil.getResourceID(
                context,
                "drawable",
                "icon_$image"
            )

            val itemSceneIconView =
                requireView().findViewById<SimpleItemView>(R.id.item_scene_icon)
            itemSceneIconView.setContentIcon(iconId)
        }
    }

    companion object{
        fun newInstance():SceneHeadFragment{
            return SceneHeadFragment()
        }
    }
}
