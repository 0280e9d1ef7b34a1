package com.torbenix.module_oblatix.util

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaScannerConnection
import java.io.File
import java.io.FileOutputStream

object BitmapUtil {

    /** Lets the gallery list a saved recording. */
    fun saveVideo(context: Context, file: File) {
        MediaScannerConnection.scanFile(context, arrayOf(file.path), arrayOf("video/mp4"), null)
    }

    /** Saves [bmp] as a JPEG named by the current time in [storePath] and lets the gallery list it. */
    fun saveCapturePictrue(context: Context, storePath: String, bmp: Bitmap): File {
        val dir = File(storePath)
        if (!dir.exists()) dir.mkdirs()
        val file = File(dir, "${System.currentTimeMillis()}.jpg")
        FileOutputStream(file).use { bmp.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        MediaScannerConnection.scanFile(context, arrayOf(file.path), arrayOf("image/jpeg"), null)
        return file
    }
}
