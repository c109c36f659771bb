/*
 * Stand-in for Tencent's foreground services (VideoForegroundService, AudioForegroundService), which
 * keep a call alive in the background: start starts the service, which shows its notification in
 * the foreground; stop stops it.
 */
package com.trtc.tuikit.common.foregroundservice

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder

abstract class CallForegroundService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val manager = getSystemService(NotificationManager::class.java)!!
        manager.createNotificationChannel(NotificationChannel(CHANNEL, CHANNEL, NotificationManager.IMPORTANCE_LOW))
        val icon = intent?.getIntExtra(EXTRA_ICON, 0).takeIf { it != 0 } ?: applicationInfo.icon.takeIf { it != 0 }
            ?: android.R.drawable.sym_call_incoming
        val notification = Notification.Builder(this, CHANNEL)
            .setContentTitle(intent?.getStringExtra(EXTRA_TITLE))
            .setContentText(intent?.getStringExtra(EXTRA_DESCRIPTION))
            .setSmallIcon(icon)
            .build()
        startForeground(javaClass.name.hashCode(), notification)
        return START_NOT_STICKY
    }

    companion object {
        private const val CHANNEL = "call_foreground_service"
        private const val EXTRA_TITLE = "title"
        private const val EXTRA_DESCRIPTION = "description"
        private const val EXTRA_ICON = "icon"

        fun start(context: Context, service: Class<out CallForegroundService>, title: String, description: String, icon: Int) {
            context.startForegroundService(
                Intent(context, service).putExtra(EXTRA_TITLE, title).putExtra(EXTRA_DESCRIPTION, description).putExtra(EXTRA_ICON, icon)
            )
        }

        fun stop(context: Context, service: Class<out CallForegroundService>) {
            context.stopService(Intent(context, service))
        }
    }
}

class VideoForegroundService : CallForegroundService() {
    companion object {
        @JvmStatic
        fun start(context: Context, title: String, description: String, icon: Int) =
            start(context, VideoForegroundService::class.java, title, description, icon)

        @JvmStatic
        fun stop(context: Context) = stop(context, VideoForegroundService::class.java)
    }
}

class AudioForegroundService : CallForegroundService() {
    companion object {
        @JvmStatic
        fun start(context: Context, title: String, description: String, icon: Int) =
            start(context, AudioForegroundService::class.java, title, description, icon)

        @JvmStatic
        fun stop(context: Context) = stop(context, AudioForegroundService::class.java)
    }
}
