/*
 * Bridges a speech engine to the home app. initSpeech stores the activity and view model, fills a
 * phrase table of action words and starts the engine with a listener, and the sync methods hand
 * device and scene lists to the engine. When the engine returns recognized text, onNluResult runs
 * executeVoice on an IO coroutine. executeVoice tries to read an action word plus a device name,
 * falls back to a scene matched on the whole text, and reports the outcome back with the request
 * tag. Device commands are sent by setting switchState on the Device and handing it to the view
 * model.
 */
package com.torbenix.kshome.ui.util

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.torbenix.kshome.R
import com.torbenix.kshome.ui.index.IndexViewModel
import com.torbenix.module_speech.bean.SpeechAction
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_scene.db.entity.Scene
import com.google.gson.Gson
import com.belvonix.speech.SpeechManager
import com.belvonix.speech.listener.SpeechMasterListener
import com.belvonix.speech.listener.SpeechSlaveListener
import com.belvonix.speech.manager.SpeechConfig
import com.belvonix.speech.model.DeviceEntity
import com.belvonix.speech.model.ModelEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import pers.dpal.common.extension.safeLaunch

class moJingUtil {
    val TAG = "MoJing"
    /**
     * Set only by initSpeech. All device, room and scene lookups and executions go through it, and
     * they do nothing while it is null.
     */
    private var viewModel:IndexViewModel?=null
    private val mGson = Gson()
    /**
     * Ordered phrase table: executeVoice takes the first entry whose phrase occurs in the text, so
     * the order decides overlaps. initSpeech appends without clearing, so calling it twice
     * duplicates entries, which does not change matching because the first hit wins.
     */
    private val voiceActions = ArrayList<SpeechAction>()
    private var mContext:Activity?=null;
    /**
     * Must run before any recognition result arrives: executeVoice reads viewModel, the phrase
     * table and mContext, and the no-scene path dereferences mContext with !!.
     */
    fun initSpeech(context: Activity,viewModel:IndexViewModel){
        this.viewModel = viewModel
        mContext = context;
        Log.i(TAG,"哈哈哈哈哈>0")
        // 1 打开，2 关闭，3 停止
        voiceActions.add(SpeechAction("打开", 1))
        voiceActions.add(SpeechAction("开启", 1))
        voiceActions.add(SpeechAction("关闭", 2))
        voiceActions.add(SpeechAction("关掉", 2))
        voiceActions.add(SpeechAction("关上", 2))
        voiceActions.add(SpeechAction("停止", 3))
        voiceActions.add(SpeechAction("暂停", 3))

        val config = SpeechConfig.newBuilder()
                .setmIsDebug(true)
                .setmMac("")
                .setPackname("")
                .setControlSpeech(true)
                .build()
        // Only slaveListener is registered here, so recognition results reach this class through
        // its onNluResult.
        SpeechManager.newInstance().init(context, config, slaveListener);
    }

    /**
     * Maps each Device to a DeviceEntity of its id as text, its name and its current switchState,
     * keeping list order, and passes the list to the engine.
     */
    fun syncDeviceTest(devices:List<Device>){
        var deviceEntities = ArrayList<DeviceEntity>()
        devices.forEach {
            deviceEntities.add(DeviceEntity(it.id.toString(),it.name,it.switchState))
        }
        SpeechManager.newInstance().syncDeviceList(deviceEntities)
    }

    /**
     * Maps each Scene to a ModelEntity of its id as text and its name, keeping list order, and
     * passes the list to the engine.
     */
    fun syncModelTest(scenes:List<Scene>){
        Log.i(TAG,"SyncTest>0")
        var scenesEntities = ArrayList<ModelEntity>()
        scenes.forEach {
            scenesEntities.add(ModelEntity(it.id.toString(),it.name,"111"))
        }
        SpeechManager.newInstance().syncModelList(scenesEntities);
    }

    private val slaveListener = object : SpeechSlaveListener {
        override fun syncResult(context: Context, status: Boolean, msg: String) {
            Log.i(TAG, "同步设备返回来状态>" + msg)
        }

        override fun onNluResult(context: Context, askText: String, speechJson: String,tag:String) {
            Log.i(TAG, "接收数据>" + speechJson+ "  "+ tag)
            //解析语音 操作设备或场景
            Log.i(TAG, "处理完成发送数据>")
            // A new IO scope is created for each result so the suspend lookups run off the
            // callback's thread. The tag is carried along so every reply in executeVoice can be
            // paired with this request.
            safeLaunch(CoroutineScope(Dispatchers.IO)) {
                executeVoice(askText,tag);
            }

        }
    }

