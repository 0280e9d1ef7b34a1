/*
 * Runs network calls on the IO dispatcher and launches coroutines whose uncaught errors are
 * logged. A request that throws becomes a HttpLocalException. An unsuccessful response with code
 * 33333 clears the stored token, account and id, opens the login route as a new, cleared task,
 * exits through ActivityManager and throws. Any other unsuccessful response is logged and
 * returned. The overloads that take a scope parameter only delegate to the extension forms.
 */
package pers.dpal.common.extension

import android.content.Intent
import android.util.Log

import com.alibaba.android.arouter.launcher.ARouter
import com.orhanobut.logger.Logger

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import pers.dpal.common.base.manager.ActivityManager
import pers.dpal.common.net.BaseResponse
import pers.dpal.common.net.exception.HttpLocalException
import pers.dpal.common.util.SPUtil

suspend fun <T : Any> CoroutineScope.easyRequest(
    block: suspend () -> BaseResponse<T>
): BaseResponse<T> {
    val response: BaseResponse<T>
    // Every exception from block is replaced, including coroutine cancellation, so the original
    // cause survives only as a logged message.
    try {
        response = withContext(Dispatchers.IO) {
            block()
        }
    } catch (e: Exception) {
        Log.e(
            "--HTTP--",
            e.message ?: ""
        )
        throw HttpLocalException("网络请求发生错误！")
    }
    // Callers still receive failed responses and must check getSuccess themselves.
    if (!response.getSuccess()) {
        Log.e(
            "--HTTP--",
            "请求失败，原因 ：" + response.getMsg()
        )
        if (response.msgCode == "00600") {
        }
        if (response.msgCode == "33333") {
            SPUtil.putString("user_token", "")
            SPUtil.putString("user_account", "")
            SPUtil.putString("user_id", "")
            ARouter.getInstance().build("/user/login")
                .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .navigation()
            ActivityManager.getInstance().exit()
            throw (HttpLocalException("登录过期，请重新登录"))
        }
    }
    return response
}

/**
 * [easyRequest] on the given scope, for callers outside of it.
 */
@JvmName("easyRequestOn")
suspend fun <T : Any> easyRequest(scope: CoroutineScope, block: suspend () -> BaseResponse<T>): BaseResponse<T> =
    scope.easyRequest(block)

fun CoroutineScope.safeLaunch(block: suspend CoroutineScope.() -> Unit): Job {
    val handler = CoroutineExceptionHandler { _, exception ->
        Logger.e(exception.message ?: "")
    }
    return launch(handler) {
        block.invoke(this)
    }
}

/**
 * [safeLaunch] on the given scope, for callers outside of it.
 */
@JvmName("safeLaunchOn")
fun safeLaunch(lifecycleOwner: CoroutineScope, block: suspend CoroutineScope.() -> Unit): Job =
    lifecycleOwner.safeLaunch(block)
