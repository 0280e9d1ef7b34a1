/*
 * Lists the devices of a DeviceRoomEntity in a four-column grid, filtered by room, and lets the
 * user toggle which ones are selected. The list is built from mdeviceList in initData and rebuilt
 * from any DeviceRoomEntity posted on EventBus between initView and onDestroy. A click toggles
 * isCheck on the adapter item and on the matching mdeviceList entry, and updates the shared
 * viewModel counters, capped at 32.
 */
package com.torbenix.module_scene.ui.group.grouplights.bindingdevice.bindingfragment

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torbenix.module_scene.R
import com.torbenix.module_scene.ui.group.grouplights.bindingdevice.GroupBindingDeviceViewMode
import com.torbenix.service_device.db.entity.DeviceRoomEntity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import pers.dpal.common.base.rv.itemdecoration.GridItemDecoration
import pers.dpal.common.util.ToastUtils

class GroupBindingFragment(deviceList: DeviceRoomEntity) :
    baseGroup<GroupBindingDeviceViewMode>(deviceList) {
    /**
     * One adapter for the fragment's life: initData and onEvent clear and refill it rather than
     * replacing it.
     */
    val rvAdapter = GroupBindingAdapter()
    override fun getLayoutId(): Int {
        return R.layout.group_binding_fragment
    }

    override fun initView() {
        EventBus.getDefault().register(this)
        requireView().findViewById<RecyclerView>(R.id.rv_group_device).layoutManager =
            GridLayoutManager(context, 4)
        requireView().findViewById<RecyclerView>(R.id.rv_group_device).addItemDecoration(
            GridItemDecoration(
                requireContext(), 12f, 12f, ContextCompat.getColor(
                    requireContext(), android.R.color.transparent
                )
            )
        )
        requireView().findViewById<RecyclerView>(R.id.rv_group_device).adapter = rvAdapter
        requireView().findViewById<RecyclerView>(R.id.rv_group_device).itemAnimator = null


    }

    override fun initData() {

        rvAdapter.clear()
            // Room filter: "all" shows every device and throws if deviceEntity is null; a null or
            // empty roomId shows only devices with no room; any other roomId shows only devices
            // whose roomId matches it.
            if (mdeviceList.roomId == "all") {
                rvAdapter.addAll(mdeviceList.deviceEntity!!)
                rvAdapter.notifyDataSetChanged()
            } else {
                if (mdeviceList.roomId.isNullOrEmpty()) {
                    mdeviceList.deviceEntity?.forEach {
                        if (it.roomId.isNullOrEmpty()) {
                            rvAdapter.add(it)
                            rvAdapter.notifyDataSetChanged()
                        }
                    }
                } else {
                    mdeviceList.deviceEntity?.forEach {
                        if (it.roomId == mdeviceList.roomId) {
                            rvAdapter.add(it)
                            rvAdapter.notifyDataSetChanged()
                        }
                    }
                }
            }
    }

    companion object {
        fun newInstance(deviceList: DeviceRoomEntity): GroupBindingFragment {
            val fragment = GroupBindingFragment(deviceList)
            return fragment
        }
    }
    /**
     * Same room filter as initData, but applied to the posted entity; mdeviceList itself is not
     * replaced by an event.
     */
    @Subscribe
    fun onEvent(dREObj : DeviceRoomEntity){
            rvAdapter.clear()
            if (dREObj.roomId == "all") {
                rvAdapter.addAll(dREObj.deviceEntity!!)
                rvAdapter.notifyDataSetChanged()
            } else {
                if (dREObj.roomId.isNullOrEmpty()) {
                    dREObj.deviceEntity?.forEach {
                        if (it.roomId.isNullOrEmpty()) {
                            rvAdapter.add(it)
                            rvAdapter.notifyDataSetChanged()
                        }
                    }
                } else {
                    dREObj.deviceEntity?.forEach {
                        if (it.roomId == dREObj.roomId) {
                            rvAdapter.add(it)
                            rvAdapter.notifyDataSetChanged()
                        }
                    }
                }
            }

    }

    override fun bindListener() {
        // The window is 10 minutes plus 8 hours for the listed od values, otherwise plus 2 hours:
        // 600000 + 28800000 = 29400000 ms, or 600000 + 7200000 = 7800000 ms.
        rvAdapter.setOnItemClickListener { _, position ->
            // Time window (ms) since the last switch report within which a device counts as usable
            val disabledTime = 10 * 60 * 1000 + when (rvAdapter.getItem(position).od) {
                "0FAA8102", "0FAA8103", "0FAA8104", "0FAA8105", "0FAA8A08", "0FB40102", "0FBE0102", "0FBE0402", "0FBE0502", "0FBE0702", "0FBEA002" -> 8 * 60 * 60 * 1000
                else -> 2 * 60 * 60 * 1000
            }
            // Status is "2" when lwbz is 1, "1" when the last switch report is older than the
            // window, and otherwise "0". For example, with the default window, nowTime -
            // switchTime = 8000000 exceeds 7800000 and gives "1".
            var result = if (rvAdapter.getItem(position).lwbz == 1) {
                "2"
            } else {
                if (rvAdapter.getItem(position).nowTime - rvAdapter.getItem(position).switchTime > disabledTime) {
                    "1"
                } else {
                    "0"
                }
            }
            // Only status "0" may change the selection; "1" and "2" just show a toast.
            if (result == "0") {
                // Counters default to 0 when unset, and here the old and new counts always move
                // together.
                var oldselectCount = viewModel.oldselectCount.value ?: 0
                var newselectCount = viewModel.newselectCount.value ?: 0

                rvAdapter.getItem(position).isCheck = !rvAdapter.getItem(position).isCheck
                // Copies the new flag to the mdeviceList entry with the same id, so a later
                // rebuild in initData adds entities that carry it.
                mdeviceList.deviceEntity?.forEach {
                    if (it.id == rvAdapter.getItem(position).id) {
                        it.isCheck = rvAdapter.getItem(position).isCheck
                    }
                }

                if (rvAdapter.getItem(position).isCheck) {
                    oldselectCount++
                    newselectCount++
                } else {
                    oldselectCount--
                    newselectCount--
                }

                // Cap of 32: a 33rd check brings both counts back to 32, clears isCheck on the
                // matching mdeviceList entry and shows a toast.
                if (oldselectCount > 32) {
                    oldselectCount--
                    newselectCount--
                    mdeviceList.deviceEntity?.forEach {
                        if (it.id == rvAdapter.getItem(position).id) {
                            it.isCheck = false
                        }
                    }
                    ToastUtils.showToast("超过处理设备上限")
                }
                viewModel.oldselectCount.value = oldselectCount
                viewModel.newselectCount.value = newselectCount
                rvAdapter.notifyDataSetChanged()
            } else {
                ToastUtils.showToast("当前设备已离线，请刷新后重试")
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        rvAdapter.clear()
        // Ends the EventBus registration made in initView, so no further DeviceRoomEntity events
        // reach this fragment.
        EventBus.getDefault().unregister(this)
    }
}
