/*
 * Converts Group's two relation lists to Gson JSON text and back, both for Room columns and for
 * Group's parcel code. Blank or null text becomes an empty list without calling Gson.
 */
package com.torbenix.service_scene.db.entity

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Stores a group's relation lists as JSON text; null or blank text reads back as an empty list.
 */
class GroupRelationConverter {
    /**
     * Each converter instance has its own Gson; Room and Group's parcel code each create their own
     * converters.
     */
    private val gson = Gson()

    /**
     * Gson writes every non-transient field, so relationId is kept in the JSON even though Room
     * stores no column for it.
     */
    @TypeConverter
    fun fromDeviceRelations(list: List<GroupDeviceRelationBean>): String = gson.toJson(list)

    /**
     * The anonymous TypeToken keeps the element type at runtime, so Gson builds
     * GroupDeviceRelationBean objects rather than maps. For example, "[]" gives an empty list, and
     * "  " returns listOf() directly.
     */
    @TypeConverter
    fun toDeviceRelations(json: String?): List<GroupDeviceRelationBean> =
        if (json.isNullOrBlank()) listOf()
        else gson.fromJson(json, object : TypeToken<List<GroupDeviceRelationBean>>() {}.type)

    @TypeConverter
    fun fromQuickRelations(list: List<GroupQuickRelationBean>): String = gson.toJson(list)

    /**
     * Same rule as toDeviceRelations, applied to the quick-setting list.
     */
    @TypeConverter
    fun toQuickRelations(json: String?): List<GroupQuickRelationBean> =
        if (json.isNullOrBlank()) listOf()
        else gson.fromJson(json, object : TypeToken<List<GroupQuickRelationBean>>() {}.type)
}
