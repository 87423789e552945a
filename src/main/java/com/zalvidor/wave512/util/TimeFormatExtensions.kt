/*
 * Context extensions that turn epoch-millisecond or Date values into clock-time text and place
 * that text into a string resource, which serves as the format. The device's locale and 12/24-hour
 * setting decide how each time looks. Any names are passed as format arguments ahead of the time.
 */
package com.zalvidor.wave512.util

import android.content.Context
import android.text.format.DateFormat
import android.text.format.DateUtils
import java.util.Date

/**
 * Only the time of day is shown, with no date, and it is the resource's single format argument.
 */
fun Context.getFormattedTime(
    rid: Int,
    time: Long
): String = resources.getString(rid, DateUtils.formatDateTime(this, time, DateUtils.FORMAT_SHOW_TIME))

fun Context.getFormattedTime(
    rid: Int,
    startTime: Date,
    endTime: Date
): String {
    // One formatter from the user's 12/24-hour setting is used for both ends, so the range uses
    // one pattern; start fills the first argument and end the second.
    val timeFormat = DateFormat.getTimeFormat(this)
    val formattedStartTime = timeFormat.format(startTime)
    val formattedEndTime = timeFormat.format(endTime)
    return resources.getString(
        rid,
        formattedStartTime,
        formattedEndTime
    )
}

fun Context.getFormattedEmergencyText(
    rid: Int,
    name: String,
    time: Long
): String {
    val formattedTime = DateUtils.formatDateTime(this, time, DateUtils.FORMAT_SHOW_TIME)
    return resources.getString(rid, name, formattedTime)
}

/**
 * The resource's arguments must be ordered as talk group name, display name, then time.
 */
fun Context.getFormattedEmergencyText(
    rid: Int,
    talkGroupName: String?,
    displayName: String,
    time: Long
): String {
    val formattedTime = DateUtils.formatDateTime(this, time, DateUtils.FORMAT_SHOW_TIME)
    return resources.getString(rid, talkGroupName, displayName, formattedTime)
}
