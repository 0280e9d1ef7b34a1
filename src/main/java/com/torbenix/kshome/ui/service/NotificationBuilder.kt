/*
 * Builds the ongoing notification that LocationService shows while it runs in the foreground, and
 * on Android 8.0 and later it first registers the low-importance channel the notification uses.
 */
package com.torbenix.kshome.ui.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import com.torbenix.kshome.R

/**
 * The notification LocationService shows while it runs in the foreground.
 */
class NotificationBuilder(private val context: Context) {

    fun buildNotification(): Notification {
        // Channels exist only from API 26; on older versions NotificationCompat ignores the
        // channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW)
            )
        }
        // setOngoing stops the user from swiping the notification away, and the application's own
        // icon serves as the small icon.
        return NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(context.applicationInfo.icon)
            .setContentTitle(context.getString(R.string.app_name))
            .setContentText(context.getString(R.string.location_service_running))
            .setOngoing(true)
            .build()
    }

    companion object {
        private const val CHANNEL_ID = "location"
    }
}
