package pers.dpal.common.util

import android.content.Context

/**
 * Reads a JSON file from the assets.
 */
class GetJsonDataUtil {

    /** The whole asset [fileName] as text, "" when it cannot be read. */
    fun getJson(context: Context, fileName: String): String = try {
        context.assets.open(fileName).bufferedReader().use { it.readText() }
    } catch (e: Exception) {
        ""
    }
}
