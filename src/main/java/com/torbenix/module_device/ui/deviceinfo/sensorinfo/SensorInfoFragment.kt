/*
 * Shows and edits a sensor device's settings rows. initChildView fills labels from the Device's
 * pushType, actions JSON and property JSON, and shows extra rows only for certain od values;
 * bindChildListener wires each row to a dialog. Temperature and humidity limits live in four
 * string fields in a digit-swapped tenths form: getTrueData converts them for display and
 * getHexData converts them for sending, and every range change resends all four. Setting the
 * infrared trigger interval takes two steps: a successful request shows a loading dialog and
 * starts a six-second timer, and the matching EventBus message ends both and commits fetchTime.
 * Edits are refused while the shared-home preference flag is set.
 */
package com.torbenix.module_device.ui.deviceinfo.sensorinfo

import android.os.CountDownTimer
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.LinearLayout

import com.torbenix.module_device.R
import com.torbenix.module_device.dialog.NewTempAndHumiDialog
import com.torbenix.module_device.ui.deviceinfo.DeviceInfoFragment
import com.torbenix.module_mqtt.entity.MqttDeviceHuman
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.deviceaction.HumanInfraredProperty
import com.torbenix.service_device.deviceaction.NightLightTimeAction
import com.torbenix.service_device.deviceaction.TempAndHumSensorAction
import com.google.gson.Gson

import kotlin.math.roundToInt

import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import pers.dpal.common.dialog.CommonLoadingDialog
import pers.dpal.common.dialog.HumanInfraredDialog
import pers.dpal.common.dialog.SetBulletFrameDialog
import pers.dpal.common.event.HumanInfraredDeviceEvent
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.SPUtil
import pers.dpal.common.util.ToastUtils
import pers.dpal.common.widget.itemview.SimpleItemView

/**
 * The Device passed in goes to the base class as mDevice, which this class reads for labels and
 * changes in place (pushType) before calling modifyDevice.
 */
class SensorInfoFragment(mDevice: Device) : DeviceInfoFragment<SensorInfoViewModel>(mDevice) {
    companion object {
        fun newInstance(device: Device): SensorInfoFragment = SensorInfoFragment(device)
    }

    /**
     * Holds the interval chosen in the trigger dialog. It is written when the user confirms and
     * read later in onEvent, so it holds the pending value until the device's reply arrives.
     */
    var fetchTime = 0;
    /**
     * These fields hold the current limits in the swapped four-digit form that getTrueData reads.
     * They are replaced from the device's actions on load and by getHexData on each dialog
     * confirmation.
     */
    private var tempTop = "0000"
    private var tempBottom = "0000"
    private var humTop = "0000"
    private var humBottom = "0000"
    /**
     * One-shot six-second timeout for the trigger-interval request. It starts after the request
     * succeeds and is cancelled by a matching onEvent or by onDestroy; if neither comes first,
     * onFinish removes the loading dialog and shows a retry toast. The tick interval equals the
     * duration, so onTick has nothing to do.
     */
    var uptimer: CountDownTimer = object :
        CountDownTimer(6000, 6000) {
        override fun onTick(millisUntilFinished: Long) {

        }

        override fun onFinish() {
            CommonLoadingDialog.dismiss()
            ToastUtils.showToast("请求超时,请重试")
        }
    }

    override fun getChildLayoutId(): Int {
        return R.layout.fragment_sensor_info
    }

