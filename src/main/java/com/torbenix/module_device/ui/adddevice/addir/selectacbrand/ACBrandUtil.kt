package com.torbenix.module_device.ui.adddevice.addir.selectacbrand

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.torbenix.module_device.entity.ACBrand

/**
 * Air-conditioner brands and their IR code numbers, read from the asset `ac_brands.json`.
 */
class ACBrandUtil {
    fun getAirConditionBrands(context: Context): List<ACBrand> {
        val json = context.assets.open("ac_brands.json").bufferedReader().use { it.readText() }
        return Gson().fromJson(json, object : TypeToken<List<ACBrand>>() {}.type)
    }
}
