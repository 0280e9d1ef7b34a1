/*
 * Gates opening the speech screen on the record-audio permission. If the permission is already
 * held, toSpeechActivity runs at once. Otherwise the system is asked, and the result callback
 * either proceeds or calls deniedGo.
 */
@file:JvmName("MainActivityPermissionsDispatcher")

package com.torbenix.kshome.ui.main

import android.Manifest

import androidx.core.app.ActivityCompat

import permissions.dispatcher.PermissionUtils

private const val REQUEST_TOSPEECHACTIVITY = 0

private val PERMISSION_TOSPEECHACTIVITY =
    arrayOf(Manifest.permission.RECORD_AUDIO)

fun MainActivity.toSpeechActivityWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_TOSPEECHACTIVITY)) {
        toSpeechActivity()
    } else {
        ActivityCompat.requestPermissions(this, PERMISSION_TOSPEECHACTIVITY, REQUEST_TOSPEECHACTIVITY)
    }
}

/**
 * Must be forwarded from the activity's permission result handler; request codes other than 0 are
 * ignored.
 */
fun MainActivity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        REQUEST_TOSPEECHACTIVITY -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                toSpeechActivity()
            } else {
                deniedGo()
            }
        }
    }
}
