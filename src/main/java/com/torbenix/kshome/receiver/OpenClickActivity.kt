/*
 * Handles a tap on a pushed notification. It reads the message payload from the launching intent,
 * taking either the intent's data URI or the "JMessageExtra" extra. From that payload it parses
 * the message id, source SDK code, title, content and extras, and turns the extras JSON into a
 * PushBean. The PushBean's type then picks an ARouter destination, after checks for a stored user
 * token and for whether the app is in the foreground. The open is reported to JPush with the
 * message id and SDK code once routing has been started. Most routes navigate and finish this
 * activity inside a coroutine on the main dispatcher, so the activity closes only when that block
 * runs.
 */
package com.torbenix.kshome.receiver

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import cn.jpush.android.api.JPushInterface
import com.alibaba.android.arouter.launcher.ARouter
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.service.DeviceService
import com.example.jpushdemo.message.PushBean
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.json.JSONException
import org.json.JSONObject
import pers.dpal.common.app.AppHelper
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.SPUtil

class OpenClickActivity : Activity() {
    private val TAG = "OpenClickActivity"
    /**
     * Keys of the payload JSON: the extras key holds a nested JSON string that becomes the
     * PushBean, and the SDK key holds an integer code.
     */
    private val KEY_MSGID = "msg_id"
    private val KEY_WHICH_PUSH_SDK = "rom_type"
    private val KEY_TITLE = "n_title"
    private val KEY_CONTENT = "n_content"
    private val KEY_EXTRAS = "n_extras"