    private val masterListener = object : SpeechMasterListener {
        override fun callBackHandleResult(isHandle: Boolean, tag: String, playMsg: String) {
        }

        override fun isControlSpeech(control: Boolean) {
        }

        override fun speechText(text: String) {
        }

        override fun onDeviceResult(deviceList: List<DeviceEntity>) {
        }

        override fun onModelResult(modelList: List<ModelEntity>) {
        }

    }

    fun onDestroy(){
        try {
            // Any exception from the engine's teardown is caught and dropped, so shutdown never
            // passes an error to the caller.
            SpeechManager.newInstance().onDestroy()
        }catch (e:Exception){}
    }



    /**
     * 先按语音匹配设备操作，未匹配到设备时再按场景执行
     */
    suspend  fun executeVoice(askText: String,tag:String) {
        // 扫描语音是否包含控制设备操作
        if (TextUtils.isEmpty(askText)) {
            // Empty text is reported as unhandled, with no message to play, before any lookup.
            SpeechManager.newInstance().callBackHandleResult(false,tag,null);
            return
        }
        var speechAction: SpeechAction? = null
        var targetName = ""
        var hasAction = false
        // The first matching phrase wins, and replace removes every occurrence of it. For example,
        // '打开客厅的灯' gives action type 1 and targetName '客厅的灯'.
        for (action in voiceActions) {
            if (askText.contains(action.actionName)) {
                speechAction = action
                hasAction = true
                targetName = askText.replace(action.actionName,"");
                break
            }
        }
        // Text that is only an action word leaves no target, so it is not treated as a device
        // command and falls through to the scene search.
        if(TextUtils.isEmpty(targetName)){
            hasAction = false;
        }
        if (hasAction) {
            // 设备命令
            var device =  viewModel?.findDevices(targetName)
            // Room fallback when the full name finds nothing. For '客厅的灯' with a room named '客厅',
            // every occurrence of the room name is removed, giving '的灯'. Because that starts with
            // '的', every '的' is then removed, and findDevices('灯', room id) searches that room.
            // Only the first room whose name starts the target is tried.
            if(device==null||device.isEmpty()){
                // 以房间名开头时，去掉房间名后在该房间内查找设备
                var rooms = viewModel?.getAllRoom()
                if (rooms != null) {
                    for (room in rooms) {
                        if(targetName.indexOf(room.name) == 0){
                            var newTargetName = targetName.replace(room.name,"");
                            if(newTargetName.indexOf("的") == 0){
                                newTargetName = newTargetName.replace("的","")
                            }
                            device =  viewModel?.findDevices(newTargetName,room.id)
                            break
                        }
                    }
                }
            }
            // speechAction is non-null here because hasAction is only true after it was set. The
            // success reply is sent before the commands are launched, so it does not mean the
            // devices responded.
            if (device != null&&device.isNotEmpty()) {
                SpeechManager.newInstance().callBackHandleResult(true,tag,"好的");
                executeDevices(device!!, speechAction!!)
                return
            }
        }

        // The scene search uses the full original text, not the target name. It also runs when an
        // action word was found but no device matched.
        val scene = viewModel?.findScene(askText)
        if (scene == null) {
            mContext!!.getString(R.string.speech_execute_no_found)
            // With no scene either, the request is reported as unhandled with no message to play.
            SpeechManager.newInstance().callBackHandleResult(false,tag,null);
        } else {
            viewModel?.executeScene(scene)
            SpeechManager.newInstance().callBackHandleResult(true,tag,"好的");
        }
    }

