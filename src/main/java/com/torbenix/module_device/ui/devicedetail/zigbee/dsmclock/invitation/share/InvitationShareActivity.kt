/*
 * Lets the user share or revoke a guest invitation for the device passed in through the intent.
 * initView reads that device, and initData starts three independent collections that fill ShareId,
 * nickname and address, with address also shown in tv_address. The cancel button asks the view
 * model to revoke the share and closes the screen on success. The share button opens a ShareDialog
 * whose action builds an encrypted link and an invitation text from the three fields, using
 * whatever values have arrived by the time of the tap.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.dsmclock.invitation.share

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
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

class InvitationShareActivity : BaseViewModelActivity<InvitationShareViewModel>() {
    /**
     * Assigned in initView from the "device" extra; initData and the cancel handler dereference it
     * with !!, so it must be set before they run.
     */
    var device:Device? = null
    val REQUEST_SCENE = 1000
    /**
     * Stays empty until getShareId emits a successful result; a successful result with null
     * dataObject sets it back to empty.
     */
    var ShareId:String = ""
    var nickname:String? = ""
    /**
     * Only an empty string, not null, triggers the address prompt in share().
     */
    var address:String? = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_invitation_share
    }

    override fun initView() {
        val immersionBar = ImmersionBar.with(this)
        immersionBar.statusBarDarkFont(false) //单独指定状态栏的深色模式
            .statusBarColor("#2749be") // 单独指定状态栏颜色
        immersionBar.init()

        // The title bar is given the same blue as the status bar so the two read as one band.
        findViewById<TitleBar4>(R.id.tb_title).setBackgroundColor(Color.parseColor("#2749be"))
        findViewById<TitleBar4>(R.id.tb_title).setTextColor(Color.parseColor("#ffffff"))
        findViewById<TitleBar4>(R.id.tb_title).setnewLeftIcon(R.drawable.icon_back_white)

        device = intent.getParcelableExtra("device") as Device?
    }

    override fun initData() {
        // The three launches run concurrently, so the fields may be filled in any order.
        safeLaunch {
            viewModel.getShareId(device!!).collect {
                if (it.success) ShareId = it.dataObject ?: ""
            }
        }
        safeLaunch {
            viewModel.getNickname().collect {
                nickname = it
            }
        }
        safeLaunch {
            // Reads the same "home_id" preference that the address click later passes to
            // HomeDetailActivity.
            viewModel.getAddress(SPUtil.getString("home_id")).collect {
                address = it
                findViewById<TextView>(R.id.tv_address).text = it
            }
        }
    }

    override fun bindListener() {
        findViewById<TextView>(R.id.tv_address).setOnClickListener {
            if(IdsUtils.isFastClick()) {
                val intent = Intent(AppHelper.getContext(), HomeDetailActivity::class.java)
                intent.putExtra("home_id", SPUtil.getString("home_id"))
                startActivity(intent)
            }
        }

        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            // The loading dialog is shown only for a click that passes the fast-click check.
            if(IdsUtils.isFastClick()) {
                val dialog = CommonLoadingDialog("")
                // Dismissal goes through the static CommonLoadingDialog.dismiss() rather than this
                // instance.
                dialog.show(supportFragmentManager, "invitation")
                //取消分享
                safeLaunch {
                    viewModel.invitationShareCancel(device!!).catch {
                        // On error the dialog is dismissed but nothing is shown; on a response
                        // with success false it is dismissed with a failure message.
                        CommonLoadingDialog.dismiss()
                    }.collect {
                        if(it.success){
                            ToastUtils.showToast("取消成功!")
                            CommonLoadingDialog.dismiss()
                            // The screen closes only after a successful cancel; on failure the
                            // user stays here to retry.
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
            if(IdsUtils.isFastClick()) {
                share()
            }
        }
    }

    fun share() {
        val dialog = ShareDialog()
        // The share action is attached as the dialog's negative listener.
        dialog.setNegativeListener {
            if(address?.isEmpty() == true) ToastUtils.showToast("请选择地址！")
            else {
                // The share id is encrypted with AESUtils before it is placed in the query string.
                val param = AESUtils.encrypt(ShareId)
                // the encrypted id may contain '+', which has to be escaped in the URL
                var newUrl: String = "https://api.invite.example/lock?id=$param".replace("+", "%2B")

                // For example, nickname "A" and address "B" give "A邀请您来B做客,请保管好您的链接。".
                val expandTxt = "$nickname"+"邀请您来"+"$address"+"做客,请保管好您的链接。"

                // The app icon is loaded as the link thumbnail. Both callbacks dismiss the dialog
                // and share, so a failed image load still shares the link, only without a
                // thumbnail.
                Glide.with(dialog).asBitmap().load(R.drawable.icon_appurl).into(object: SimpleTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        dialog.dismiss()
                        WxShareUtils.shareWeb(dialog.getContext(), "YOUR_WECHAT_APP_ID", newUrl, "Example Home", expandTxt, resource)
                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        super.onLoadFailed(errorDrawable)
                        dialog.dismiss()
                        WxShareUtils.shareWeb(dialog.getContext(), "YOUR_WECHAT_APP_ID", newUrl, "Example Home", expandTxt, null)
                    }
                })
            }
        }
        // The dialog is shown under the tag "weiXin" on this activity's fragment manager.
        dialog.show(supportFragmentManager, "weiXin")
    }

}