    /**
     * Sets no layout and does all its work as soon as it is created.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handleOpenClick()
    }

    private fun handleOpenClick() {
        var data: String? = null
        val intent: Intent = intent
        // The data URI takes priority; the extra is read only when the URI is absent or its string
        // is empty.
        data = if (intent.data != null) {
            intent.data.toString()
        } else {
            null
        }
        if (TextUtils.isEmpty(data) && intent.extras != null) {
            data = intent.extras!!.getString("JMessageExtra")
        }
        Log.w(TAG, "msg content is $data")
        // With no payload from either source, nothing is parsed, routed or reported.
        if (TextUtils.isEmpty(data)) {
            return
        }
        val msgId: String
        val title: String
        val content: String
        val extras: String
        val which_push_sdk: Byte
        try {
            // Malformed data throws JSONException, which is caught below and also skips the
            // report. The opt getters give "" for missing string keys and 0 for a missing int, so
            // a payload without rom_type reports SDK code 0.
            val jsonObject = JSONObject(data)
            msgId = jsonObject.optString(KEY_MSGID)
            // toByte keeps only the low 8 bits of the int, so a code of 1 stays 1 and 257 also
            // becomes 1.
            which_push_sdk = jsonObject.optInt(KEY_WHICH_PUSH_SDK).toByte()
            title = jsonObject.optString(KEY_TITLE)
            content = jsonObject.optString(KEY_CONTENT)
            extras = jsonObject.optString(KEY_EXTRAS)
            val strBuilder = StringBuilder()
            strBuilder.append("msgId:").append(msgId.toString()).append("\n")
            strBuilder.append("title:").append(title.toString()).append("\n")
            strBuilder.append("content:").append(content.toString()).append("\n")
            strBuilder.append("extras:").append(extras.toString()).append("\n")
            strBuilder.append("platform:").append(getPushSDKName(which_push_sdk).toString())
            // Gson returns null for an empty extras string, so the null branch below covers a
            // payload with no extras. Malformed extras throw JsonSyntaxException, which is caught
            // below and skips the report.
            val pushBean =
                Gson().fromJson(extras, PushBean::class.java)
            if (pushBean != null) {
                handleOpenNotification(pushBean)
            } else {
                Log.e(TAG, "[onNotifyMessageOpened] null")
            }
            //send the Action for notification to be clicked report to JPush server
            JPushInterface.reportNotificationOpened(this, msgId, which_push_sdk)
        } catch (e: JSONException) {
            Log.w(TAG, "parse notification error")
        } catch (e: JsonSyntaxException) {
            Log.w(TAG, "parse notification error")
        }
    }

    private fun getPushSDKName(whichPushSDK: Byte): Byte {
        return whichPushSDK
    }

    /**
     * Three checks run in order: the message type, then login state, then foreground state. A
     * type-specific screen is opened only after all three.
     */
    private fun handleOpenNotification(pushBean: PushBean?) {
        when {
            pushBean == null -> {
                ARouter.getInstance().build("/app/welcome").navigation()
                finish()

            }
            // A bean without a type cannot be matched to a message list, so the app's welcome
            // screen opens instead.
            pushBean.type.isNullOrEmpty() -> {
                ARouter.getInstance().build("/app/welcome").navigation()
                finish()
                return
            }

        }

        when {
            // With no stored token the login screen opens in a cleared task, and no type-specific
            // screen is shown.
            SPUtil.getString("user_token").isNullOrEmpty() -> {
                ARouter.getInstance().build("/user/login")
                    .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK).navigation()
                finish()
                return
            }
            // When the app is in the background the main screen is started in a fresh task. The
            // method then goes on to the type switch, so the type's screen opens on top of main.
            !AppHelper.isForeground() -> {
                ARouter.getInstance().build("/app/main")
                    .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK).navigation()
                finish()
            }
        }


        // Open the message list matching the pushed message category
        when (pushBean!!.type) {
            "010102" -> {
                // This type only closes the activity and opens no screen.
                finish()
                return
            }
            "040401" -> {
                // This type opens the device log, looked up from the bean's content.
                toDeviceLog(pushBean)
                return
            }
            "050101"->{
                // Types 050101, 050102, 050103 and 060103 all open the message list with msg_type
                // 6 and the same title. The 0701xx types use msg_type 8, and 030302 uses msg_type
                // 7.
                CoroutineScope(Dispatchers.Main).safeLaunch {
                    ARouter.getInstance().build("/user/message")
                        .withInt("msg_type", 6)
                        .withString("msg_name", "\u8d26\u53f7\u6d88\u606f")
                        .navigation()
                    finish()
                }
                return
            }
            "050102" -> {
                CoroutineScope(Dispatchers.Main).safeLaunch {
                    ARouter.getInstance().build("/user/message")
                        .withInt("msg_type", 6)
                        .withString("msg_name", "\u8d26\u53f7\u6d88\u606f")
                        .navigation()
                    finish()
                }
                return
            }
            "050103" -> {
                CoroutineScope(Dispatchers.Main).safeLaunch {
                    ARouter.getInstance().build("/user/message")
                        .withInt("msg_type", 6)
                        .withString("msg_name", "\u8d26\u53f7\u6d88\u606f")
                        .navigation()
                    finish()
                }
                return
            }
            "060103" -> {
                CoroutineScope(Dispatchers.Main).safeLaunch {
                    ARouter.getInstance().build("/user/message")
                        .withInt("msg_type", 6)
                        .withString("msg_name", "\u8d26\u53f7\u6d88\u606f")
                        .navigation()
                    finish()
                }
                return
            }
            "070101" -> {
                CoroutineScope(Dispatchers.Main).safeLaunch {
                    ARouter.getInstance().build("/user/message")
                        .withInt("msg_type", 8)
                        .withString("msg_name", "\u7cfb\u7edf\u901a\u77e5")
                        .navigation()
                    finish()
                }
                return
            }
            "070102" -> {
                CoroutineScope(Dispatchers.Main).safeLaunch {
                    ARouter.getInstance().build("/user/message")
                        .withInt("msg_type", 8)
                        .withString("msg_name", "\u7cfb\u7edf\u901a\u77e5")
                        .navigation()
                    finish()
                }
                return
            }
            "070103" -> {
                CoroutineScope(Dispatchers.Main).safeLaunch {
                    ARouter.getInstance().build("/user/message")
                        .withInt("msg_type", 8)
                        .withString("msg_name", "\u7cfb\u7edf\u901a\u77e5")
                        .navigation()
                    finish()
                }
                return
            }
            "030302" -> {
                CoroutineScope(Dispatchers.Main).safeLaunch {
                    ARouter.getInstance().build("/user/message")
                        .withInt("msg_type", 7)
                        .withString("msg_name", "\u7f51\u5173\u6d88\u606f")
                        .navigation()
                    finish()
                }
                return
            }
            else -> {
                // Unmatched types just close the activity without navigating.
                CoroutineScope(Dispatchers.Main).safeLaunch {
                    finish()
                }
            }
        }
    }

    /**
     * Treats pushBean.content as the device key passed to fetchDevice, falling back to "" when it
     * is null. A found device is passed as the "device_log" Parcelable to the log screen in a new
     * task; the activity finishes whether or not a device is found.
     */
    private fun toDeviceLog(pushBean: PushBean) {
        CoroutineScope(Dispatchers.Main).safeLaunch {
            val deviceService = ARouter.getInstance().navigation(DeviceService::class.java)
            val device: Device? =
                deviceService.fetchDevice(pushBean.content ?: "")
            if (device != null) {
                ARouter.getInstance().build("/device/new/log")
                    .withParcelable("device_log", device)
                    .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK).navigation()
                finish()
            } else {
                finish()
            }
        }
    }

    /**
     * Unlike toDeviceLog, parses content as Device JSON and looks the device up by its id. It
     * passes the device under the key "device", and returns without finishing when content is null
     * or empty.
     */
    private fun toDeviceInFor(pushBean: PushBean) {
        CoroutineScope(Dispatchers.Main).safeLaunch {
            val deviceService = ARouter.getInstance().navigation(DeviceService::class.java)

            if (pushBean.content.isNullOrEmpty()) {
                return@safeLaunch
            }

            val json: String? = pushBean.content

            // Malformed content makes Gson throw JsonSyntaxException here, and a missing id falls
            // back to "".
            val device: Device? =
                deviceService.fetchDevice(Gson().fromJson(json, Device::class.java).id ?: "")
            if (device != null) {
                ARouter.getInstance().build("/device/new/log")
                    .withParcelable("device", device)
                    .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK).navigation()
                finish()
            } else {
                finish()
            }
        }
    }


}
