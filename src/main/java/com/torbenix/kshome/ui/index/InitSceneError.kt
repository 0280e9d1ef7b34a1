/*
 * On a scene-list flow failure, logs a fixed debug message and dismisses the shared loading
 * dialog; the throwable itself is neither logged nor rethrown.
 */
package com.torbenix.kshome.ui.index

import android.util.Log
import com.torbenix.service_scene.db.entity.Scene
import kotlinx.coroutines.flow.FlowCollector
import pers.dpal.common.dialog.CommonLoadingDialog
import pers.dpal.common.net.BaseResponse

internal suspend fun FlowCollector<BaseResponse<List<Scene>>>.initSceneError(e: Throwable) {
    Log.d("TAG--", "获取本地场景异常")
    CommonLoadingDialog.dismiss()
}