    override fun initChildView() {
        // Registers for HumanInfraredDeviceEvent delivery to onEvent. This is paired with the
        // unregister in onDestroy so the bus stops calling the fragment once it is destroyed.
        EventBus.getDefault().register(this)
        // Maps pushType 1 to 4 to the same four choices that showPushSetDialog offers, which
        // stores the chosen index plus one; any other value leaves the row's layout text
        // unchanged.
        when (mDevice.pushType) {
            1 -> requireView().findViewById<SimpleItemView>(R.id.item_putsh_set)
                .setContent("布防或撤防")
            2 -> requireView().findViewById<SimpleItemView>(R.id.item_putsh_set)
                .setContent("布防")
            3 -> requireView().findViewById<SimpleItemView>(R.id.item_putsh_set)
                .setContent("撤防")
            4 -> requireView().findViewById<SimpleItemView>(R.id.item_putsh_set)
                .setContent("永不推送")
        }

        // The night-light duration row is shown only for this od value, and its duration comes
        // from the nightLightTime field of the actions JSON.
        if (mDevice.od == "0FAA8105"){
            requireView().findViewById<SimpleItemView>(R.id.item_light_time)
                .visibility= View.VISIBLE

            requireView().findViewById<View>(R.id.line_light_time)
                .visibility= View.VISIBLE

            val lightTime = Gson()
                .fromJson(mDevice.actions, NightLightTimeAction::class.java)
                .nightLightTime

            // TextUtils.isEmpty is also true for null, so a missing value takes the 30-second
            // default and the !! below only ever sees a non-empty string.
            if (TextUtils.isEmpty(lightTime)) {
                requireView().findViewById<SimpleItemView>(R.id.item_light_time)
                    .setContent("30秒")
            }else{
                if (TextUtils.equals(lightTime,"00")){
                    requireView().findViewById<SimpleItemView>(R.id.item_light_time)
                        .setContent("常灭")
                }else if (TextUtils.equals(lightTime,"FF")){
                    requireView().findViewById<SimpleItemView>(R.id.item_light_time)
                        .setContent("常亮")
                }else{
                    // Any other value is read as base 16, e.g. "1E" becomes 30 and "3C" becomes 60
                    // seconds.
                    requireView().findViewById<SimpleItemView>(R.id.item_light_time)
                        .setContent("${lightTime!!.toInt(16)}秒")
                }
            }
        }

        // Range rows for this od. A null parse or missing fields keep the "0000" defaults, which
        // getTrueData shows as 0.
        if (mDevice.od=="0FBEA002"){
            requireView().findViewById<LinearLayout>(R.id.ll_temp_humidity_range)
                .visibility=View.VISIBLE

            val switchAction: TempAndHumSensorAction? = Gson()
                .fromJson(mDevice.actions, TempAndHumSensorAction::class.java)

            tempTop = switchAction?.tempAlarmTop ?: "0000"
            tempBottom = switchAction?.tempAlarmGorge ?: "0000"
            humTop = switchAction?.humidityAlarmTop ?: "0000"
            humBottom = switchAction?.humidityAlarmGorge ?: "0000"

            // The label reads bottom then top, e.g. tempBottom "0001" and tempTop "5002" give
            // 10.0℃—25.0℃.
            requireView().findViewById<SimpleItemView>(R.id.item_temp_range)
                .setContent("${getTrueData(tempBottom)}℃—${getTrueData(tempTop)}℃")

            requireView().findViewById<SimpleItemView>(R.id.item_humidity_range)
                .setContent("${getTrueData(humBottom)}%—${getTrueData(humTop)}%")
        }

        // The trigger interval row for this od reads the time field of the property JSON, not
        // actions. A null parse or a blank time shows the not-set text instead.
        if (mDevice.od=="0FBE0402"){
            requireView().findViewById<SimpleItemView>(R.id.item_trigger_time)
                .visibility= View.VISIBLE

            requireView().findViewById<View>(R.id.line_trigger_time)
                .visibility= View.VISIBLE

            val gson = Gson().fromJson(mDevice.property, HumanInfraredProperty::class.java)
            Log.d("initChildView: ", mDevice.property.toString())
            if (gson!=null && !gson.time.isNullOrEmpty() ){
                requireView().findViewById<SimpleItemView>(R.id.item_trigger_time)
                    .setContent("${gson.time}分钟")
            }else{
                requireView().findViewById<SimpleItemView>(R.id.item_trigger_time)
                    .setContent("暂未设置动作触发间隔")
            }
        }
    }

