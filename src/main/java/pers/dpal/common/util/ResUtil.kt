package pers.dpal.common.util

import android.content.Context

import pers.dpal.common.app.AppHelper

object ResUtil {

    /**
     * Id of the resource [name] of [type] (e.g. "drawable") in the app package, 0 when there is
     * none. A null context falls back to the application context.
     */
    fun getResourceID(context: Context?, type: String, name: String?): Int {
        if (name.isNullOrEmpty()) return 0
        val ctx = context ?: AppHelper.getContext()
        return ctx.resources.getIdentifier(name, type, ctx.packageName)
    }
}
