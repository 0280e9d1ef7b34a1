/*
 * Shows a gateway's timed tasks, each with the name of its scene and an enable switch. The list
 * reloads in onResume: local scenes are first read once into sceneNames, then the tasks are
 * fetched from the server and set on the adapter, so names are present when rows bind. Tapping a
 * row opens TimingTaskDetailsActivity with type 1 and the task's fields as extras. The title's
 * right text opens it with type 0. Coming back resumes this screen and reloads the list.
 */
package com.torbenix.module_device.ui.gateway.timetask

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.kyleduo.switchbutton.SwitchButton
import com.torbenix.module_device.R
import com.torbenix.module_device.net.DeviceRetrofitClient
import com.torbenix.module_device.ui.gateway.timetask.timeing.ModifyTimedTaskEnable
import com.torbenix.module_device.ui.gateway.timetask.timeing.TimingTaskDetailsActivity
import com.torbenix.module_scene.repo.SceneRepo
import com.torbenix.service_device.db.entity.Gateway
import kotlinx.coroutines.flow.first
import pers.dpal.common.base.BaseActivity
import pers.dpal.common.base.rv.BaseRVAdapter
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.NewLinearLayoutManager
import pers.dpal.common.util.ToastUtils
import pers.dpal.common.widget.titlebar.TitleBar

/**
 * A gateway's timed tasks (extra "GATEWAY"): each runs a scene at a time of day; tap one to edit
 * it, the switch turns it on or off, "添加" makes a new one.
 */
class GatewayTimedTaskActivity : BaseActivity<Any>() {
    lateinit var gateway: Gateway
    private val rvAdapter = TimedTaskRVAdapter()
    /**
     * Maps scene id to scene name. A task whose scene is not in the map shows an empty name and
     * passes "" as sceneName.
     */
    private val sceneNames = mutableMapOf<String, String>()

    override fun getLayoutId(): Int = R.layout.activity_gateway_timed_task

    override fun preInitView() {
        // Read in preInitView so gateway is set before initView and any reload. Throws if the
        // "GATEWAY" extra is missing.
        gateway = intent.getParcelableExtra("GATEWAY")!!
    }

    override fun initView() {
        findViewById<RecyclerView>(R.id.rv_timed_task).apply {
            layoutManager = NewLinearLayoutManager(this@GatewayTimedTaskActivity)
            adapter = rvAdapter
        }
    }

    override fun initData() {
    }

    /**
     * Reloads on every resume, so changes made in the details screen appear on return.
     */
    override fun onResume() {
        super.onResume()
        safeLaunch {
            // first() takes the current snapshot of local scenes rather than following them.
            // Entries are overwritten by id.
            SceneRepo.INSTANCE.fetchLocalScenes().first().forEach { sceneNames[it.id] = it.name.toString() }
            val response = DeviceRetrofitClient.getApiService().getGatewayTimedTask(gateway.id)
            // On failure the previous list stays and the server message is toasted.
            if (response.success) rvAdapter.setList(response.dataObject) else ToastUtils.showToast(response.msg)
        }
    }

    override fun bindListener() {
        findViewById<TitleBar>(R.id.tb_title).setOnRightTextClickListener {
            // Type 0 opens the details screen for a new task, with only the gateway as an extra.
            startActivity(Intent(this, TimingTaskDetailsActivity::class.java).putExtra("GATEWAY", gateway).putExtra("type", 0))
        }
        rvAdapter.setOnItemClickListener { _, position ->
            val task = rvAdapter.getItem(position)
            startActivity(Intent(this, TimingTaskDetailsActivity::class.java).apply {
                putExtra("GATEWAY", gateway)
                putExtra("type", 1)
                // For type 1 the details screen receives every field of the task, so it can
                // prefill and send a full ModifyTimedTask.
                putExtra("Id", task.id)
                putExtra("startTime", task.startTime)
                putExtra("taskInterval", task.taskInterval)
                putExtra("taskEnable", task.taskEnable)
                putExtra("repeatTime", task.repeatTime)
                putExtra("sceneName", sceneNames[task.sceneId] ?: "")
                putExtra("sceneId", task.sceneId)
                putExtra("taskIndex", task.taskIndex)
            })
        }
    }

    private fun setEnable(task: GatewayTimedTask, enable: Boolean) {
        safeLaunch {
            // true is sent as 1 and false as 0.
            val body = ModifyTimedTaskEnable().apply { id = task.id; taskEnable = if (enable) 1 else 0 }
            val response = DeviceRetrofitClient.getApiService().modifyGatewayTimedTaskEnable(body)
            ToastUtils.showToast(response.msg)
            // The message is toasted on both outcomes. The local task takes the new flag only when
            // the server accepts.
            if (response.success) task.taskEnable = body.taskEnable
        }
    }

    inner class TimedTaskRVAdapter : BaseRVAdapter<GatewayTimedTask, RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(mLayoutInflater.inflate(R.layout.item_gateway_timed_task_rv, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val task = getItem(position)
            holder.itemView.findViewById<TextView>(R.id.tv_start_time).text = task.startTime
            holder.itemView.findViewById<TextView>(R.id.tv_scene_name).text = sceneNames[task.sceneId] ?: ""
            holder.itemView.findViewById<SwitchButton>(R.id.sb_enable).apply {
                // setCheckedNoEvent sets the state without calling a listener, so binding a
                // recycled row sends no request. The listener is attached only afterwards.
                setCheckedNoEvent(task.taskEnable == 1)
                // The listener captures this row's task. Rebinding the holder replaces it with the
                // new row's task.
                setOnCheckedChangeListener { _: View, isChecked: Boolean -> setEnable(task, isChecked) }
            }
        }
    }
}
