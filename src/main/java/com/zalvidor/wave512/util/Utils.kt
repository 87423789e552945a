/*
 * Stateless helpers shared across screens. They build duration and elapsed-time text, show and
 * hide the soft keyboard, check and request Google Play services, cache child views, and pack an
 * endpoint into a Bundle. The Utils object itself holds no fields; the only cached data is
 * ViewHolder's map, kept in each parent view's tag.
 */
package com.zalvidor.wave512.util

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.util.SparseArray
import android.view.View
import android.view.ViewConfiguration
import android.view.inputmethod.InputMethodManager
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.zalvidor.wave512.R
import com.zalvidor.wave512.thinclient.model.WSDKEndpoint
import com.zalvidor.wave512.thinclient.sdk.logging.Log

object Utils {
    /**
     * Builds a compact duration from localized unit suffixes, e.g. 3725000 ms gives 1h 2m 5s, with
     * a space only between parts. Zero parts are skipped, but seconds are written when nothing
     * else was, so 0 ms gives 0 with the seconds suffix. Hours do not roll over into days, so
     * 90000000 ms shows 25 hours.
     */
    fun convertMSToDuration(
        diffInMs: Long,
        context: Context
    ): String {
        val diffInSecond = diffInMs / 1000 % 60
        val diffInMinute = diffInMs / (60 * 1000) % 60
        val diffInHour = diffInMs / (60 * 60 * 1000)
        val diffString = StringBuilder()
        if (diffInHour > 0) {
            diffString.append(diffInHour).append(context.resources.getString(R.string.shorthand_hours))
        }
        if (diffInMinute > 0) {
            if (diffString.isNotEmpty()) {
                diffString.append(" ")
            }
            diffString.append(diffInMinute).append(context.resources.getString(R.string.shorthand_minutes))
        }
        if (diffInSecond > 0 || diffString.isEmpty()) {
            if (diffString.isNotEmpty()) {
                diffString.append(" ")
            }
            diffString.append(diffInSecond).append(context.resources.getString(R.string.shorthand_seconds))
        }
        return diffString.toString()
    }

    /**
     * Clock-style counter with zero-padded minutes and seconds; the hour field appears only when
     * nonzero and is not padded. E.g. 65000 ms gives 01:05 and 3725000 ms gives 1:02:05.
     */
    fun convertMSToDurationForPrivateCalls(diffInMs: Long): String {
        val diffInSecond = diffInMs / 1000 % 60
        val diffInMinute = diffInMs / (60 * 1000) % 60
        val diffInHour = diffInMs / (60 * 60 * 1000)
        val timeCountFormat = StringBuilder()
        if (diffInHour > 0) {
            timeCountFormat.append(diffInHour).append(":")
        }
        if (diffInMinute < 10) {
            timeCountFormat.append("0")
        }
        timeCountFormat.append(diffInMinute).append(":")
        if (diffInSecond < 10) {
            timeCountFormat.append("0")
        }
        timeCountFormat.append(diffInSecond)
        return timeCountFormat.toString()
    }

    /**
     * Enable device menu button to show the overflow menu.
     *
     * @param context The context.
     */
    @JvmStatic
    fun enableDeviceMenuButtonToShowOverflowMenu(context: Context) {
        // Uses reflection to set the private sHasPermanentMenuKey field to false on this context's
        // ViewConfiguration, so code reading it treats the device as having no hardware menu key.
        // If the field cannot be found or set, the exception is logged and the method returns
        // normally.
        try {
            val config = ViewConfiguration.get(context)
            val menuKeyField = ViewConfiguration::class.java.getDeclaredField("sHasPermanentMenuKey")
            menuKeyField.isAccessible = true
            menuKeyField.setBoolean(config, false)
        } catch (ex: Exception) {
            Log.e("EXCEPTION setting ActionBar sHasPermanentMenuKey=false", ex)
        }
    }

