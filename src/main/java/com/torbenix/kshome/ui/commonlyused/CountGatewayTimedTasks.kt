/*
 * Collects the gateway's timed tasks from the view model and writes the number of enabled ones
 * into the gateway timing label as styled HTML. Nothing runs when the fragment has no gateway, and
 * flow errors are dropped by the empty catch. The count is added to the caller's IntRef in place.
 */
package com.torbenix.kshome.ui.commonlyused

import android.text.Html
import android.widget.TextView
import com.torbenix.kshome.R
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect

internal suspend fun CommonlyUsedFragment.countGatewayTimedTasks(timeTsakNumber: Ref.IntRef) {
    gateway?.let { gateway ->
        viewModel.getGatewayTimedTask(gateway).catch {

        }.collect {
            // A null or empty list shows 0 directly and leaves the counter untouched.
            if (it.dataObject == null || it.dataObject!!.isEmpty()) {
                requireView().findViewById<TextView>(R.id.tv_gateway_timing).text = Html.fromHtml("<font color=\"#036AB9\"><strong>0</strong>个</font>定时任务正在运行")
            } else {
                // 计算运行中的定时任务
                it.dataObject?.forEach { gatewayTimedTask ->
                    if (gatewayTimedTask.taskEnable == 1) {
                        // Only tasks whose taskEnable is 1 count; for example, flags 1, 0, 1 add 2
                        // to the counter.
                        timeTsakNumber.element++
                    }
                }
                val gatewaySchedullyText = "<font color=\"#036AB9\"><strong>${timeTsakNumber.element}</strong>个</font>定时任务正在运行"
                requireView().findViewById<TextView>(R.id.tv_gateway_timing).text = Html.fromHtml(gatewaySchedullyText)
            }
        }
    }
}
