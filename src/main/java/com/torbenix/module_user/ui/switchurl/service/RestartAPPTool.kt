/*
 * Restarts the app in four steps: it shows a toast, waits 2000 ms, schedules a one-shot alarm that
 * opens the package's launch activity 2000 ms later, and then kills its own process.
 */
package com.torbenix.module_user.ui.switchurl.service

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.os.Handler
import android.os.Process
import android.widget.Toast

object RestartAPPTool {
    fun restart(context: Context){
        Toast.makeText(context,"应用重启中..",Toast.LENGTH_SHORT).show()
        val handler=Handler()
        handler.postDelayed({
            val pm = context
                .packageManager
            val mainIntent = pm.getLaunchIntentForPackage(context.packageName)
            val intent = PendingIntent.getActivity(context, 0, mainIntent, PendingIntent.FLAG_ONE_SHOT)
            val manager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // The alarm is set before the kill because nothing after killProcess runs. The
            // relaunch comes about 4000 ms after restart is called.
            manager[AlarmManager.RTC, System.currentTimeMillis() + 2000] = intent
            Process.killProcess(Process.myPid())
        },2000)
    }
}
