/*
 * Shares a web page through the WeChat open SDK. It registers the app id and checks that WeChat is
 * installed, then wraps the url, title, description and thumbnail in a WXMediaMessage and sends it
 * to a chat.
 */
package pers.dpal.common.util

import android.content.Context
import android.graphics.Bitmap

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import pers.dpal.common.R
import pers.dpal.common.app.AppHelper

object WxShareUtils {

    /**
     * Shares a web page to a WeChat chat: [url] with [title], [description] and an optional
     * thumbnail. Shows a toast instead when WeChat is not installed.
     */
    fun shareWeb(context: Context?, appId: String, url: String?, title: String?, description: String?, bitmap: Bitmap?) {
        // A null context falls back to the application context; true asks the SDK to check
        // signatures.
        val api = WXAPIFactory.createWXAPI(context ?: AppHelper.getContext(), appId, true)
        api.registerApp(appId)
        if (!api.isWXAppInstalled) {
            ToastUtils.showToast(R.string.widget_wechat_missing)
            return
        }
        val message = WXMediaMessage(WXWebpageObject(url)).apply {
            this.title = title
            this.description = description
            bitmap?.let { setThumbImage(it) }
        }
        val req = SendMessageToWX.Req().apply {
            // The current time makes the transaction string different for each request.
            transaction = "webpage" + System.currentTimeMillis()
            this.message = message
            // WXSceneSession sends the page to a chat rather than to Moments.
            scene = SendMessageToWX.Req.WXSceneSession
        }
        api.sendReq(req)
    }
}
