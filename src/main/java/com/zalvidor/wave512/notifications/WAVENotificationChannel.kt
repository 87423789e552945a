package com.zalvidor.wave512.notifications

import android.app.NotificationChannel
import android.app.NotificationChannelGroup
import androidx.core.app.NotificationManagerCompat

/**
 * Class used to manage abstraction for [NotificationChannel] and [NotificationChannelGroup]
 *
 *
 * Usage:
 * - Bump notificationChannelVersion to change the non-user facing version number of the channel for the device to know the channel has been updated
 * - This results in a new channelId, while [channelIdForDeletion] holds the id of the previous version.
 */
class WAVENotificationChannel(val name: String, notificationChannelId:
String, notificationChannelVersion:
Int = 1, val group: String, val shouldVibrate: Boolean = true, val importance: Int = NotificationManagerCompat.IMPORTANCE_HIGH) {

    val channelId: String
    val channelIdForDeletion: String?

    init {
        // Version 1 keeps the bare id; later versions append the number, e.g. id "alerts" at
        // version 3 gives "alerts3".
        channelId = if (notificationChannelVersion == 1) {
            notificationChannelId
        } else {
            notificationChannelId + notificationChannelVersion
        }

        // Only the immediately previous id is tracked: version 3 gives "alerts2", version 2 gives
        // "alerts". Ids older than that are not listed.
        channelIdForDeletion = when (notificationChannelVersion) {
            1 -> null
            2 -> notificationChannelId
            else -> notificationChannelId + (notificationChannelVersion - 1)
        }
    }

    val notificationChannelGroup: NotificationChannelGroup
        get() = NotificationChannelGroup(group, name)

    /**
     * A new channel object is built on each read.
     */
    val notificationChannel: NotificationChannel
        get() {
            val notificationChannel = NotificationChannel(
                    channelId, name, importance)

            notificationChannel.group = group
            notificationChannel.enableVibration(shouldVibrate)
            return notificationChannel
        }
}
