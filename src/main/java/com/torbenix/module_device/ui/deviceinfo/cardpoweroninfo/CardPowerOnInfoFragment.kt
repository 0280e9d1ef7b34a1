/*
 * Shows and edits the power-on delay of a card-powered device. View setup registers for EventBus
 * events, fetches the device's gateway, subscribes to an MQTT topic built from the gateway and
 * device zigbee MACs, then renders each emitted device record's delay. Tapping the delay item
 * opens a dialog, and a successful set request shows a loading dialog and starts a six-second
 * timer. An incoming DeviceAddStateEvent ends that wait and stores the reported actions, while
 * onDestroy cancels the timer, unregisters and unsubscribes.
 */
package com.torbenix.module_device.ui.deviceinfo.cardpoweroninfo

import android.os.CountDownTimer
import com.torbenix.module_device.R
import com.torbenix.module_device.ui.deviceinfo.DeviceInfoFragment
import com.torbenix.module_mqtt.MqttManager
import com.torbenix.module_mqtt.entity.MqttDeviceParamMsg
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.db.entity.Gateway
import com.torbenix.service_device.deviceaction.CardPowerOnAction
import com.google.gson.Gson
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import pers.dpal.common.dialog.CardPowerOnDelaySettingDialog
import pers.dpal.common.dialog.CommonLoadingDialog
import pers.dpal.common.event.DeviceAddStateEvent
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.IdsUtils
import pers.dpal.common.util.SPUtil
import pers.dpal.common.util.ToastUtils
import pers.dpal.common.widget.itemview.SimpleItemView

class CardPowerOnInfoFragment(mDevice: Device): DeviceInfoFragment<CardPowerOnInfoViewModel>(
    mDevice
) {

    companion object {
        fun newInstance(device: Device): CardPowerOnInfoFragment {
            return CardPowerOnInfoFragment(device)
        }
    }

    /**
     * Filled inside the launched coroutine and read again in onDestroy to rebuild the same topic
     * name.
     */
    var gateway: Gateway? = null
    var job: Job? = null

    override fun getChildLayoutId() = R.layout.card_power_on_infor_fragment

    override fun initChildData() {

    }

    override fun initChildView() {
        EventBus.getDefault().register(this)
        // Cancelling any earlier job keeps a repeated view setup from leaving two collectors
        // running.
        job?.cancel()
        job = safeLaunch {
            gateway = viewModel.getGateway(mDevice)
            MqttManager.getInstance().subscribeTopic("${gateway?.zigbeeMac}_${mDevice.zigbeeMac}_param")
            viewModel.observeDevice(mDevice.id)
                .catch {  }
                .collect {
                    it.actions?.run {
                        val actionBase = Gson().fromJson(it.actions, CardPowerOnAction::class.java)
                        // The shown value is the stored delay plus 15, so a stored "30" displays
                        // as "45秒".
                        if (actionBase.laterTime.isNotEmpty()) {
                            view!!.findViewById<SimpleItemView>(R.id.item_device_delay_setting)
                                .setContent("${actionBase.laterTime.toInt() + 15}秒")
                        }
                    }
                }
        }
    }

    override fun bindChildListener() {
        view!!.findViewById<SimpleItemView>(R.id.item_device_delay_setting).let {

            it.setOnClickListener {
                // Members of a shared home get a toast instead of the dialog.
                if (SPUtil.getBoolean("id_shared_home", false)) {
                    ToastUtils.showToast("分享家庭没有该权限")
                    return@setOnClickListener
                }
                if (IdsUtils.isFastClick()) {
                    cardPowerOnDelaySettingDialog(mDevice)
                }
            }
        }
    }

    private fun cardPowerOnDelaySettingDialog(device: Device) {
        // Reads the delay from the device given to the fragment, not from the latest collected
        // record, and opens nothing when that delay is empty.
        val actionBase = Gson().fromJson(device.actions, CardPowerOnAction::class.java)
        if (actionBase.laterTime != "") {
            val dialog = CardPowerOnDelaySettingDialog(actionBase.laterTime)
            dialog.setNegativeListener { dialog.dismiss() }
            dialog.setPositiveListener {
                laterTime  ->
                dialog.safeLaunch {
                    val res = viewModel.setCardPowerOnDelaySetting(mDevice, laterTime)
                    if (res.success) {
                        CommonLoadingDialog.show(this@CardPowerOnInfoFragment)
                        // The timer starts only after the request succeeds, so the loading dialog
                        // is dismissed either by a reply event or by the timeout.
                        uptimer.start()
                    }
                }
            }
            dialog.show(childFragmentManager,"CardPowerOn")
        }
    }

    // Gives up waiting for the device's reply after six seconds
    var uptimer: CountDownTimer = object : CountDownTimer(
        1000*6.toLong(),
        1000*6.toLong()
    ) {
        override fun onTick(millisUntilFinished: Long) {

        }

        // Interval and total are both six seconds, so onTick does no work and this is the only
        // useful callback.
        override fun onFinish() {
            CommonLoadingDialog.dismiss()
            ToastUtils.showToast("请求超时,请重试")
        }
    }

    /**
     * Delivered on the main thread because it touches the loading dialog and timer.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: DeviceAddStateEvent) {
        val mqttMsg = Gson().fromJson(event.data, MqttDeviceParamMsg::class.java)
        // Any event ends the wait, even one for another device, since the MAC check comes
        // afterwards.
        uptimer.cancel()
        CommonLoadingDialog.dismiss()
        // Matching uses contains, so a reported MAC that embeds this device's MAC counts as a
        // match.
        if (mqttMsg.deviceMac!!.contains(mDevice.zigbeeMac!!) && mqttMsg.actions != null) {
            safeLaunch {
                viewModel.deviceRepo.updateByDeviceId(mDevice.id, Gson().toJson(mqttMsg.actions))
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        uptimer.cancel()
        EventBus.getDefault().unregister(this)
        // Relies on gateway set during view setup to rebuild the subscribed topic name.
        MqttManager.getInstance().unSubscribeTopic("${gateway?.zigbeeMac}_${mDevice.zigbeeMac}_param")
    }
}
