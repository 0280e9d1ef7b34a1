/*
 * Shows a two-column grid of eight color-effect presets for a light group and sends the chosen
 * preset, or a stop command, through GroupTypeViewModel. initView fills the grid, and bindListener
 * turns a tapped position into a one-based mode number. Each command runs inside safeLaunch and
 * shows the response message as a toast. The group passed to the constructor goes to
 * BaseGroupDetailFragment and is used here as mGroup.
 */
package com.torbenix.module_scene.ui.group.grouplights.grouptype

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torbenix.module_device.ui.devicedetail.zigbee.lamp.color.type.TypeAdapter
import com.torbenix.module_device.ui.devicedetail.zigbee.lamp.color.type.TypeBean
import com.torbenix.module_scene.R
import com.torbenix.module_scene.ui.group.grouplights.BaseGroupDetailFragment
import com.torbenix.service_scene.db.entity.Group
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import pers.dpal.common.base.rv.itemdecoration.GridItemDecoration
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.ToastUtils
import android.widget.TextView

class GroupTypeFragment(group: Group) : BaseGroupDetailFragment<GroupTypeViewModel>(group) {

    companion object{
        fun newInstance(group : Group):GroupTypeFragment{
            return GroupTypeFragment(group)
        }
    }

    /**
     * Created once with the fragment, so initView clears it before refilling, which keeps the
     * presets from being listed twice.
     */
    val rvAdapter: TypeAdapter = TypeAdapter()




    override fun getLayoutId(): Int {
        return R.layout.group_type_fragment
    }

    override fun initView() {

        requireView().findViewById<RecyclerView>(R.id.gr_type_recycle)
            .layoutManager = GridLayoutManager(context,2)
        requireView().findViewById<RecyclerView>(R.id.gr_type_recycle)
            .adapter = rvAdapter
        // The decoration's column is set to 2 to match the GridLayoutManager span of 2 set above.
        requireView().findViewById<RecyclerView>(R.id.gr_type_recycle).addItemDecoration(
            GridItemDecoration(context!!, 12f, 16f, ResourcesCompat.getColor(resources,android.R.color.transparent,null)).apply {
                showTop = true
                column = 2
            }
        )
        rvAdapter.clear()
        // Order matters: the item at position p carries code p+1, and bindListener sends
        // position+1 as the mode, so tapping the first item (position 0) sends mode 1.
        rvAdapter.add(TypeBean("冷光呼吸","1"))
        rvAdapter.add(TypeBean("暖光呼吸","2"))
        rvAdapter.add(TypeBean("日光呼吸","3"))
        rvAdapter.add(TypeBean("强冷暖呼吸","4"))
        rvAdapter.add(TypeBean("弱冷暖呼吸","5"))
        rvAdapter.add(TypeBean("冷暖呼吸交替","6"))
        rvAdapter.add(TypeBean("冷暖渐变","7"))
        rvAdapter.add(TypeBean("冷暖日光跳变","8"))
        rvAdapter.notifyDataSetChanged()
    }

    override fun initData() {
        safeLaunch(this) {
            viewModel.getLocalGroupName(mGroup).catch {
            }.collect {
            }
        }
    }

    override fun bindListener() {
        rvAdapter.setOnItemClickListener { _, position ->
            vibrate()
            //按点击位置设置对应的颜色模式
            setColorMode(position+1)
        }
        // The stop button sends the close command for the whole group instead of a mode number.
        requireView().findViewById<TextView>(R.id.stop_type).setOnClickListener {
            vibrate()
            setColorModeClose()

        }
    }
    //设置颜色模式点击
    private fun setColorMode(model:Int){

        // The toast appears only when response.success is true; any other response shows nothing.
        safeLaunch(this) {
            val response = viewModel.groupModeOrControl(mGroup,model)
            when {
                response.success -> {
                    ToastUtils.showToast(response.msg)
                }
            }
        }
    }
    //色卡模式点击关闭
    private fun setColorModeClose(){

        // As with setColorMode, only a successful response shows its message.
        safeLaunch(this) {
            val response = viewModel.groupModeOrControlClose(mGroup)
            when {
                response.success -> {
                    ToastUtils.showToast(response.msg)
                }
            }
        }

    }
}
