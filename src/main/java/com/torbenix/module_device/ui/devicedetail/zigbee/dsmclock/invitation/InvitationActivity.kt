/*
 * Lets the user choose the time window for a visitor invitation password, then opens
 * GeneratePasswordActivity with the device and that window as timestamps. initView fills the start
 * with the current time and the end with DateUtils.TimeOneDay(), and shows both in a hint line.
 * Tapping either time opens a DateDialog, and a picked value is kept only while the start stays
 * before the end. The two time strings are the state shared by the dialogs and the launch click,
 * and device is read from the incoming intent in initData.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.dsmclock.invitation

import android.content.Intent
import android.widget.Button
import android.widget.TextView
import com.torbenix.module_device.R
import com.torbenix.module_device.ui.devicedetail.zigbee.dsmclock.generatepassword.GeneratePasswordActivity
import com.torbenix.service_device.db.entity.Device
import java.text.SimpleDateFormat
import java.util.Date
import pers.dpal.common.app.AppHelper
import pers.dpal.common.base.BaseViewModelActivity
import pers.dpal.common.dialog.DateDialog
import pers.dpal.common.util.DateUtils
import pers.dpal.common.util.IdsUtils
import pers.dpal.common.util.ToastUtils

class InvitationActivity : BaseViewModelActivity<InvitationViewModel>()  {
    class activityClass {
        companion object {
            /**
             * Set to the current instance in initView so other code can reach this screen.
             */
            var invitationActivity: InvitationActivity? = null
        }
    }

    /**
     * Start time as text in the year年month月day日hours:minutes form; DateUtils.getTime2 and
     * dateToStamp parse it. Strings built from the dialog are not zero-padded, so month 3 gives
     * "3月" rather than "03月".
     */
    var dateString: String = ""
    /**
     * End time in the same text form as dateString.
     */
    var onedaydateString: String = ""
    var device: Device? = null

    override fun getLayoutId() = R.layout.activity_invitation
    override fun initView() {
        activityClass.invitationActivity = this
        var simpleDateFormat = SimpleDateFormat("yyyy年MM月dd日HH:mm")
        var date = Date(System.currentTimeMillis())
        dateString = simpleDateFormat.format(date) //设置时间为当前时间在修改成选择时间
        findViewById<TextView>(R.id.tv_title1).paint.isFakeBoldText = true //字体加粗
        findViewById<TextView>(R.id.tv_title).paint.isFakeBoldText = true //字体加粗
        findViewById<TextView>(R.id.tv_time_now).text = dateString
        onedaydateString = DateUtils.TimeOneDay() //设置时间为当前时间的24小时之后
        findViewById<TextView>(R.id.tv_time_onedaynow).text = onedaydateString
        findViewById<TextView>(R.id.tv_peizhi).text = "提示：访客邀请密码在" + findViewById<TextView>(R.id.tv_time_now).text + "至 " +
                findViewById<TextView>(R.id.tv_time_onedaynow).text + "内有效"
    }

    override fun initData() {
        device = intent.getParcelableExtra("device")
    }

    override fun bindListener() {
        findViewById<Button>(R.id.tv_start).setOnClickListener {
            // The activity is launched only when isFastClick returns true, so a click it rejects
            // does nothing.
            if (IdsUtils.isFastClick()) {
                val intent = Intent(AppHelper.context, GeneratePasswordActivity::class.java)
                intent.putExtra("device", device)
                // Both times are converted from their current text when the button is clicked, so
                // the latest dialog choices are used.
                intent.putExtra("starttime", DateUtils.dateToStamp(dateString))
                intent.putExtra("endtime", DateUtils.dateToStamp(onedaydateString))
                intent.putExtra("code", 2)
                startActivity(intent)
            }
        }
        findViewById<TextView>(R.id.tv_time_now).setOnClickListener {
            this.ntimeNowDateDialog()
        }
        findViewById<TextView>(R.id.tv_time_onedaynow).setOnClickListener {
            this.oneDayNowDateDialog()
        }
    }

    //开始时间
    private fun ntimeNowDateDialog() {
        val dateDialog = DateDialog(dateString)
        // A start equal to or later than the end is rejected. For example, with the end at 10:00,
        // picking 10:00 gives compareTo 0, so the toast shows and the dialog stays open.
        dateDialog.setNegativeListener { year, month, day, hours, minutes ->
            if (DateUtils.getTime2("$year" + "年" + "$month" + "月" + "$day" + "日" + "$hours" + ":" + "$minutes")
                    .compareTo(DateUtils.getTime2(onedaydateString)) >= 0) {
                ToastUtils.showToast("开始时间不能大于结束时间")
            } else {
                dateDialog.dismiss()
                // The new start is stored in the field because the launch click and the end
                // dialog's check both read dateString.
                dateString = "$year" + "年" + "$month" + "月" + "$day" + "日" + "$hours" + ":" + "$minutes"
                findViewById<TextView>(R.id.tv_time_now).text = "$year" + "年" + "$month" + "月" + "$day" + "日" + "$hours" + ":" + "$minutes"
                // The hint is rebuilt from both TextViews so it always shows the pair on screen.
                findViewById<TextView>(R.id.tv_peizhi).text = "提示：访客邀请密码在" + findViewById<TextView>(R.id.tv_time_now).text + "至 " +
                        findViewById<TextView>(R.id.tv_time_onedaynow).text + "内有效"
            }
        }
        // The dialog opens at the current start value.
        dateDialog.show(supportFragmentManager, "date")
    }

    //结束时间
    private fun oneDayNowDateDialog() {
        val dateDialog = DateDialog(onedaydateString)
        // The end must be strictly after the start, so an end equal to the start is also rejected
        // with a toast.
        dateDialog.setNegativeListener { year, month, day, hours, minutes ->
            if (DateUtils.getTime2("$year" + "年" + "$month" + "月" + "$day" + "日" + "$hours" + ":" + "$minutes")
                    .compareTo(
                        DateUtils.getTime2(dateString)
                    ) <= 0
            ) {
                ToastUtils.showToast("结束时间不能小于开始时间")
            } else {
                dateDialog.dismiss()
                // The new end is stored in the field because the launch click and the start
                // dialog's check both read onedaydateString.
                onedaydateString = "$year" + "年" + "$month" + "月" + "$day" + "日" + "$hours" + ":" + "$minutes"
                findViewById<TextView>(R.id.tv_time_onedaynow).text = "$year" + "年" + "$month" + "月" + "$day" + "日" + "$hours" + ":" + "$minutes"
                findViewById<TextView>(R.id.tv_peizhi).text = "提示：访客邀请密码在" + findViewById<TextView>(R.id.tv_time_now).text + "至 " +
                        findViewById<TextView>(R.id.tv_time_onedaynow).text + "内有效"
            }
        }
        dateDialog.show(supportFragmentManager, "date")
    }

}
