/*
 * Lets the user bind a scene to each of three fixed functions of a bed device (TV, stretch,
 * float), shown as rows in a swipeable list. initData seeds the three rows in that fixed order,
 * then fetches existing bindings and copies each reply entry onto the row whose index matches its
 * function. Tapping a row opens the scene picker for a result, and the picked scene is then added
 * or updated depending on whether the row already held a scene id. Swiping a row exposes an unbind
 * action that deletes the binding and blanks the row. clickNumber and updNumber carry the tapped
 * row and the add-or-update choice from the tap to the result callback.
 */
package com.torbenix.module_device.ui.deviceinfo.smartBedinfo.bedorscene

import android.content.Intent
import android.graphics.Color
import android.util.Log
import android.view.ViewGroup

import androidx.core.content.res.ResourcesCompat

import com.torbenix.module_device.R
import com.torbenix.module_device.entity.BedRelationEntity
import com.torbenix.module_device.ui.gateway.timetask.selectscene.SelectTimeSceneActivity
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_scene.db.entity.Scene
import com.gyf.immersionbar.ImmersionBar
import com.yanzhenjie.recyclerview.OnItemMenuClickListener
import com.yanzhenjie.recyclerview.SwipeMenuCreator
import com.yanzhenjie.recyclerview.SwipeMenuItem
import com.yanzhenjie.recyclerview.SwipeRecyclerView

import kotlinx.android.synthetic.main.activity_smart_bed_or_scene.*
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect

import pers.dpal.common.base.BaseViewModelActivity
import pers.dpal.common.base.rv.itemdecoration.LinearItemDecoration
import pers.dpal.common.dialog.CommonLoadingDialog
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.DensityUtil
import pers.dpal.common.util.IdsUtils
import pers.dpal.common.util.NewLinearLayoutManager
import pers.dpal.common.util.SPUtil
import pers.dpal.common.util.ToastUtils
import pers.dpal.common.widget.titlebar.TitleBar

/**
 * All server calls go through the view model; each returns a flow that is collected inside
 * safeLaunch, and each reply is written straight into the adapter's rows.
 */
class SmartBedOrSceneActivity : BaseViewModelActivity<SmartBedOrSceneViewModel>() {
    /**
     * Request code that ties the scene picker's result back to onActivityResult; a result with any
     * other code is ignored there.
     */
    private val REQUEST_SCENE = 9000

    /**
     * Read from the intent in initView; every server call dereferences it with !!, so the activity
     * must be started with a "device" parcelable extra.
     */
    var device: Device? = null
    /**
     * Set on each tap: 0 when the tapped row has no scene id yet, so the picked scene is added; 1
     * when it has one, so the binding is updated instead.
     */
    var updNumber = 0
    /**
     * Holds exactly three rows whose indices 0, 1 and 2 stand for TV, stretch and float; every
     * lookup by index in this class relies on that order.
     */
    var RvAdapter = SmartBedOrSceneRVAdapter()
    /**
     * Index of the row last tapped or swiped, read later by onActivityResult and by the delete
     * reply; it is -1 until the first interaction, and onActivityResult does nothing while it
     * stays negative.
     */
    var clickNumber = -1
    override fun getLayoutId(): Int = R.layout.activity_smart_bed_or_scene

    override fun initView() {
        device = intent.getParcelableExtra("device")

        // Status bar is made white with dark icons to match the white title bar set just after.
        val mImmersionBar = ImmersionBar.with(this)
        mImmersionBar.statusBarDarkFont(true)
        mImmersionBar.statusBarColor("#FFFFFF")
        mImmersionBar.init()
        findViewById<TitleBar>(R.id.tb_title).setBackgroundColor(Color.parseColor("#FFFFFF"))
        // 菜单创建器。
        initSwipeMenu()
        sw_recycle.layoutManager = NewLinearLayoutManager(this)
        sw_recycle.addItemDecoration(
            LinearItemDecoration(
                this,
                DensityUtil.dp2pxF(0.5f),
                ResourcesCompat.getColor(resources, R.color.grey6, null)
            )
        )
        // Tapping opens the scene picker unless the shared-home flag in SPUtil is set, in which
        // case only a toast is shown.
        sw_recycle.setOnItemClickListener{ _, position ->
            if(SPUtil.getBoolean("id_shared_home", false)){
                ToastUtils.showToast("分享家庭没有该权限")
            }else{
                clickNumber = position
                val intent = Intent(
                    this,
                    SelectTimeSceneActivity::class.java
                )
                // Both branches send the row's current scene id as "scened" and differ only in
                // updNumber. For example, an unbound stretch row (scene null) gives updNumber 0,
                // so the later result adds a binding for index 1.
                if(RvAdapter.getItem(position).scene?.id.isNullOrEmpty()){
                    updNumber = 0
                    intent.putExtra(
                        "scened", RvAdapter.getItem(position).scene?.id
                    )
                }else{
                    updNumber = 1
                    intent.putExtra(
                        "scened",
                        RvAdapter.getItem(position).scene?.id
                    )
                }
                // The result comes back through onActivityResult with REQUEST_SCENE; the
                // clickNumber and updNumber set above must still hold at that point.
                startActivityForResult(intent,REQUEST_SCENE)
            }
        }

        sw_recycle.adapter = RvAdapter
    }

