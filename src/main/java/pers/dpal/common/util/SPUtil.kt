package pers.dpal.common.util

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.JsonParser
import pers.dpal.common.app.AppHelper

/**
 * The app's settings and session, in one SharedPreferences file. Missing strings read as "".
 */
object SPUtil {

    const val HOME_ID = "home_id"
    const val USER_ID = "user_id"
    const val BASE_URL = "base_url"
    const val BASE_ORGANIZATIONCODE = "base_organizationCode"
    const val REGISTRATION_ID = "registrationID"

    private const val FILE_NAME = "app_config"

    private val sp: SharedPreferences
        get() = AppHelper.getContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    fun getString(key: String): String = sp.getString(key, "") ?: ""

    fun putString(key: String, value: String?) = sp.edit().putString(key, value).apply()

    fun getBoolean(key: String, defValue: Boolean = false) = sp.getBoolean(key, defValue)

    fun putBoolean(key: String, value: Boolean) = sp.edit().putBoolean(key, value).apply()

    fun getInt(key: String, defValue: Int = 0) = sp.getInt(key, defValue)

    fun putInt(key: String, value: Int) = sp.edit().putInt(key, value).apply()

    /** The WeChat open id once bound, else null. */
    fun getOpenId(): String? = sp.getString("openId", null)

    /** Stores a list as JSON under [key]. */
    fun setDataList(context: Context?, key: String, list: List<*>?) {
        sp.edit().putString(key, Gson().toJson(list ?: emptyList<Any>())).apply()
    }

    /** Reads a list stored by [setDataList]; empty when nothing is stored. */
    fun <T> getDataList(context: Context?, key: String, clazz: Class<T>): MutableList<T> {
        val json = sp.getString(key, null) ?: return mutableListOf()
        val gson = Gson()
        return JsonParser.parseString(json).asJsonArray.map { gson.fromJson(it, clazz) }.toMutableList()
    }
}
