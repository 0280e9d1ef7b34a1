package pers.dpal.common.app

import android.app.Application

/**
 * A module's start-up hook: BaseApplication creates each listed module class by name and calls init.
 */
interface IApplication {
    fun init(app: Application)
}
