/*
 * Shows whether a card is inserted in a card-powered switch. It observes this device's record
 * through the view model. Each time a record arrives, it parses the actions JSON into a
 * CardPowerOnAction and sets the switch label and icon to match. Nothing else is loaded or
 * listened for.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.cardpoweron

import android.widget.ImageView
import android.widget.TextView
import com.torbenix.module_device.R
import com.torbenix.module_device.ui.devicedetail.ZigbeeDeviceDetailFragment
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.deviceaction.CardPowerOnAction
import com.google.gson.Gson
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import pers.dpal.common.extension.safeLaunch

/**
 * 取电开关
 */
class CardPowerOnFragment(device: Device) :
    ZigbeeDeviceDetailFragment<CardPowerOnViewModel>(device) {

    companion object {
        fun newInstance(device: Device): CardPowerOnFragment {
            return CardPowerOnFragment(device)
        }
    }

    override fun getChildLayoutId(): Int {
        return R.layout.card_power_on_fragment
    }

    /**
     * Holds the observation coroutine so that a repeated initChildView cancels the old one first,
     * leaving one collector writing to the views.
     */
    var job: Job? = null

    override fun initChildView() {
        job?.cancel()
        job = safeLaunch {
            viewModel
                .observeDevice(mDevice.id)
                .catch { }
                .collect {
                    // A record with null actions leaves the label and icon as they were.
                    it.actions?.run {
                        val cardPowerOnAction = Gson().fromJson(this, CardPowerOnAction::class.java)
                        // Only the exact string "01" counts as inserted. Any other cardState shows
                        // the not-inserted label and the pulling icon.
                        if (cardPowerOnAction.cardState == "01") {
                            requireView().findViewById<TextView>(R.id.tv_switch).text="已插入"
                            requireView().findViewById<ImageView>(R.id.img_switch_alert).setImageResource(R.drawable.icon_card_insertion)
                        } else {
                            requireView().findViewById<TextView>(R.id.tv_switch).text="未插入"
                            requireView().findViewById<ImageView>(R.id.img_switch_alert).setImageResource(R.drawable.icon_card_pulling)
                        }
                    }
                }

        }

    }

    override fun initChildData() {

    }


    override fun bindChildListener() {

    }


}
