/*
 * Loads the device's linkage list through the view model and renders it into the fragment's
 * linkage row, its delete, open and close rows, and the open and close switch panels. An empty
 * result clears the cached list, hides those rows and makes a click open AddNewActionActivity. A
 * non-empty result replaces `arrayLinkageEntity`, labels the row from the first entry, and
 * resolves the target's name in a coroutine held in `job4` or `job5`. A click then opens
 * ScenceBottomDialog, whose four choices each confirm and open LinkageInfoActivity. Lists of one
 * or two entries also decode each entry's `actions` JSON into the open or close panel.
 */
package com.torbenix.module_device.ui.deviceinfo.polarcolorpanelinfo

import android.app.Dialog
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Parcelable
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.torbenix.module_device.R
import com.torbenix.module_device.entity.LinkageEntity
import com.torbenix.service_device.deviceaction.SetColorTemperaturePercentageRequest
import com.google.gson.Gson

import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.net.BaseResponse
import pers.dpal.common.widget.itemview.SimpleItemInForView

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

/**
 * Must run while the fragment has a view, because `view!!` throws otherwise. `mDevice.gatewayId`,
 * `zigbeeMac` and `productType` must be non-null before the request is made.
 */
suspend fun PolarColorPanelFragment.loadLinkage(viewModel: PolarColorPanelViewModel) {
    // 加载联动列表
    val response: BaseResponse<List<LinkageEntity>> = viewModel.getLinkageList(
        mDevice.gatewayId!!,
        mDevice.zigbeeMac!!,
        mDevice.productType!!
    )
    response.let {
        // isNullOrEmpty treats a missing list and an empty list the same, so both show the unbound
        // state.
        if (it.dataObject.isNullOrEmpty()) {
            // Emptying the cache here keeps a later read of `arrayLinkageEntity` from seeing
            // entries of a linkage that no longer exists.
            arrayLinkageEntity.clear()
            view!!.findViewById<SimpleItemInForView>(R.id.item_device_liandong).setRightIcon(-1)
            view!!.findViewById<SimpleItemInForView>(R.id.item_device_liandong).setEndType("")
            // With nothing bound, the delete row and the open and close rows, along with their
            // divider lines, are all hidden.
            view!!.findViewById<RelativeLayout>(R.id.item_delete).visibility = View.GONE
            view!!.findViewById<View>(R.id.line_delete).visibility = View.GONE
            view!!.findViewById<LinearLayout>(R.id.ll_open).visibility = View.GONE
            view!!.findViewById<LinearLayout>(R.id.ll_close).visibility = View.GONE
            view!!.findViewById<View>(R.id.line_open).visibility = View.GONE
            view!!.findViewById<View>(R.id.line_close).visibility = View.GONE
            view!!.findViewById<SimpleItemInForView>(R.id.item_device_liandong).setContent("未绑定")

            // Each load sets the click listener again, so the row keeps only the behaviour that
            // matches the latest result.
            view!!.findViewById<SimpleItemInForView>(R.id.item_device_liandong).setOnClickListener{ v ->
                val intent = Intent(activity, AddNewActionActivity::class.java)
                intent.putExtra("gatewayMac", mDevice.gatewayMac)
                intent.putExtra("deviceMac", mDevice.deviceMac)
                intent.putExtra("productType", mDevice.productType)
                intent.putExtra("deviceName", mDevice.productName)
                startActivity(intent)
            }

        } else {
            // Clearing before addAll makes the cache mirror this response exactly, and the dialogs
            // below read index 0 from it.
            arrayLinkageEntity.clear()
            arrayLinkageEntity.addAll(it.dataObject!!)
            view!!.findViewById<SimpleItemInForView>(R.id.item_device_liandong).setRightIcon(R.drawable.icon_back_right)
            // Only the first entry's mode is shown, even when the list holds two entries.
            view!!.findViewById<SimpleItemInForView>(R.id.item_device_liandong).setEndType(it.dataObject!![0].mode.toString())
            // The comparison ignores case, so "Group" and "GROUP" also take this branch.
            if (it.dataObject!![0].endType.equals("group", false)) {
                // Cancelling the previous lookup keeps an older, slower request from overwriting
                // the label set by a newer load.
                job4?.cancel()
                // Runs on the Main dispatcher because the result is written straight into a view.
                job4 = CoroutineScope(Dispatchers.Main).safeLaunch {
                    val response1: BaseResponse<List<NovaGroupEntity>>? =
                        deviceViewModel.linkageGroupListRequest(
                            MyApp.homeId,
                            (it.dataObject!!)[0].gatewayId
                        )
                    // A null response1 compares unequal to 0, so a missing response is skipped
                    // just like an error code.
                    if (response1?.errcode == 0) {
                        response1.dataObject.let {
                            if (!it.isNullOrEmpty()) {
                                for (i1 in it.indices) {
                                    // Inside this loop `it` is the group list, so the linkage is
                                    // read through `response.dataObject`. A group matches when it
                                    // has the same gateway id and its groupNum equals the
                                    // linkage's endDeviceNum. If several groups match, the last
                                    // one wins; if none match, the row keeps its previous content.
                                    if ((response.dataObject!!)[0].gatewayId == it[i1].gatewayId && (response.dataObject!!)[0].endDeviceNum == it[i1].groupNum) {
                                        // The matching group's name must be non-null, or `!!`
                                        // throws inside the coroutine.
                                        view!!.findViewById<SimpleItemInForView>(R.id.item_device_liandong).setContent(it[i1].name!!)
                                    }
                                }
                            }
                        }
                    }
                }
            } else if (it.dataObject!![0].endType.equals("device", false)) {
                job5?.cancel()
                job5 = CoroutineScope(Dispatchers.Main).safeLaunch {
                    // The lookup key is the stored product type joined to the end device number
                    // with "%". For example, product type "lamp" with endDeviceNum "2" gives
                    // "lamp%2".
                    var deviceType =
                        (AppDatabase.getInstance(application).deviceDao().queryByMac(
                            it.dataObject!![0].gatewayId!!,
                            it.dataObject!![0].endDeviceMac!!,
                            it.dataObject!![0].endDeviceNum!!
                        )?.productType + "%" + it.dataObject!![0].endDeviceNum)
                    // "未绑定设备" is the fallback name whenever no device info is found.
                    var deviceName = "未绑定设备"
                    if (!deviceType.isNullOrEmpty()) {
                        // The elvis operator covers both a missing record and a record with a null
                        // deviceName.
                        deviceName = AppController.getInstance().endNumDeviceDao
                            .getEndNumDeviceInfo2(deviceType)?.deviceName ?: "未绑定设备"
                    } else {
                        // This branch retries the lookup with the bare product type as the key,
                        // without the "%" suffix.
                        deviceType = (AppDatabase.getInstance(application).deviceDao().queryByMac(
                            it.dataObject!![0].gatewayId!!,
                            it.dataObject!![0].endDeviceMac!!,
                            it.dataObject!![0].endDeviceNum!!
                        )?.productType.toString())
                        deviceName = AppController.getInstance().endNumDeviceDao
                            .getEndNumDeviceInfo2(deviceType)?.deviceName ?: "未绑定设备"
                    }
                    // This also replaces a stored name that is an empty string, which the elvis
                    // fallback above does not catch.
                    if (deviceName.isNullOrEmpty()) {
                        deviceName = "未绑定设备"
                    }
                    // Safe calls are used here because the view may be gone by the time the
                    // database lookup finishes.
                    view?.findViewById<SimpleItemInForView>(R.id.item_device_liandong)?.setContent(deviceName)
                }
            }

            // All four dialog callbacks below build the same intent and differ only in the "flag"
            // extra: scene 0, colour 1, Tg 2, Ld 3.
            view!!.findViewById<SimpleItemInForView>(R.id.item_device_liandong).setOnClickListener{ v ->
                val scenceBottomDialog = ScenceBottomDialog()
                scenceBottomDialog.show(parentFragmentManager, "")
                // This Dialog is only a placeholder; each callback replaces it with the
                // CustomDialog before using it.
                var dialog = Dialog(requireContext())
                scenceBottomDialog.setListener(object : ScenceBottomDialog.OnScenceListener {
                    override fun onScenceClick() {
                        dialog = CustomDialog.showGKDialog(
                            requireContext(),
                            getString(R.string.c_dialog_hint), getString(R.string.c_got_it),
                            getString(R.string.c_go_edit)
                        )
                        (dialog.findViewById<View>(R.id.dialog_button1) as TextView).setOnClickListener {
                            // Dismissing before startActivity keeps the dialog from staying
                            // attached to the fragment when the new activity opens.
                            dialog.dismiss()
                            val intent = Intent(activity, LinkageInfoActivity::class.java)
                            intent.putExtra("gatewayId", response.dataObject!![0].gatewayId)
                            // The first entry's linkId must be non-null, or `!!` throws when the
                            // button is pressed.
                            intent.putExtra("linkageId", response.dataObject!![0].linkId!!.toInt())
                            intent.putExtra("gatewayMac", mDevice.gatewayMac)
                            intent.putExtra("deviceMac", mDevice.deviceMac)
                            intent.putExtra("productType", mDevice.productType)
                            intent.putExtra("deviceName", mDevice.productName)
                            // The first cached entity is cast to Parcelable, so LinkageEntity must
                            // implement it, or a ClassCastException is thrown.
                            intent.putExtra("linkageSenceEntity", arrayLinkageEntity.get(0) as Parcelable)
                            intent.putExtra("flag", 0)
                            startActivity(intent)
                        }
                        (dialog.findViewById<View>(R.id.dialog_button2) as TextView).setOnClickListener {
                            dialog.dismiss()
                        }
                        // ColorDrawable(0) is fully transparent, so only the dialog's own layout
                        // shows and the window frame does not.
                        if (dialog.window != null) dialog.window!!.setBackgroundDrawable(ColorDrawable(0))
                        dialog.show()
                    }

                    // Same flow as the scene choice, with flag 1.
                    override fun onColorClick() {
                        dialog = CustomDialog.showGKDialog(
                            requireContext(),
                            getString(R.string.c_dialog_hint), getString(R.string.c_got_it),
                            getString(R.string.c_go_edit)
                        )
                        (dialog.findViewById<View>(R.id.dialog_button1) as TextView).setOnClickListener {
                            dialog.dismiss()
                            val intent = Intent(activity, LinkageInfoActivity::class.java)
                            intent.putExtra("gatewayId", response.dataObject!![0].gatewayId)
                            intent.putExtra("linkageId", response.dataObject!![0].linkId!!.toInt())
                            intent.putExtra("gatewayMac", mDevice.gatewayMac)
                            intent.putExtra("deviceMac", mDevice.deviceMac)
                            intent.putExtra("productType", mDevice.productType)
                            intent.putExtra("deviceName", mDevice.productName)
                            intent.putExtra("linkageSenceEntity", arrayLinkageEntity.get(0) as Parcelable)
                            intent.putExtra("flag", 1)
                            startActivity(intent)
                        }
                        (dialog.findViewById<View>(R.id.dialog_button2) as TextView).setOnClickListener {
                            dialog.dismiss()
                        }
                        if (dialog.window != null) dialog.window!!.setBackgroundDrawable(ColorDrawable(0))
                        dialog.show()
                    }

                    // Same flow as the scene choice, with flag 2.
                    override fun onTgClick() {
                        dialog = CustomDialog.showGKDialog(
                            requireContext(),
                            getString(R.string.c_dialog_hint), getString(R.string.c_got_it),
                            getString(R.string.c_go_edit)
                        )
                        (dialog.findViewById<View>(R.id.dialog_button1) as TextView).setOnClickListener {
                            dialog.dismiss()
                            var intent = Intent(activity, LinkageInfoActivity::class.java)
                            intent.putExtra("gatewayId", response.dataObject!![0].gatewayId)
                            intent.putExtra("linkageId", response.dataObject!![0].linkId!!.toInt())
                            intent.putExtra("gatewayMac", mDevice.gatewayMac)
                            intent.putExtra("deviceMac", mDevice.deviceMac)
                            intent.putExtra("productType", mDevice.productType)
                            intent.putExtra("deviceName", mDevice.productName)
                            intent.putExtra("linkageSenceEntity", arrayLinkageEntity.get(0) as Parcelable)
                            intent.putExtra("flag", 2)
                            startActivity(intent)
                        }
                        (dialog.findViewById<View>(R.id.dialog_button2) as TextView).setOnClickListener {
                            dialog.dismiss()
                        }
                        if (dialog.window != null) dialog.window!!.setBackgroundDrawable(ColorDrawable(0))
                        dialog.show()
                    }

                    // Same flow as the scene choice, with flag 3.
                    override fun onLdClick() {
                        dialog = CustomDialog.showGKDialog(
                            requireContext(),
                            getString(R.string.c_dialog_hint), getString(R.string.c_got_it),
                            getString(R.string.c_go_edit)
                        )
                        (dialog.findViewById<View>(R.id.dialog_button1) as TextView).setOnClickListener {
                            dialog.dismiss()
                            var intent = Intent(activity, LinkageInfoActivity::class.java)
                            intent.putExtra("gatewayId", response.dataObject!![0].gatewayId)
                            intent.putExtra("linkageId", response.dataObject!![0].linkId!!.toInt())
                            intent.putExtra("gatewayMac", mDevice.gatewayMac)
                            intent.putExtra("deviceMac", mDevice.deviceMac)
                            intent.putExtra("productType", mDevice.productType)
                            intent.putExtra("deviceName", mDevice.productName)
                            intent.putExtra("linkageSenceEntity", arrayLinkageEntity.get(0) as Parcelable)
                            intent.putExtra("flag", 3)
                            startActivity(intent)
                        }
                        (dialog.findViewById<View>(R.id.dialog_button2) as TextView).setOnClickListener {
                            dialog.dismiss()
                        }
                        if (dialog.window != null) dialog.window!!.setBackgroundDrawable(ColorDrawable(0))
                        dialog.show()
                    }

                })
            }
        }

        // Only lists of exactly one or two entries fill the switch panels. Empty lists and lists
        // of three or more leave the panels unchanged.
        if ((it.dataObject != null) && it.dataObject!!.size == 1) {
            if ((it.dataObject!![0].startSwitchState).equals("OPEN", false)) {
                // Gson returns null for null or empty `actions`, so the `!!` below requires each
                // entry to carry a JSON object.
                var gson = Gson()
                var setColorTemperaturePercentageRequest: SetColorTemperaturePercentageRequest? =
                    gson.fromJson(
                        it.dataObject!![0].actions,
                        SetColorTemperaturePercentageRequest::class.java
                    )
                // A single OPEN entry fills the open panel, and closeSwitchNull resets the close
                // panel so it does not keep stale data.
                openSwitch(setColorTemperaturePercentageRequest!!)
                closeSwitchNull()
            } else {
                var gson = Gson()
                var setColorTemperaturePercentageRequest: SetColorTemperaturePercentageRequest? =
                    gson.fromJson(
                        it.dataObject!![0].actions,
                        SetColorTemperaturePercentageRequest::class.java
                    )
                // A single entry in any state other than OPEN is shown as the close side, and the
                // open side is reset.
                closeSwitch(setColorTemperaturePercentageRequest!!)
                openSwitchNull()
            }
        } else if ((it.dataObject != null) && it.dataObject!!.size == 2) {
            if ((it.dataObject!![0].startSwitchState).equals("OPEN", false)) {
                var gson = Gson()
                var setColorTemperaturePercentageRequest: SetColorTemperaturePercentageRequest? =
                    gson.fromJson(
                        it.dataObject!![0].actions,
                        SetColorTemperaturePercentageRequest::class.java
                    )
                openSwitch(setColorTemperaturePercentageRequest!!)
            } else {
                var gson = Gson()
                var setColorTemperaturePercentageRequest: SetColorTemperaturePercentageRequest? =
                    gson.fromJson(
                        it.dataObject!![0].actions,
                        SetColorTemperaturePercentageRequest::class.java
                    )
                closeSwitch(setColorTemperaturePercentageRequest!!)
            }
            // The second entry is decoded and routed the same way as the first.
            if ((it.dataObject!![1].startSwitchState).equals("OPEN", false)) {
                var gson = Gson()
                var setColorTemperaturePercentageRequest: SetColorTemperaturePercentageRequest? =
                    gson.fromJson(
                        it.dataObject!![1].actions,
                        SetColorTemperaturePercentageRequest::class.java
                    )
                openSwitch(setColorTemperaturePercentageRequest!!)
            } else {
                var gson = Gson()
                var setColorTemperaturePercentageRequest: SetColorTemperaturePercentageRequest? =
                    gson.fromJson(
                        it.dataObject!![1].actions,
                        SetColorTemperaturePercentageRequest::class.java
                    )
                closeSwitch(setColorTemperaturePercentageRequest!!)
            }
        }
    }
}
