/*
 * Turns JPush SDK callbacks into app actions. Custom messages reach onMessage, whose extras are
 * parsed with Gson into a PushBean and sent to handleMessage, which picks an action by its type
 * code: log the user out, refresh or remove homes, save an auto-added device, or refresh an unread
 * count. Notification taps reach onNotifyMessageOpened and then handleOpenNotification. That
 * method first routes to the welcome, login or main screen, then opens a message list or device
 * log chosen by type code. Session state is shared through the SPUtil keys user_token,
 * user_account, user_id and home_id, and onRegister stores the registration ID there as well.
 */
package com.example.jpushdemo

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import cn.jpush.android.api.CmdMessage
import cn.jpush.android.api.CustomMessage
import cn.jpush.android.api.JPushMessage
import cn.jpush.android.api.NotificationMessage
import cn.jpush.android.service.JPushMessageReceiver
import com.alibaba.android.arouter.launcher.ARouter
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.service.DeviceService
import com.torbenix.service_home.service.HomeService
import com.example.jpushdemo.message.AutoAddDeviceEntity
import com.example.jpushdemo.message.PushBean
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import pers.dpal.common.app.AppHelper
import pers.dpal.common.base.manager.ActivityManager
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.SPUtil
import pers.dpal.common.util.ToastUtils

class PushMessageReceiver : JPushMessageReceiver() {
    /**
     * Log tag used by the SDK callbacks. The 030302 branch of handleMessage logs under its own
     * literal tags instead.
     */
    val TAG: String = "JG-PushMessageReceiver"