    fun showSoftInput(
        context: Context,
        view: View
    ) {
        // The view takes focus first because the input method only opens for the focused view; if
        // no InputMethodManager is returned, nothing happens.
        view.requestFocus()
        val imm = context.getSystemService(Activity.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    fun hideSoftInput(activity: Activity) {
        val imm = activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as? InputMethodManager
        // With nothing focused, the decor view still supplies a window token to hide against.
        val view = activity.currentFocus ?: activity.window.decorView
        imm?.hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun hideSoftInput(
        context: Context,
        view: View
    ) {
        val imm = context.getSystemService(Activity.INPUT_METHOD_SERVICE) as? InputMethodManager
        // HIDE_NOT_ALWAYS leaves a keyboard that was explicitly forced open.
        imm?.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    }

    /**
     * Returns Play services' resolution dialog for the current status with request code 0, or null
     * when the status is SUCCESS.
     */
    fun getGPSErrorDialog(activity: Activity): Dialog? {
        val status = GoogleApiAvailability
            .getInstance()
            .isGooglePlayServicesAvailable(activity)
        return if (status != ConnectionResult.SUCCESS) {
            GoogleApiAvailability.getInstance().getErrorDialog(
                activity,
                status,
                0
            )
        } else {
            null
        }
    }

    /**
     * Only SERVICE_VERSION_UPDATE_REQUIRED takes the deferred path: Play services is asked to make
     * itself available, onSuccess waits for that task to succeed, and false is returned. Every
     * other status, including missing services, runs onSuccess at once and returns true. activity
     * must be non-null.
     */
    fun onGooglePlayServicesAvailable(
        activity: Activity?,
        onSuccess: () -> Unit
    ): Boolean {
        if (isGooglePlayServiceUpdateNeeded(activity)) {
            GoogleApiAvailability
                .getInstance()
                .makeGooglePlayServicesAvailable(activity!!)
                .addOnSuccessListener {
                    onSuccess()
                }
            return false
        }
        onSuccess()
        return true
    }

    /**
     * True only for SUCCESS; context must be non-null.
     */
    fun ifDeviceHasGooglePlayServices(context: Context?): Boolean =
        GoogleApiAvailability
            .getInstance()
            .isGooglePlayServicesAvailable(context!!) == ConnectionResult.SUCCESS

    private fun isGooglePlayServiceUpdateNeeded(context: Context?): Boolean {
        val status = GoogleApiAvailability
            .getInstance()
            .isGooglePlayServicesAvailable(context!!)
        return status == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
    }

    object ViewHolder {
        /**
         * <p>
         * Utility method for optimized findViewById() calls. This implementation keeps a
         * SparseArray of any view that has been found before and retrieves it from that
         * SparseArray later. If a view is not found, it finds it via findViewById() and adds that to
         * the SparseArray. Example use:
         *
         * <p>
         * <code>
         * TextView textView = Utils.ViewHolder.get(view, R.id.textView);
         * </code>
         *
         * @param view Parent view containing a subview.
         * @param id Id of a subview.
         * @return The requested view.
         */
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun <T : View> get(
            view: View,
            id: Int
        ): T {
            // The cache lives in the parent's tag. If the tag holds anything else, the cast gives
            // null and the tag is replaced by a new SparseArray.
            var viewHolder = view.tag as? SparseArray<View>
            if (viewHolder == null) {
                viewHolder = SparseArray()
                view.tag = viewHolder
            }
            var childView = viewHolder[id]
            // Misses fall back to findViewById and store the result. A stored null reads back as
            // null, so an id that is not found is looked up again on every call.
            if (childView == null) {
                childView = view.findViewById(id)
                viewHolder.put(id, childView)
            }
            return childView as T
        }
    }

    /**
     * Ordinary spaces become non-breaking spaces, so a TextView will not wrap the text at them;
     * null passes through.
     */
    @JvmStatic
    fun setAsNoSpaceTextView(content: String?): String? = content?.replace(' ', '\u00A0')

    @JvmStatic
    fun getDurationSinceSnippet(
        minutesSinceNow: Long,
        context: Context
    ): String {
        val result: String
        val minuteDivider = 60

        // Under 60 minutes, the minutes string is used. Under 24 hours, hours and leftover minutes
        // are used, e.g. 135 gives 2 and 15. Otherwise days and leftover hours are used and
        // minutes are dropped, e.g. 1570 minutes is 26 hours, giving 1 and 2.
        if (minutesSinceNow < minuteDivider) {
            result = String.format(
                context.getString(R.string.timer_minutes_interval_ago),
                minutesSinceNow
            )
        } else {
            val hoursSinceNow = minutesSinceNow / minuteDivider
            val remainingMinutesSinceNow = minutesSinceNow % minuteDivider
            val maxHoursDisplayed = 24
            result = if (hoursSinceNow >= maxHoursDisplayed) {
                val daysSinceNow = hoursSinceNow / maxHoursDisplayed
                val remainingHoursSinceNow = hoursSinceNow % maxHoursDisplayed
                String.format(
                    context.getString(R.string.timer_day_hours_interval_ago),
                    daysSinceNow,
                    remainingHoursSinceNow
                )
            } else {
                String.format(
                    context.getString(R.string.timer_hour_minutes_interval_ago),
                    hoursSinceNow,
                    remainingMinutesSinceNow
                )
            }
        }
        return result
    }

    /**
     * Keys are literal strings, so any reader must use the same spellings. The location entry is
     * added only when the endpoint has one, so readers must treat that key as optional.
     */
    fun createEndpointEventDataBundle(endpoint: WSDKEndpoint, openMapImmediately: Boolean): Bundle {
        val bundle = Bundle()

        bundle.putBoolean("group or endpoint", false)
        bundle.putBoolean("feed or map", openMapImmediately)

        bundle.putString("endpoint username", endpoint.username)
        bundle.putString("endpoint display name", endpoint.name)
        bundle.putString("endpoint phone number", endpoint.phoneNumber)
        bundle.putString("endpoint id", endpoint.identifier)
        bundle.putString("endpoint user type", endpoint.userType.value)

        endpoint.location?.run {
            bundle.putString("endpoint location extra", this.serialize())
        }

        return bundle
    }

    /**
     * Produces a short label for log output from a map drawable id; any id not listed yields REG.
     */
    fun getMapDrawableLog(drawableId: Int) =
        when(drawableId) {
            R.drawable.ic_map_pin_old -> "OLD"
            R.drawable.ic_map_pin_emergency -> "EMERGENCY"
            R.drawable.ic_map_speaking -> "REG_SPEAK"
            R.drawable.ic_map_speaking_old -> "OLD_SPEAK"
            R.drawable.ic_map_speaking_emergency -> "EMERGENCY_SPEAK"
            R.drawable.ic_map_me -> "SELF"
            else -> "REG"
        }

}