    /**
     * ThreadMode.MAIN delivers this on the main thread, where the view lookups below run.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(humanInfraredDeviceEvent: HumanInfraredDeviceEvent) {
        val mDeviceHuman: MqttDeviceHuman = Gson().fromJson(
            humanInfraredDeviceEvent.data,
            MqttDeviceHuman::class.java
        )
        // Only a message with this device's zigbeeMac and state "00" counts as confirmation. Any
        // other message is ignored, and the timer keeps running.
        if (mDevice.zigbeeMac==mDeviceHuman.zigbeeMac&&mDeviceHuman.state=="00"){
            safeLaunch {
                ToastUtils.showToast("设置成功")
                CommonLoadingDialog.dismiss()
                // Cancelling keeps the six-second timeout from later dismissing the dialog and
                // showing its failure toast.
                uptimer.cancel()

                // Commits the interval that was saved in fetchTime when the dialog was confirmed,
                // then shows it with the minutes suffix.
                viewModel.updateFetchProperty(mDevice,fetchTime)
                requireView().findViewById<SimpleItemView>(R.id.item_trigger_time)
                    .setContent("${fetchTime}分钟")
            }
        }
    }

    override fun bindChildListener() {
        requireView().findViewById<SimpleItemView>(R.id.item_putsh_set)
            .setOnClickListener {
                // Every row handler starts with this check: when the shared-home preference is
                // true, the edit is refused with a toast and no dialog opens.
                if (SPUtil.getBoolean("id_shared_home", false)) {
                    ToastUtils.showToast("分享家庭没有该权限")
                    return@setOnClickListener
                }
                showPushSetDialog()
            }

        requireView().findViewById<SimpleItemView>(R.id.item_light_time)
            .setOnClickListener {
                if (SPUtil.getBoolean("id_shared_home", false)) {
                    ToastUtils.showToast("分享家庭没有该权限")
                    return@setOnClickListener
                }
            }

        requireView().findViewById<SimpleItemView>(R.id.item_humidity_range)
            .setOnClickListener {
                if (SPUtil.getBoolean("id_shared_home", false)) {
                    ToastUtils.showToast("分享家庭没有该权限")
                    return@setOnClickListener
                }

                val humidityRangeDialog =
                    NewTempAndHumiDialog("湿度范围","%",getTrueData(humBottom),getTrueData(humTop))
                // Converts the chosen bounds to the device form before sending, e.g. max "60"
                // becomes "0600" and then "0006" after the swap.
                humidityRangeDialog.positiveListener = { min, max ->
                    humTop=getHexData(max)
                    humBottom = getHexData(min)
                    humidityRangeDialog.safeLaunch {
                        // All four limits are sent, so the temperature pair goes out unchanged
                        // alongside the new humidity pair. The catch swallows flow errors, and a
                        // failure reported in the result only shows a toast.
                        viewModel.controlTempHumSensorRange(mDevice, tempTop, tempBottom, humTop, humBottom).catch { }
                            .collect { if (!it.success) ToastUtils.showToast(it.msg) }
                        // Runs after collect returns and rewrites the row from the fields, which
                        // were already updated above.
                        requireView().findViewById<SimpleItemView>(R.id.item_humidity_range)
                            .setContent("${getTrueData(humBottom)}%—${getTrueData(humTop)}%")
                    }
                }
                humidityRangeDialog.show(childFragmentManager,"humidity")
            }
        requireView().findViewById<SimpleItemView>(R.id.item_temp_range)
            .setOnClickListener {
                if (SPUtil.getBoolean("id_shared_home", false)) {
                    ToastUtils.showToast("分享家庭没有该权限")
                    return@setOnClickListener
                }
                Log.d("tempBottom: ",getTrueData(tempBottom))
                Log.d("tempTop: ",getTrueData(tempTop))
                val humidityRangeDialog =
                    NewTempAndHumiDialog("温度范围","℃",getTrueData(tempBottom),getTrueData(tempTop))
                // Mirrors the humidity dialog with the roles swapped. The fields change before the
                // request, so the next request sends these values.
                humidityRangeDialog.positiveListener = { min, max ->
                    tempTop=getHexData(max)
                    tempBottom = getHexData(min)
                    humidityRangeDialog.safeLaunch {
                        viewModel.controlTempHumSensorRange(mDevice, tempTop, tempBottom, humTop, humBottom).catch { }
                            .collect { if (!it.success) ToastUtils.showToast(it.msg) }
                        requireView().findViewById<SimpleItemView>(R.id.item_temp_range)
                            .setContent("${getTrueData(tempBottom)}℃—${getTrueData(tempTop)}℃")
                    }
                }
                humidityRangeDialog.show(childFragmentManager,"humidity")
            }
        requireView().findViewById<SimpleItemView>(R.id.item_trigger_time)
            .setOnClickListener {
                if (SPUtil.getBoolean("id_shared_home", false)) {
                    ToastUtils.showToast("分享家庭没有该权限")
                    return@setOnClickListener
                }
                humanInfraredDialog()
            }
    }

    // Encodes a value as four digits in tenths, with the two halves swapped
    private fun getHexData(daTa:String):String{
        // Scales to tenths, rounds and scales back, so at most one decimal remains; dropping the
        // dot keeps the tenths digit, e.g. "25.5" gives "255" and "25" gives "25.0" and then
        // "250".
        var data = (daTa.toFloat() * 10).roundToInt().toFloat()
            .div(10).toString().replace(".", "")
        // Left-pads to four digits, e.g. "255" becomes "0255".
        while (data.length<4){
            data= "0$data"
        }
        // Swaps the first and last two digits, so "0255" becomes "5502".
        val befor = data.substring(0, 2)
        val end = data.substring(2)
        data = "$end$befor"
        return data
    }

    // Decodes the half-swapped tenths format back into a readable value
    private fun getTrueData(data:String):String{
        // Undoes the swap, which requires at least two characters: "5502" becomes "0255", and
        // dividing by 10 gives 25.5.
        val befor = data.substring(0, 2)
        val end = data.substring(2)
        val trueData = end +befor
        val i = trueData.toFloat() / 10
        // Zero is returned as "0" rather than "0.0"; other values keep the Float.toString form, so
        // whole numbers show as e.g. "25.0".
        return if(i == 0.0f){
            "0"
        }else{
            i.toString()
        }
    }


    private fun showPushSetDialog() {
        // The order of this list matters, because the chosen index plus one is stored as pushType
        // and must match the 1 to 4 labels in initChildView.
        val list: List<String> = arrayListOf(
            getString(R.string.device_info_push_all),
            getString(R.string.device_info_push_protection),
            getString(R.string.device_info_push_removal),
            getString(R.string.device_info_push_all_no)
        )

        val setBulletFrameDialog =
            SetBulletFrameDialog(
                getString(R.string.device_info_push_set_gateway),
                list
            )
        setBulletFrameDialog.setPositiveListener { content: String, type: Int ->
            requireView().findViewById<SimpleItemView>(R.id.item_putsh_set)
                .setContent(content)
            // The shared Device is changed in place before modifyDevice is called.
            mDevice.pushType = type + 1
            modifyDevice()
        }
        setBulletFrameDialog.show(childFragmentManager, "push")
    }

    private fun humanInfraredDialog(){
        val hUmanInfraredDialog = HumanInfraredDialog()
        hUmanInfraredDialog.setPositiveListener { _, type->
            fetchTime = type
            hUmanInfraredDialog.safeLaunch{
                viewModel.setDeviceHumanInfrareTime(mDevice,type).catch {  }
                    .collect{
                        // Success here does not finish the change: the loading dialog stays until
                        // a matching onEvent or the timer dismisses it.
                        if (it.success){
                            CommonLoadingDialog.show(this@SensorInfoFragment)
                            uptimer.start()
                        }else{
                            ToastUtils.showToast(it.msg)
                        }
                    }
            }
        }
        hUmanInfraredDialog.setNegativeListener {
        }
        hUmanInfraredDialog.show(childFragmentManager,"humanInfrared")
    }

    override fun initChildData() {
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels a pending timeout so it cannot show a toast after the fragment is gone, then
        // unregisters from EventBus to end onEvent delivery.
        uptimer.cancel()
        EventBus.getDefault().unregister(this)
    }
}