    /**
     * Rows are cleared and reseeded with only their function names, so all three appear even
     * before or without a server reply; this order fixes the index that updateAdapter uses.
     */
    override fun initData() {
        RvAdapter.clear()
        RvAdapter.add(
            BedRelationEntity(
                function = "TV"
            )
        )
        RvAdapter.add(
            BedRelationEntity(
                function = "stretch"
            )
        )
        RvAdapter.add(
            BedRelationEntity(
                function = "float"
            )
        )
        RvAdapter.notifyDataSetChanged()
        // Fetch starts after the seed rows exist, since its reply is written into them by index.
        getSmartWifiBedRelation()
    }

    /**
     * 查询床垫wifi绑定场景
     */
    private fun getSmartWifiBedRelation() {
        // The loading dialog is shown before launch and closed in both catch and collect, so it
        // comes down whether the request fails or answers.
        CommonLoadingDialog.show(this)
        safeLaunch {
            viewModel.fetchSmartWifiBedRelation(device!!)
                .catch {
                    // On a flow error the message is shown as a toast and the rows keep their
                    // seeded state.
                    CommonLoadingDialog.dismiss()
                    ToastUtils.showToast(it.message)
                }
                .collect {
                    // Any reply closes the loading dialog; only a successful one fills the rows.
                    CommonLoadingDialog.dismiss()
                    if (it.success) {
                        // Entries are routed by function string to index 0, 1 or 2; an entry with
                        // any other function is ignored, and entries sharing a function overwrite
                        // the same row in reply order.
                        it.dataObject?.forEachIndexed { _, data ->
                            when {
                                data.function == "TV" -> {
                                    updateAdapter(0,data)
                                }
                                data.function == "stretch" -> {
                                    updateAdapter(1,data)
                                }
                                data.function == "float" -> {
                                    updateAdapter(2,data)
                                }
                            }
                        }
                    }
                }
        }
    }

    /**
     * 更新数据 to adapter
     */
    fun updateAdapter(position:Int,bedRelationEntity: BedRelationEntity){
        // Fields are copied into the existing row object rather than replacing it, so the adapter
        // keeps the same three items; after the scene assignment the row holds the same scene
        // reference as the passed entity.
        RvAdapter.getItem(position).id = bedRelationEntity.id
        RvAdapter.getItem(position).createTime = bedRelationEntity.createTime
        RvAdapter.getItem(position).scene = bedRelationEntity.scene
        RvAdapter.getItem(position).scene?.id = bedRelationEntity.scene?.id
        RvAdapter.getItem(position).scene?.name = bedRelationEntity.scene?.name
        RvAdapter.getItem(position).scene?.image = bedRelationEntity.scene?.image
        RvAdapter.getItem(position).function = bedRelationEntity.function
        RvAdapter.getItem(position).wifiDeviceId = bedRelationEntity.wifiDeviceId
        // The whole list is refreshed after each single-row change.
        RvAdapter.notifyDataSetChanged()
    }

    override fun bindListener() {
    }

    private fun initSwipeMenu() {
        // The creator gives each row two right-side menu entries; the click listener closes the
        // menu first and then, for any entry on the right side, starts unbinding that row.
        sw_recycle.setSwipeMenuCreator(mSwipeMenuCreator)
        sw_recycle.setOnItemMenuClickListener(
            OnItemMenuClickListener { menuBridge, adapterPosition ->
                menuBridge.closeMenu()
                val direction = menuBridge.direction // 左侧还是右侧菜单。
                val menuPosition = menuBridge.position // 菜单在RecyclerView的Item中的Position。
                if (direction == SwipeRecyclerView.RIGHT_DIRECTION) {
                    deleteRelation(adapterPosition)
                }
            }
        )
    }

    private val mSwipeMenuCreator =
        SwipeMenuCreator { leftMenu, rightMenu, _ ->
            val addItem = SwipeMenuItem(this)
            rightMenu?.addMenuItem(addItem) // 在Item右侧添加一个菜单。

            // Unbind entry: red background, white text at size 14, 47dp wide and as tall as the
            // row.
            val deleteItem = SwipeMenuItem(this)
                .setText("解绑")
                .setTextSize(14)
                .setTextColor(Color.WHITE)
                .setWidth(DensityUtil.dp2px(47.0f))
                .setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
                .setBackgroundColor(ResourcesCompat.getColor(resources, R.color.red, null))
            rightMenu?.addMenuItem(deleteItem)
        }