    /**
     * * 自定义消息回调方法，其中已实现基础信息提取，如果开发者需要更详细的信息，可以参考这里的实现。
     *
     * @param context
     * @param customMessage 自定义消息实体
     */
    override fun onMessage(context: Context?, customMessage: CustomMessage?) {
        super.onMessage(context, customMessage)
        Log.e(TAG, "[onMessage] $customMessage")
        customMessage?.extra?.also {
            // Only custom messages that carry extras are handled; the extras must be JSON that
            // maps onto PushBean. A JSON syntax error is caught and logged below.
            try {
                val pushBean = Gson().fromJson(it, PushBean::class.java)
                // A JSON null gives a null bean, and handleMessage ignores it. Errors thrown while
                // parsing nested content inside handleMessage also land in the catch below.
                handleMessage(pushBean)
            } catch (e: JsonSyntaxException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 在通知被点击时候，处理与通知相关的消息
     */
    override fun onNotifyMessageOpened(context: Context?, message: NotificationMessage?) {
        try {
            Log.e(TAG, "[onNotifyMessageOpened] $message")
            val content = message?.notificationExtras
            // Either a null message or empty extras yields a null bean, which
            // handleOpenNotification treats as an untyped notification. A JSON syntax error is
            // caught and logged below.
            val pushBean = Gson().fromJson(content, PushBean::class.java)
            // Without a context, nothing is routed and the tap is only logged.
            if (context != null) {
                handleOpenNotification(context, pushBean)
            } else {
                Log.e(TAG, "[onNotifyMessageOpened] null")
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: JsonSyntaxException) {
            e.printStackTrace()
        }
    }

    override fun onMultiActionClicked(context: Context?, intent: Intent) {
        Log.e(TAG, "[onMultiActionClicked] 用户点击了通知栏按钮")
        val bundle = intent.extras

        val nActionExtra = bundle!!.getString("cn.jpush.android.NOTIFIACATION_ACTION_EXTRA")

        //开发者根据不同 Action 携带的 extra 字段来分配不同的动作。
        if (nActionExtra == null) {
            Log.d(TAG, "ACTION_NOTIFICATION_CLICK_ACTION nActionExtra is null")
            return
        }
        // The three known extras and the fallback differ only in the log text, and no action is
        // taken for any of them.
        if (nActionExtra == "my_extra1") {
            Log.e(TAG, "[onMultiActionClicked] 用户点击通知栏按钮一")
        } else if (nActionExtra == "my_extra2") {
            Log.e(TAG, "[onMultiActionClicked] 用户点击通知栏按钮二")
        } else if (nActionExtra == "my_extra3") {
            Log.e(TAG, "[onMultiActionClicked] 用户点击通知栏按钮三")
        } else {
            Log.e(TAG, "[onMultiActionClicked] 用户点击通知栏按钮未定义")
        }
    }

    /**
     * 通知到达的回调
     *
     * @param context
     * @param message
     */
    override fun onNotifyMessageArrived(context: Context?, message: NotificationMessage) {
        Log.e(TAG, "[onNotifyMessageArrived] $message")
    }

    /**
     * 个别通知dismiss时会收到此回调
     *
     * @param context
     * @param message
     */
    override fun onNotifyMessageDismiss(context: Context?, message: NotificationMessage) {
        Log.e(TAG, "[onNotifyMessageDismiss] $message")

    }

    /**
     * 注册成功后，SDK回调返回注册成功信息，这里将registrationId保存到本地
     *
     * @param context
     * @param registrationId
     */
    override fun onRegister(context: Context?, registrationId: String?) {
        Log.e(TAG, "[onRegister] $registrationId")
        // The ID is kept under "registrationID" for other code that reads it from SPUtil. A null
        // ID is passed through unchanged.
        SPUtil.putString("registrationID", registrationId)
    }

    /**
     * 长连接状态的回调
     *
     * @param context
     * @param isConnected
     */
    override fun onConnected(context: Context?, isConnected: Boolean) {
        Log.e(TAG, "[onConnected] $isConnected")
    }

    /**
     * CommandResult的回调，包含了命令名和结果码
     *
     * @param context    应用上下文
     * @param cmdMessage 应用回调消息类
     */
    override fun onCommandResult(context: Context?, cmdMessage: CmdMessage) {
        Log.e(TAG, "[onCommandResult] $cmdMessage")
    }

    /**
     * This override and the next three only delegate to the superclass, with no app handling.
     */
    override fun onTagOperatorResult(context: Context?, jPushMessage: JPushMessage?) {
        super.onTagOperatorResult(context, jPushMessage);
    }

    override fun onCheckTagOperatorResult(context: Context?, jPushMessage: JPushMessage?) {
        super.onCheckTagOperatorResult(context, jPushMessage);
    }

    override fun onAliasOperatorResult(context: Context?, jPushMessage: JPushMessage?) {
        super.onAliasOperatorResult(context, jPushMessage);
    }

    override fun onMobileNumberOperatorResult(context: Context?, jPushMessage: JPushMessage?) {
        super.onMobileNumberOperatorResult(context, jPushMessage);
    }

    override fun onNotificationSettingsCheck(
        context: Context?,
        isOn: Boolean,
        source: Int
    ) {
        super.onNotificationSettingsCheck(context, isOn, source)
        // Only logged, and the app does nothing with the notification setting state.
        Log.e(TAG, "[onNotificationSettingsCheck] isOn:$isOn,source:$source");
    }

    /**
     * 处理收到的各种类型的消息
     */
    private fun handleMessage(pushBean: PushBean?) {
        // A null bean is skipped. A type code that matches no branch also does nothing.
        pushBean?.apply {
            when (type) {
                "010102" -> {
                    //清除登录信息并回到登录页
                    if (!SPUtil.getString("user_token").isNullOrEmpty()) {
                        SPUtil.putString("user_token", "")
                        SPUtil.putString("user_account", "")
                        SPUtil.putString("user_id", "")
                        ARouter.getInstance()
                            .build("/user/login")
                            .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                            .navigation()
                        ActivityManager.getInstance().exit()
                        ToastUtils.showToast(content?: "")
                    }
                }
                "050101" -> {
                    //通知更新家庭列表
                    ARouter.getInstance().navigation(HomeService::class.java).fetchHomes()
                }
                "050102" -> {
                    //通知界面移除家庭
                    ARouter.getInstance().navigation(HomeService::class.java).deleteHome(content?:"")
                    // This runs when the removed home is the stored home_id. The session is then
                    // cleared like in 010102, but with no token check and a fixed toast text.
                    // TextUtils.equals is also true when both values are null.
                    if (TextUtils.equals(pushBean.content, SPUtil.getString("home_id")))
                    {
                        SPUtil.putString("user_token", "")
                        SPUtil.putString("user_account", "")
                        SPUtil.putString("user_id", "")
                        ARouter.getInstance()
                            .build("/user/login")
                            .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                            .navigation()
                        ActivityManager.getInstance().exit()
                        ToastUtils.showToast("分享家庭被取消")
                    }
                }
                "030302" -> {
                Log.d("handleMessage: ","设备自动加入")
                //通知设备自动加入
                    Log.d("handleMessage: ","${pushBean.content}")
                    // The content must itself be JSON for AutoAddDeviceEntity. A syntax error here
                    // propagates to the catch in onMessage.
                    val entity: AutoAddDeviceEntity = Gson().fromJson(pushBean.content, AutoAddDeviceEntity::class.java)
                    Log.d("handleMessage: ","$entity")
                    // This return leaves handleMessage entirely, so a device with no name is never
                    // saved.
                    if (entity.name.isNullOrEmpty()) {
                        return
                    }
                    // Most fields are copied from the entity. model is fixed to "0", isExpand to
                    // 1, and a null imgUrl becomes "".
                    val device = Device(
                        id = entity.id,
                        odIndex = entity.odIndex,
                        deviceType = entity.deviceType,
                        productType = entity.productType,
                        name = entity.name!!,
                        deviceMac = entity.deviceMac,
                        gatewayId = entity.gatewayId,
                        model = "0",
                        switchState = entity.switchState,
                        actions = entity.actions,
                        spreadingType = entity.spreadingType,
                        switchTime = entity.switchTime,
                        nowTime = entity.nowTime,
                        imgUrl = entity.imgUrl ?: "",
                        isExpand = 1
                    )
                    val  deviceService = ARouter.getInstance().navigation(DeviceService::class.java)
                    Log.d("NewPushHandleMessage: ","$device")
                    // DeviceService is resolved through ARouter at call time, and it persists the
                    // device.
                    deviceService.savePushDevice(device)
                }
                "070101" -> {
                    CoroutineScope(Dispatchers.Main).safeLaunch {
                        // The "8" is the same number used as msg_type for 070101 taps in
                        // handleOpenNotification.
                        ARouter.getInstance().navigation(DeviceService::class.java)
                            .fetchPushUnreadMsgCount("8")
                    }
                }
            }
        }
    }

    /**
     * 处理通知栏点击打开的通知
     */
    private fun handleOpenNotification(context: Context, pushBean: PushBean?) {
        // A bean with an empty type, or a null bean via the elvis branch, opens the welcome
        // screen. Execution then continues to the checks below, not stopping here.
        pushBean?.run {
            if (type.isNullOrEmpty())
            {
                ARouter.getInstance().build("/app/welcome").navigation()
            }
        } ?:kotlin.run {
            ARouter.getInstance().build("/app/welcome").navigation()
        }
        // With no stored token, login replaces the task and nothing type-specific is opened.
        // Example: a 040401 tap while logged out ends on the login screen, not the device log.
        if (SPUtil.getString("user_token").isNullOrEmpty()) {
            ARouter.getInstance()
                .build("/user/login")
                .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                .navigation()
            return
        }
        Log.d(TAG, "${AppHelper.isForeground()}")
        // The main screen is started as a new cleared task only when AppHelper.isForeground() is
        // false. Type-specific screens below are then opened on top of it.
        if (!AppHelper.isForeground()) {
            //如果app不在前台，则启动主页
            ARouter.getInstance()
                .build("/app/main")
                .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                .navigation()
        }
        // A null bean stops after the welcome and main routing, because there is no type to
        // dispatch.
        if (pushBean == null) {
            return
        }
        // Codes 030302 open message type 7 (gateway), and 050101, 050102, 050103 and 060103 all
        // open type 6 (account). 070101 opens type 8 (system) and 040401 opens the device log.
        // 010102 and any other code open nothing further.
        when(pushBean.type){
            "040401"->{
                //跳转设备日志
                toDeviceLog(pushBean)
            }
            "030302"->{
                //设备自动加入
                CoroutineScope(Dispatchers.Main).safeLaunch{
                    ARouter.getInstance()
                        .build("/user/message")
                        .withInt("msg_type", 7)
                        .withString("msg_name", "网关消息")
                        .navigation()
                }
            }
            "050101"->{
                //打开账号消息
                CoroutineScope(Dispatchers.Main).safeLaunch{
                    ARouter.getInstance()
                        .build("/user/message")
                        .withInt("msg_type", 6)
                        .withString("msg_name", "账号消息")
                        .navigation()
                }
            }
            "050102"->{
                //打开账号消息
                CoroutineScope(Dispatchers.Main).safeLaunch{
                    ARouter.getInstance()
                        .build("/user/message")
                        .withInt("msg_type", 6)
                        .withString("msg_name", "账号消息")
                        .navigation()
                }
            }
            "050103"->{
                //打开账号消息
                CoroutineScope(Dispatchers.Main).safeLaunch{
                    ARouter.getInstance()
                        .build("/user/message")
                        .withInt("msg_type", 6)
                        .withString("msg_name", "账号消息")
                        .navigation()
                }
            }
            "060103"->{
                //打开账号消息
                CoroutineScope(Dispatchers.Main).safeLaunch{
                    ARouter.getInstance()
                        .build("/user/message")
                        .withInt("msg_type", 6)
                        .withString("msg_name", "账号消息")
                        .navigation()
                }
            }
            "070101"->{
                //打开系统通知
                CoroutineScope(Dispatchers.Main).safeLaunch{
                    ARouter.getInstance()
                        .build("/user/message")
                        .withInt("msg_type", 8)
                        .withString("msg_name", "系统通知")
                        .navigation()
                }
            }
            "010102"->{
                //不做处理
            }
        }

    }

    private fun toDeviceLog(pushBean: PushBean){
        // The content field is passed as device_id, so the push for 040401 must carry the device
        // ID as its content.
        CoroutineScope(Dispatchers.Main).safeLaunch {
            ARouter.getInstance()
                .build("/device/new/log")
                .withString("device_id", pushBean.content)
                .navigation()
        }
    }
}
