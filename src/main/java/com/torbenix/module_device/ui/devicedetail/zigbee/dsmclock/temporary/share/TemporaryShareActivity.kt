/*
 * Shows a screen for sharing temporary access to a lock device as a web link, or for cancelling
 * that share. The device comes from the launching intent. Three independent flows then fill
 * shareId, nickname and addressContent, and the address is also shown on screen. share() reads
 * those fields when the user confirms in the share dialog, so the link uses whatever values have
 * arrived by then. Cancelling calls the view model, shows a loading dialog, and closes the screen
 * only on success.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.dsmclock.temporary.share

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.Log
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.torbenix.module_device.R
import pers.dpal.common.util.WxShareUtils
import com.torbenix.module_home.ui.homedetail.HomeDetailActivity
import com.torbenix.service_device.db.entity.Device
import com.gyf.immersionbar.ImmersionBar

import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect

import pers.dpal.common.app.AppHelper
import pers.dpal.common.base.BaseViewModelActivity
import pers.dpal.common.dialog.CommonLoadingDialog
import pers.dpal.common.dialog.ShareDialog
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.AESUtils
import pers.dpal.common.util.IdsUtils
import pers.dpal.common.util.SPUtil
import pers.dpal.common.util.ToastUtils
import pers.dpal.common.widget.titlebar.TitleBar4

class TemporaryShareActivity : BaseViewModelActivity<TemporaryShareViewModel>() {
    /**
     * Read from the "device" extra in initView and dereferenced with !! in initData and in the
     * cancel handler, so the extra must be present.
     */
    var device: Device? = null
    val REQUEST_SCENE = 1000
    /**
     * Stays empty until getShareId emits a successful result. An unsuccessful result leaves it
     * unchanged.
     */
    var shareId: String = ""
    var nickname: String? = ""
    /**
     * Doubles as a readiness flag: share() refuses to build a link while this is empty.
     */
    var addressContent = ""
    override fun getLayoutId(): Int {
        return R.layout.activity_temporary_share
    }

    override fun initView() {
        val immersionBar = ImmersionBar.with(this)
        immersionBar.statusBarDarkFont(false)
        immersionBar.statusBarColor("#2749be")
        immersionBar.init()
        // The title bar uses the same colour as the status bar, and both use white content because
        // statusBarDarkFont is false.
        findViewById<TitleBar4>(R.id.tb_title).setBackgroundColor(Color.parseColor("#2749be"))
        findViewById<TitleBar4>(R.id.tb_title).setTextColor(Color.parseColor("#ffffff"))
        findViewById<TitleBar4>(R.id.tb_title).setnewLeftIcon(R.drawable.icon_back_white)
        device = intent.getParcelableExtra("device")
    }

    /**
     * Each of the three launches collects on its own, with no ordering between them, so any field
     * may still hold its initial value when the user taps share.
     */
    override fun initData() {
        safeLaunch(this) {
            viewModel.getShareId(device!!).collect {
                if (it.success) shareId = it.dataObject ?: ""
            }
        }
        safeLaunch(this) {
            viewModel.getNickname().collect {
                nickname = it
            }
        }
        safeLaunch(this) {
            // The stored home id picks the address, and the same id is passed to
            // HomeDetailActivity when the address is tapped.
            viewModel.getAddress(SPUtil.getString("home_id")).collect {
                addressContent = it
                findViewById<TextView>(R.id.tv_address).text = it
            }
        }
    }

    override fun bindListener() {
        findViewById<TextView>(R.id.tv_address).setOnClickListener {
            if (IdsUtils.isFastClick()) {
                val intent = Intent(AppHelper.getContext(), HomeDetailActivity::class.java)
                intent.putExtra("home_id", SPUtil.getString("home_id"))
                startActivity(intent)
            }
        }

        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            if (IdsUtils.isFastClick()) {
                // The dialog is shown before the request starts. Each outcome (success, failure,
                // or a thrown error in catch) dismisses it through the static dismiss.
                val loadingDialog = CommonLoadingDialog("")
                loadingDialog.show(supportFragmentManager, "temporary")
                safeLaunch(this) {
                    // A thrown error is only logged: no toast is shown and the screen stays open.
                    viewModel.temporaryShareCancel(device!!).catch {
                        Log.d("TAG--", it.message ?: "")
                        CommonLoadingDialog.dismiss()
                    }.collect {
                        // Only a successful result shows the toast and finishes the screen; the
                        // loading dialog is closed either way.
                        if (it.success) {
                            ToastUtils.showToast("取消成功!")
                            CommonLoadingDialog.dismiss()
                            finish()
                        } else {
                            CommonLoadingDialog.dismiss()
                            ToastUtils.showToast("取消失败!")
                        }
                    }
                }
            }
        }

        findViewById<TextView>(R.id.tv_share).setOnClickListener {
            if (IdsUtils.isFastClick()) {
                share()
            }
        }
    }

    fun share() {
        val dialog = ShareDialog()
        // The link is built only from the dialog's negative button, which is the share action
        // here.
        dialog.setNegativeListener {
            if (addressContent.isEmpty()) {
                ToastUtils.showToast("请选择地址！")
            } else {
                // For example, if the encrypted id contains "ab+c", it becomes "ab%2Bc" in the
                // URL.
                val newAppId = "YOUR_WECHAT_APP_ID"
                // '+' in the encrypted id must be escaped for the query string
                val newWebUrl =
                    "https://api.cloud-vendor.example/lock?id=${AESUtils.encrypt(shareId)}".replace(
                        "+", "%2B")
                val newWebTitle = "示例科技"
                val newWebDescription =
                    nickname + "分享给你开门密码，不要告诉其他人哟。"
                // Loads the app icon as a bitmap for the share thumbnail. The share goes out
                // whether the load succeeds or fails; on failure it is sent with a null thumbnail.
                // Glide.with(dialog) ties the request to the dialog fragment's lifecycle.
                Glide.with(dialog).asBitmap()
                    .load(R.drawable.icon_appurl)
                    .into(object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(
                            resource: Bitmap,
                            transition: Transition<in Bitmap>?,
                        ) {
                            // The dialog is dismissed before the share call, and its context is
                            // read afterwards for shareWeb.
                            dialog.dismiss()
                            WxShareUtils.shareWeb(dialog.context,
                                newAppId, newWebUrl, newWebTitle,
                                newWebDescription, resource
                            )
                        }

                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            super.onLoadFailed(errorDrawable)
                            dialog.dismiss()
                            WxShareUtils.shareWeb(dialog.context,
                                newAppId, newWebUrl, newWebTitle,
                                newWebDescription, null
                            )
                        }
                    })
            }
        }
        // Nothing is built until the user confirms inside this dialog.
        dialog.show(supportFragmentManager, "weiXin")
    }
}
