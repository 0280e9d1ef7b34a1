/*
 * Room type converters that turn ProdInfor and ProdInformation into JSON text columns and back
 * with Gson. A null value passes through as null both ways.
 */
package com.torbenix.service_device.db.entity

import androidx.room.TypeConverter
import com.google.gson.Gson

/** Stores ProdInfor (gateways) and ProdInformation (devices) as JSON text. */
class ProdInforConverter {
    @TypeConverter
    fun userToString(info: ProdInfor?): String? = info?.let { Gson().toJson(it) }

    /**
     * Room matches converters by parameter and return type, so this one reads ProdInfor whatever
     * its method name says.
     */
    @TypeConverter
    fun stringToProdInformation(json: String?): ProdInfor? = json?.let { Gson().fromJson(it, ProdInfor::class.java) }

    @TypeConverter
    fun informationToString(info: ProdInformation?): String? = info?.let { Gson().toJson(it) }

    @TypeConverter
    fun stringToInformation(json: String?): ProdInformation? = json?.let { Gson().fromJson(it, ProdInformation::class.java) }
}
