/*
 * Lists the user's bound 酷旗 voice devices and lets the user add, edit or unbind them. getCool
 * loads the list through the view model and either fills the adapter or shows the empty view. The
 * title bar's right icon checks camera permission, then opens a QR scanner. The scanned text is
 * hex-decoded and passed to DeviceInformationActivity. Edit and add screens are started with
 * REQUEST_ADD, and a RESULT_OK reply reloads the list. Swiping a row right offers delete, which
 * goes through a confirmation dialog before the unbind call.
 */
package com.torbenix.module_user.ui.voicemanage.coolflag

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.torbenix.module_user.R
import com.torbenix.module_user.entity.KuqiBean
import com.torbenix.module_user.ui.voicemanage.coolflag.deviceinformation.DeviceInformationActivity
import com.torbenix.module_user.ui.voicemanage.coolflag.edit.CoolFlagEditActivity
import com.example.penn.jz_core.util.BytesUtil
import com.yanzhenjie.recyclerview.SwipeMenuCreator
import com.yanzhenjie.recyclerview.SwipeMenuItem
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import com.yzq.zxinglibrary.android.CaptureActivity
import com.yzq.zxinglibrary.bean.ZxingConfig
import pers.dpal.common.app.AppHelper
import pers.dpal.common.base.BaseViewModelActivity
import pers.dpal.common.base.rv.itemdecoration.LinearItemDecoration
import pers.dpal.common.dialog.CommonDialog
import pers.dpal.common.dialog.VerificationDialog
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.DensityUtil
import pers.dpal.common.util.IdsUtils
import pers.dpal.common.util.NewLinearLayoutManager
import pers.dpal.common.util.ToastUtils
import pers.dpal.common.widget.titlebar.TitleBar

/**
 * 酷旗语音
 */
class CoolFlagActivity : BaseViewModelActivity<CoolFlagViewModel>() {
    /**
     * REQUEST_CODE_AAA marks the scanner result. REQUEST_ADD is shared by the edit screen and the
     * device-information screen, and both lead to the same list reload.
     */
    private val REQUEST_CODE_AAA = 1000
    private val REQUEST_ADD = 1001
    /**
     * Passed with request code 200, which onRequestPermissionsResult matches. Its single entry is
     * why only grantResults[0] is read there.
     */
    var permissionListTmp = arrayOf(Manifest.permission.CAMERA)
    /**
     * Created in initView and read in bindListener and the callbacks, so initView has to run
     * before any of them or this lateinit access throws.
     */
    lateinit var rvAdapter: CoolFlagRVAdapter
    override fun getLayoutId(): Int {
        return R.layout.activity_cool_flag
    }

    override fun initView() {
        initSwipeMenu()
        rvAdapter = CoolFlagRVAdapter(viewModel)
        findViewById<SwipeRecyclerView>(R.id.tv_recycle).let {
            it.layoutManager = NewLinearLayoutManager(AppHelper.getContext())
            it.addItemDecoration(LinearItemDecoration(AppHelper.getContext(), 1f, ResourcesCompat.getColor(resources, R.color.grey4, null)))
            it.adapter = rvAdapter
        }

    }

    override fun initData() {
        getCool()
    }

