/*
 * Shows the detail screen of a central air-conditioning gateway: its switch time, a two-column
 * grid of child AC units and a sync card. initChildView builds the grid and labels, and
 * initChildData fills the shared rvChildAcAdapter from the view model's child-unit flow.
 * bindChildListener wires the sync card and the per-item text, plus, minus and switch callbacks.
 * The plus, minus and switch callbacks parse the unit's actions JSON into a CenterAcAction before
 * they act. A successful sync starts the timer, which closes the loading dialog after a few ticks
 * and fetches devices again when it finishes.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.newcenterac

import android.annotation.SuppressLint
import android.content.Intent
import android.os.CountDownTimer
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torbenix.module_device.R
import com.torbenix.module_device.ui.devicedetail.ZigbeeDeviceDetailFragment
import com.torbenix.module_device.ui.devicedetail.zigbee.newcenterac.newcenterchildac.NewCenterChildAcActivity
import com.torbenix.module_device.util.DeviceNameUtil
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.deviceaction.CenterAcAction
import com.google.gson.Gson
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import pers.dpal.common.base.rv.itemdecoration.GridItemDecoration
import pers.dpal.common.dialog.CommonLoadingDialog
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.IdsUtils
import pers.dpal.common.util.ToastUtils

class NewCenterAcFragment constructor(device: Device) : ZigbeeDeviceDetailFragment<NewCenterAcViewModel>(device) {
  
  val rvChildAcAdapter = NewCenterAcChildRVAdapter()
  
  @SuppressLint("SimpleDateFormat")
  override fun initChildView() {
    // The pattern prints Chinese year, month and day markers and ends with a trailing space.
    val c =
      SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss ")
    val switchTime = mDevice.switchTime
    // Date reads the value as milliseconds since the epoch.
    val date = Date(switchTime.toLong())
    requireView().findViewById<TextView>(R.id.tv_time).text = c.format(date)
    // Two columns here must match setColumn(2) on the item decoration below.
    requireView().findViewById<RecyclerView>(R.id.rv_child_ac).layoutManager = GridLayoutManager(
      context, 2
    )
    // context!! throws if the fragment is not attached to a context; the decoration spacing is
    // drawn in transparent.
    requireView().findViewById<RecyclerView>(R.id.rv_child_ac).addItemDecoration(
      GridItemDecoration(context!!, 12f, 15f, ResourcesCompat.getColor(resources, android.R.color.transparent, null))
        .apply {
          setShowTop(true)
          setColumn(2)
        }
    )
    requireView().findViewById<RecyclerView>(R.id.rv_child_ac).adapter = rvChildAcAdapter
    // The hint text names the gateway whose child devices are synced.
    requireView().findViewById<TextView>(R.id.tv_tishi).text = "提示：同步" + mDevice.name + "下所有子设备相关数据"
  }
  
  override fun initChildData() {
    safeLaunch {
      // The empty catch swallows flow errors, so a failure leaves the current list unchanged.
      viewModel.observeDeviceNewCenterAc(mDevice).catch {
      }.collect {
        // Each emission replaces the whole list: clear, update the count label, add every unit,
        // then redraw all rows.
        rvChildAcAdapter.clear()
        requireView().findViewById<TextView>(R.id.tv_device_number).text = "(当前数量" + it.size + "台)"
        rvChildAcAdapter.addAll(it)
        rvChildAcAdapter.notifyDataSetChanged()
      }
    }
  }

  override fun bindChildListener() {
    requireView().findViewById<CardView>(R.id.card_synchronization).setOnClickListener {
      vibrate()
      // The dialog stays up until an error, a failed result or the timer's tick closes it.
      CommonLoadingDialog.show(this)
      safeLaunch {
        viewModel.synchroCenterAc(mDevice).catch {
          CommonLoadingDialog.dismiss()
        }.collect {
          if(it.success){
            // On success the dialog is left open, and the timer closes it later.
            timer.start()
          }else {
            CommonLoadingDialog.dismiss()
          }
        }
      }
    }
    rvChildAcAdapter.apply {
      onItemTextClickListener = { pos, _ ->
        if (IdsUtils.isFastClick()) {
          val intent = Intent(context, NewCenterChildAcActivity::class.java)
          // The gateway id goes under "ZhudeviceId" and the child id under "deviceId".
          intent.putExtra("ZhudeviceId", mDevice.id)
          intent.putExtra("deviceId", rvChildAcAdapter.getItem(pos)!!.id)
          startActivity(intent)
        }

      }
      onItemPlusClickListener = { pos, _ ->
        vibrate()
        safeLaunch {
          // Units with null or empty actions ignore the tap.
          if (rvChildAcAdapter.getItem(pos)!!.actions?.isNotEmpty() == true) {
            val centerAcAction = rvChildAcAdapter.getItem(pos)!!.actions.let {
              Gson().fromJson(rvChildAcAdapter.getItem(pos)!!.actions, CenterAcAction::class.java)
            }
            // Only the switch state "01" counts as on; any other value shows the turn-on toast.
            if (centerAcAction.switchState == "01") {
              // A missing or empty set temperature ends the coroutine without feedback.
              val temp = centerAcAction.setTemperature.takeUnless { it.isNullOrEmpty() } ?: return@safeLaunch
              val temperature=Integer.parseInt(temp)
              // The range 16..29 is accepted, so the value sent is 17..30. For example, 29 sends
              // "30", while 30 shows the limit toast. parseInt throws on non-numeric text.
              if (16>temperature||29<temperature) {
                ToastUtils.showToast("空调温度已达上限")
              } else {
                viewModel.setCenterAcTemperature(mDevice, centerAcAction.acAddress!!, (temperature + 1).toString(),rvChildAcAdapter.getItem(pos)!!)
              }
            } else {
              ToastUtils.showToast("请先将空调打开")
            }
          }
        }
      }
      onItemReduceClickListener = { pos, _ ->
        vibrate()
        safeLaunch {
          if (rvChildAcAdapter.getItem(pos)!!.actions?.isNotEmpty() == true) {
            val centerAcAction = rvChildAcAdapter.getItem(pos)!!.actions.let {
              Gson().fromJson(rvChildAcAdapter.getItem(pos)!!.actions, CenterAcAction::class.java)
            }
            if (centerAcAction.switchState == "01") {
              val temp = centerAcAction.setTemperature.takeUnless { it.isNullOrEmpty() } ?: return@safeLaunch
              val temperature = Integer.parseInt(temp)
              // The range 17..30 is accepted, so the value sent is 16..29. For example, 17 sends
              // "16", while 16 shows the limit toast.
              if (17>temperature||30<temperature) {
                ToastUtils.showToast("空调温度已达下限")
              } else {
                viewModel.setCenterAcTemperature(mDevice, centerAcAction.acAddress!!, (temperature - 1).toString(),rvChildAcAdapter.getItem(pos)!!)

              }
            } else {
              ToastUtils.showToast("请先将空调打开")
            }
          }
        }
      }
      // The six views' selected states are flipped on the row before any request is made. After
      // that, the new state of tv_temperature decides whether the row is drawn as off or on.
      onItemSwitchClickListener = { pos, holder ->
        vibrate()
        holder.itemView.findViewById<CardView>(R.id.card_switch).isSelected =
          !holder.itemView.findViewById<CardView>(R.id.card_switch).isSelected
        holder.itemView.findViewById<ImageView>(R.id.img_picture).isSelected =
          !holder.itemView.findViewById<ImageView>(R.id.img_picture).isSelected
        holder.itemView.findViewById<CardView>(R.id.card_tv_home).isSelected =
          !holder.itemView.findViewById<CardView>(R.id.card_tv_home).isSelected
        holder.itemView.findViewById<TextView>(R.id.tv_temperature).isSelected =
          !holder.itemView.findViewById<TextView>(R.id.tv_temperature).isSelected
        holder.itemView.findViewById<CardView>(R.id.card_reduce).isSelected =
          !holder.itemView.findViewById<CardView>(R.id.card_reduce).isSelected
        holder.itemView.findViewById<CardView>(R.id.card_plus).isSelected =
          !holder.itemView.findViewById<CardView>(R.id.card_plus).isSelected
        if (!holder.itemView.findViewById<TextView>(R.id.tv_temperature).isSelected) {
          // When the row is off, mode and speed are hidden and the temperature text shows the
          // closed label.
          holder.itemView.findViewById<TextView>(R.id.tv_mode).visibility = View.GONE
          holder.itemView.findViewById<TextView>(R.id.tv_speed).visibility = View.GONE
          holder.itemView.findViewById<TextView>(R.id.tv_temperature).text = "已关闭"
        } else {
          // When the row is on and actions exist, mode, speed and temperature are redrawn from the
          // stored JSON, not from any reply.
          if (rvChildAcAdapter.getItem(pos)!!.actions?.isNotEmpty() == true) {
            val centerAcAction = rvChildAcAdapter.getItem(pos)!!.actions.let {
              Gson().fromJson(rvChildAcAdapter.getItem(pos)!!.actions, CenterAcAction::class.java)
            }
            holder.itemView.findViewById<TextView>(R.id.tv_mode).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.tv_speed).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.tv_mode).text =
              DeviceNameUtil.getModeValue(centerAcAction.mode)
            holder.itemView.findViewById<TextView>(R.id.tv_speed).text =
              DeviceNameUtil.getSpeedValue(centerAcAction.speed)
            holder.itemView.findViewById<TextView>(R.id.tv_temperature).text =
              centerAcAction.setTemperature + "°C"
          }
        }
        setSwitchOpenorClose(rvChildAcAdapter.getItem(pos)!!,holder.itemView.findViewById<CardView>(R.id.card_switch).isSelected,"${rvChildAcAdapter.getItem(pos)!!.centralAcCode}")
      }

    }
  }
  
  companion object {
    fun newInstance(device: Device) = NewCenterAcFragment(device)
  }

  override fun getChildLayoutId(): Int {
    return R.layout.new_center_ac_fragment
  }


  /**
   * The timer lasts 30 seconds and ticks every second. One instance is shared by every successful
   * sync tap.
   */
  var timer: CountDownTimer = object : CountDownTimer(30000, 1000) {
    // 重写父类方法
    @SuppressLint("SetTextI18n")
    override fun onTick(millisUntilFinished: Long) {
      val v=millisUntilFinished / 1000
      Log.d("onTick: ",v.toString())
      // v is whole seconds left, from integer division. The dialog is dismissed on every tick once
      // v is 27 or lower, so about three seconds after start.
      if (v<=27){
        CommonLoadingDialog.dismiss()
      }
    }

    override fun onFinish() {
      Log.d("onTick: ","结束")
      // When the countdown ends, the device list is queried again.
      fetchIRDevices()
    }
  }

  /**
   * 定时查询
   */
  private fun fetchIRDevices() {
    safeLaunch {
      // The dialog is dismissed on error and on each emission alike.
      viewModel.fetchIRDevices().catch{
        CommonLoadingDialog.dismiss()
      }.collect { devices ->
        CommonLoadingDialog.dismiss()
      }
    }
  }
  
  override fun onDestroy() {
    super.onDestroy()
  }


  private fun setSwitchOpenorClose(device: Device,open:Boolean,acAddress:String){
    // The open flag comes from card_switch's new selected state, and the child's centralAcCode is
    // passed as the address together with the gateway.
    safeLaunch {
      viewModel.setSwitchOpenorClose(device,open,acAddress,mDevice)
    }
  }
}
