/*
 * Copies the integer extra "i" from the launching intent into MainActivity.i, keeping the field's
 * current value when the extra is absent, and looks up the serialization service through ARouter.
 */
package com.torbenix.kshome.ui.main

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `MainActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(target: Any?) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = target as MainActivity
        substitute.i = substitute.intent.getIntExtra("i", substitute.i)
        }
}