    /**
     * 删除绑定场景
     */
    private fun deleteRelation(adapterPosition: Int) {
        // Same shared-home check as the row tap; with the flag set nothing is deleted.
        if(SPUtil.getBoolean("id_shared_home", false)){
            ToastUtils.showToast("分享家庭没有该权限")
        }else{
            // clickNumber is stored before the request so that the delete reply knows which row to
            // blank.
            clickNumber = adapterPosition
            // The delete request is sent only when IdsUtils.isFastClick() returns true; otherwise
            // the swipe only closes the menu.
            if(IdsUtils.isFastClick()) {
                deleteRelationScene(RvAdapter.getItem(adapterPosition))
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //接收返回结果
        if (resultCode == -1) {
            // Reaching here means the picker returned RESULT_OK (-1); a cancelled pick leaves the
            // rows untouched.
            Log.d("onActivityResult: ", requestCode.toString())
            when (requestCode) {
                //返回选择的场景结果
                REQUEST_SCENE -> {
                    // Guards against a result arriving before any row was tapped, while
                    // clickNumber is still -1.
                    if(clickNumber >= 0){
                        Log.d("onActivityResult: ", clickNumber.toString())
                        val bed = RvAdapter.getItem(clickNumber)
                        Log.d("onActivityResult: ", bed.toString())
                        // The picked scene is read from the "scene" extra; if it is absent, no
                        // request is sent.
                        val scene = data?.getParcelableExtra("scene") as Scene?
                        Log.d("onActivityResult: ", scene.toString())
                        scene?.let {
                            Log.d("onActivityResult: ", scene.toString())
                            // updNumber, set at tap time, chooses the call: 0 adds a binding, 1
                            // updates the existing one, and any other value does nothing.
                            if(updNumber == 0){
                                addRelationScene(bed, it)
                            }else if(updNumber == 1){
                                updRelationScene(bed, it)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 添加床垫wifi绑定场景
     */
    private fun addRelationScene(bed :BedRelationEntity,scene: Scene) {
        safeLaunch {
            // Add sends the device along with the row and the scene; a successful reply is routed
            // to rows exactly as in the initial fetch. Exceptions from the flow are caught with no
            // message, and no loading dialog is shown.
            viewModel.addRelationshipBed(device!!,bed,scene)
                .catch {
                }
                .collect { it ->
                    if (it.success) {
                        it.dataObject?.forEachIndexed { _, data ->
                            when {
                                data.function == "TV" -> {
                                    updateAdapter(0,data)
                                }
                                data.function == "stretch" -> {
                                    updateAdapter(1,data)
                                }
                                data.function == "float" -> {
                                    updateAdapter(2,data)
                                }
                            }
                        }
                    }
                }
        }
    }

    /**
     * 更新床垫wifi绑定场景
     */
    private fun updRelationScene(bed :BedRelationEntity,scene: Scene) {
        safeLaunch {
            // Update sends only the row and the scene, without the device; a successful reply is
            // applied like the initial fetch, and failures change nothing on screen.
            viewModel.updRelationshipBed(bed,scene)
                .catch {
                }
                .collect { it ->
                    if (it.success) {
                        it.dataObject?.forEachIndexed { _, data ->
                            when {
                                data.function == "TV" -> {
                                    updateAdapter(0,data)
                                }
                                data.function == "stretch" -> {
                                    updateAdapter(1,data)
                                }
                                data.function == "float" -> {
                                    updateAdapter(2,data)
                                }
                            }
                        }
                    }
                }
        }
    }

    /**
     * 删除床垫wifi绑定场景
     */
    private fun deleteRelationScene(bed: BedRelationEntity) {
        safeLaunch {
            // The delete reply carries no rows; on success the row at clickNumber is reset from a
            // fresh entity that holds only its function, so its id and scene take that entity's
            // defaults.
            viewModel.deleteRelationshipBed(bed)
                .catch {
                }
                .collect { it ->
                    if (it.success) {
                        // Index 0, 1 or 2 picks the function name that the blanked row keeps; any
                        // other clickNumber leaves the list unchanged.
                        when {
                            clickNumber == 0 -> {
                                updateAdapter(clickNumber,
                                    BedRelationEntity(
                                        function = "TV"
                                    ))
                            }
                            clickNumber == 1 -> {
                                updateAdapter(clickNumber,
                                    BedRelationEntity(
                                        function = "stretch"
                                    ))
                            }
                            clickNumber == 2 -> {
                                updateAdapter(clickNumber,
                                    BedRelationEntity(
                                        function = "float"
                                    ))
                            }
                        }
                    }
                }
        }
    }
}