    /**
     * Each device first gets a default state: action 1 gives '01' and any other action gives '02'.
     * The code then branches on type and od, and a branch may overwrite that state. A stop (action
     * 3) only reaches the curtain handlers. For other devices it leaves the default '02' set on
     * the object without sending anything.
     */
    private fun executeDevices(devices: List<Device>, speechAction: SpeechAction) {
        for (i in devices.indices) {
            val device = devices[i]
            device.switchState = if (speechAction.actionType == 1) {
                "01"
            } else {
                "02"
            }
            val type = device.type
            if (type == 1) {
                // The listed od codes are routed to the curtain helpers, and every other type 1
                // code sends its switchState directly.
                when (device.od) {
                    "0FAA0202", "0FAA0203", "0FAA0211", "0FAA0212", "0FAA0213",
                    "0FE60209", "0FE60210", "0FE60211" -> {
                        when (speechAction.actionType) {
                            1 -> curtainControlOn(device)
                            2 -> curtainControlOff(device)
                            3 -> curtainControlStop(device)
                        }
                    }
                    "0FAA0B02" -> {
                        // This od is sent 'FF' rather than '02' for action 2.
                        when (speechAction.actionType) {
                            1 -> {
                                device.switchState = "01"
                                // Each command runs in its own new IO scope, so commands for
                                // several devices are not ordered against each other.
                                safeLaunch(CoroutineScope(Dispatchers.IO)) {
                                    viewModel?.executeDevice(device)
                                }
                            }
                            2 -> {
                                device.switchState = "FF"
                                safeLaunch(CoroutineScope(Dispatchers.IO)) {
                                    viewModel?.executeDevice(device)
                                }
                            }
                        }
                    }
                    "0FAC0202", "0FAC0302", "0FE60206" -> {
                        when (speechAction.actionType) {
                            1 -> {
                                device.switchState = "01"
                                safeLaunch(CoroutineScope(Dispatchers.IO)) {
                                    viewModel?.executeDevice(device)
                                }
                            }
                            2 -> {
                                device.switchState = "02"
                                safeLaunch(CoroutineScope(Dispatchers.IO)) {
                                    viewModel?.executeDevice(device)
                                }
                            }
                        }
                    }
                    else -> {
                        when (speechAction.actionType) {
                            1 -> {
                                device.switchState = "01"
                                safeLaunch(CoroutineScope(Dispatchers.IO)) {
                                    viewModel?.executeDevice(device)
                                }
                            }
                            2 -> {
                                device.switchState = "02"
                                safeLaunch(CoroutineScope(Dispatchers.IO)) {
                                    viewModel?.executeDevice(device)
                                }
                            }
                        }
                    }
                }
            } else if (type == 2) {
                // For type 2, only devices whose deviceType is 'WifiCurtain' are handed to the
                // curtain helpers.
                if (TextUtils.equals(device.deviceType, "WifiCurtain")) {
                    when (speechAction.actionType) {
                        1 -> curtainControlOn(device)
                        2 -> curtainControlOff(device)
                        3 -> curtainControlStop(device)
                    }
                }
            } else if (type == 4) {
                when (speechAction.actionType) {
                    1 -> {
                        device.switchState = "01"
                        safeLaunch(CoroutineScope(Dispatchers.IO)) {
                            viewModel?.executeDevice(device)
                        }
                    }
                    2 -> {
                        device.switchState = "02"
                        safeLaunch(CoroutineScope(Dispatchers.IO)) {
                            viewModel?.executeDevice(device)
                        }
                    }
                }
            }
        }
    }

    private fun curtainControlOn(device: Device) {
        // All steps run inside one coroutine so they stay in sequence. Nothing is sent unless
        // device.type is 1.
        safeLaunch(CoroutineScope(Dispatchers.IO)) {
            val type = device.type
            if (type == 1) {
                // 窗帘类设备先停止，延时后再打开
                if (TextUtils.equals("0FAA0211", device.od)
                        || TextUtils.equals("0FAA0212", device.od)
                        || TextUtils.equals("0FAA0213", device.od)
                        || TextUtils.equals("0FAA0202", device.od)
                        || TextUtils.equals("0FAA0203", device.od)
                ) {
                    // For these five od codes, '04' is sent first and the '01' follows 500 ms
                    // later. Other type 1 codes routed here, such as those starting 0FE6, get only
                    // the '01'.
                    device.switchState = "04"
                    viewModel?.executeDevice(device)
                    delay(500)
                }
                device.switchState = "01"
                viewModel?.executeDevice(device)
            }

        }
    }

    private fun curtainControlOff(device: Device) {
        // Works like curtainControlOn with '02' as the final state. The same five codes get the
        // '04' step and the 500 ms wait first.
        safeLaunch(CoroutineScope(Dispatchers.IO)) {
            val type = device.type
            if (type == 1) {
                // 窗帘类设备先停止，延时后再关闭
                if (TextUtils.equals("0FAA0211", device.od)
                        || TextUtils.equals("0FAA0212", device.od)
                        || TextUtils.equals("0FAA0213", device.od)
                        || TextUtils.equals("0FAA0202", device.od)
                        || TextUtils.equals("0FAA0203", device.od)
                ) {
                    device.switchState = "04"
                    viewModel?.executeDevice(device)
                    delay(500)
                }
                device.switchState = "02"

                viewModel?.executeDevice(device)
            }


        }
    }

    private fun curtainControlStop(device: Device) {
        // Sends '04' once with no delay, and only for type 1 devices.
        safeLaunch(CoroutineScope(Dispatchers.IO)) {
            val type = device.type
            if (type == 1) {
                device.switchState = "04"
                viewModel?.executeDevice(device)
            }
        }
    }

}