    override fun bindListener() {
        findViewById<TitleBar>(R.id.tb_title).setOnRightIconClickListener {
            if (IdsUtils.isFastClick() ) {
                // When permission is missing, the click only asks for it. Scanning then starts
                // from onRequestPermissionsResult if the user grants it.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, permissionListTmp, 200)
                    return@setOnRightIconClickListener
                }else{
                    scanCode()
                }
            }
        }
        rvAdapter.setOnItemNameClickListener(ItemNameClickListener(this))
        // The edit screen gets the row's id, homeid and name, and is started with REQUEST_ADD so a
        // RESULT_OK return reloads the list.
        rvAdapter.setOnItemEditClickListener { data: KuqiBean, _: Int ->
            val intent = Intent(AppHelper.getContext(), CoolFlagEditActivity::class.java)
            intent.putExtra("id", data.id)
            intent.putExtra("homeid", data.homeId)
            intent.putExtra("name", data.name)
            startActivityForResult(intent,REQUEST_ADD)
        }
        rvAdapter.setOnItemSynchronizationClickListener(SynchronizationClickListener(this))
    }
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 200) {
            // An empty grantResults, which can happen when the request is interrupted, falls to
            // the toast branch instead of scanning.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
               scanCode()
            } else {
                ToastUtils.showToast("未开启定位权限，请手动到设置去开去权限")
            }
        }
    }
    /**
     * Adds one red delete item, 54.5 dp wide and full row height, to the right menu of every row.
     * The left menu gets nothing.
     */
    val mSwipeMenuCreator =
        SwipeMenuCreator { leftMenu, rightMenu, position ->
            val deleteItem = SwipeMenuItem(AppHelper.getContext())
            deleteItem.setText(R.string.common_delete)
            deleteItem.setTextSize(14)
            deleteItem.setTextColor(Color.WHITE)
            deleteItem.setWidth(DensityUtil.dp2px(54.5f))
            deleteItem.setHeight(MATCH_PARENT)
            deleteItem.setBackground(R.color.red)
            rightMenu?.addMenuItem(deleteItem)
        }
    private fun initSwipeMenu() {
        val recycle = findViewById<SwipeRecyclerView>(R.id.tv_recycle)
        recycle.setSwipeMenuCreator(mSwipeMenuCreator)
        // The menu is closed before acting. Only a right-side menu click leads to a delete, and it
        // uses the adapter position to find the row's item.
        recycle.setOnItemMenuClickListener { menuBridge, adapterPosition ->
            menuBridge.closeMenu()
            val direction = menuBridge.direction
            // 菜单的索引，在哪一个位置，就是从左到右的第几个，从0开始。
            val menuPosition = menuBridge.position
            if (direction == SwipeRecyclerView.RIGHT_DIRECTION) {
                deleteCombinedControl(adapterPosition)
            }
        }
    }

    //删除 组合
    private fun deleteCombinedControl(adapterPosition: Int) {
        val item = rvAdapter.getItem(adapterPosition)
        deletePosition(item)
    }

    /**
     * 酷旗列表
     */
    private fun getCool() {
        safeLaunch(this) {
            // A success with non-null, non-empty data shows the list. A success with null or empty
            // data shows the empty view silently. A failure shows the empty view and also toasts
            // it.msg.
            viewModel.getCool().also {
                if (it.success) {
                    val data = it.dataObject
                    if(data!=null){
                        if(data.isNotEmpty()){
                            // The list is sorted ascending by isDefault and then reversed, so the
                            // entries with the highest isDefault come first. For example, values
                            // false, true, false become true, false, false. The reversal also
                            // flips the original order among equal entries.
                            rvAdapter.replaceAll(data.sortedBy(KuqiBean::isDefault).reversed())
                            rvAdapter.notifyDataSetChanged()
                            findViewById<TextView>(R.id.tv_show).visibility = View.GONE
                            findViewById<SwipeRecyclerView>(R.id.tv_recycle).visibility = View.VISIBLE
                        }else{
                            showEmpty()
                        }
                    }else{
                        showEmpty()
                    }
                } else {
                    showEmpty()
                    ToastUtils.showToast(it.msg)
                }
            }


        }
    }
   /**
    * Clears the adapter and swaps visibility so the tv_show text is visible and the list is gone.
    * getCool's success branch does the opposite swap.
    */
   internal fun showEmpty() {
        rvAdapter.clear()
        rvAdapter.notifyDataSetChanged()
        findViewById<TextView>(R.id.tv_show).visibility = View.VISIBLE
        findViewById<SwipeRecyclerView>(R.id.tv_recycle).visibility = View.GONE
    }

    private fun deletePosition(data: KuqiBean) {
       val text1 =getString(R.string.common_cancel)
       val text2 =getString(R.string.common_sure2)
        CommonDialog("删除酷旗语音设备", "确定要删除这个酷旗吗?", text1, text2).apply {
            setNegativeListener {
                this.dismiss()
            }
            // The dialog is dismissed first, then the unbind runs. Only a successful reply reloads
            // the list and shows the toast, so a failed unbind changes nothing on screen.
            setPositiveListener {
                this.dismiss()
                safeLaunch(this@CoolFlagActivity) {
                    viewModel.setUnBindCoolFlag(data.id).also {
                        if (it.success) {
                            getCool()
                            ToastUtils.showToast(it.msg)
                        }
                    }
                }
            }
        }.show(supportFragmentManager, "delete")
    }

    private fun scanCode() {
        val intent = Intent(this, CaptureActivity::class.java)
        // Beep and vibration are on and barcode decoding is off. Both frame colors use app_color,
        // and the scan area is not full screen.
        val zxingConfig = ZxingConfig().apply {
            isPlayBeep = true
            isShake = true
            isDecodeBarCode = false
            reactColor = R.color.app_color
            frameLineColor = R.color.app_color
            isFullScreenScan = false
            isShowbottomLayout = false
        }
        intent.putExtra("zxingConfig", zxingConfig)
        startActivityForResult(intent, REQUEST_CODE_AAA)
    }
    fun deniedGo(){

        ToastUtils.showToast("扫码添加酷旗语音面板需要相机权限")

    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // -1 equals Activity.RESULT_OK. Any other code except 111 is ignored, whichever screen
        // returned it.
        if (resultCode == -1) {
            if (requestCode == REQUEST_CODE_AAA) {
                //处理扫描结果
                if (null != data) {
                    // The scanned string is run through BytesUtil.hexStr2Str, and
                    // DeviceInformationActivity receives the decoded text under DeviceInformation.
                    val str = data.getStringExtra("codedContent")
                    val intent = Intent(AppHelper.getContext(), DeviceInformationActivity::class.java)
                    intent.putExtra("DeviceInformation", BytesUtil.hexStr2Str(str))
                    startActivityForResult(intent, REQUEST_ADD)
                }
            }
            // A RESULT_OK from either the edit screen or DeviceInformationActivity reloads the
            // list through getCool.
            if (requestCode == REQUEST_ADD) {
                getCool()
            }
        } else if (resultCode == 111) {
            // resultCode 111 from any screen started for a result opens the "already bound"
            // notice, whatever the request code.
            deviceVerification()
        }
    }

    /**
     * 设备已被绑定的情况
     */
    private fun deviceVerification() {
        val text2 =getString(R.string.common_sure2)
        // A one-button notice whose only action dismisses it. It is shown under the same "delete"
        // tag as the delete confirmation.
        VerificationDialog("提示", "该设备已被绑定", text2).apply {
            setPositiveListener {
                this.dismiss()
            }
        }.show(supportFragmentManager, "delete")
    }

}
