/*
 * Registers an image loader with the ISNav image selector when the module initialises, so the
 * selector displays each image through the shared common ImageLoader.
 */
package com.torbenix.module_user

import android.app.Application
import android.content.Context
import android.widget.ImageView
import com.yuyh.library.imgsel.ISNav
import pers.dpal.common.app.BaseApplication
import pers.dpal.common.app.IApplication

class UserApplication : BaseApplication(), IApplication {
    override fun init(app: Application) {
        ISNav.getInstance().init(object : com.yuyh.library.imgsel.common.ImageLoader {
            override fun displayImage(context: Context?, path: String, imageView: ImageView) {
                // The context is ignored; only the path and target view are passed on.
                pers.dpal.common.util.imageloader.ImageLoader.loadImage(path, imageView)
            }

        })
    }
}
