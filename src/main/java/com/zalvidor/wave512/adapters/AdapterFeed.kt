/*
 * Shows a list of radio events as rows in a feed, picking a row layout and text for each event
 * from its numeric event type and whether the user sent it. getItemViewType sorts events into
 * recycling buckets. getView inflates the matching layout once and caches its child views in a
 * ViewHolder stored as the row's tag, then fills text, icons, colours and visibility on every
 * call. The start time is shown as a weekday or as a date depending on its age. Text rows get a
 * long-press popup that copies the message to the clipboard, and the open popup is held in a
 * shared field until it is used or dismissed.
 */
package com.zalvidor.wave512.adapters

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.Html
import android.text.format.DateUtils
import android.text.util.Linkify
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.zalvidor.wave512.R
import com.zalvidor.wave512.thinclient.model.events.WSDKEventModel
import com.zalvidor.wave512.thinclient.model.events.WSDKGroupCallEvent
import com.zalvidor.wave512.thinclient.model.events.WSDKTextEvent
import com.zalvidor.wave512.thinclient.util.DeviceConstants
import com.zalvidor.wave512.util.getFormattedEmergencyText
import com.zalvidor.wave512.util.getFormattedTime
import com.zalvidor.wave512.util.Utils
import java.util.Calendar
import java.util.Date
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

/**
 * The same event list goes to the superclass and is kept here, so rows are always read from the
 * list the adapter was built with, by adapter position.
 */
class AdapterFeed(private val context: Activity, events: CopyOnWriteArrayList<WSDKEventModel>) : WAVEArrayAdapter(context, R.layout.row_item_home_group, events) {
    /**
     * Indexed directly by position in getItemViewType and getView, so every position the list view
     * asks for must exist in this list.
     */
    private val events: CopyOnWriteArrayList<WSDKEventModel> = events
    /**
     * Holds the copy popup while it is showing; it is cleared when an item is chosen or the menu
     * is dismissed, and replaced on each new long-press.
     */
    private var copyMessagePopupMenu: PopupMenu? = null
    /**
     * Both call-direction icons are loaded once here and shared by every call row in getView, not
     * looked up again per row.
     */
    private val incomingIcon: Drawable? = ContextCompat.getDrawable(context, R.drawable.ic_incoming_talk)
    private val outgoingIcon: Drawable? = ContextCompat.getDrawable(context, R.drawable.ic_outgoing_talk)

    //we use this viewholder approach to cache view references
    class ViewHolder {
        // Each field stays null when the inflated layout has no such view, so getView reaches them
        // through safe calls and skips whatever a row type lacks.
        var eventContent: TextView? = null
        var displayName: TextView? = null
        var eventStartTime: TextView? = null
        var unencryptedIcon: ImageView? = null
        var unencryptedText: TextView? = null
    }

    /**
     * determines how many different layouts we have
     * @return the number of layouts
     */
    override fun getViewTypeCount(): Int {
        // Must cover every value getItemViewType returns, so that a recycled row always comes back
        // with the layout its type expects.
        return AdapterViewType.SIZE.value
    }

    /**
     * returns an integer specifying the type of event at the current position
     * @param position
     * @return integer value determining the layout/resource id that will be inflated
     */
    override fun getItemViewType(position: Int): Int {
        // Picks the recycling bucket from the event type and, for call and text types, from
        // isIsSelf; for example a type 3 event sent by the user maps to SELF_TEXT.
        val event: WSDKEventModel = events[position]
        // Stays -1 for any type the when below does not list, such as type 0.
        var viewType = -1
        when (event.eventType) {
            1 -> viewType = if (event.isIsSelf) AdapterViewType.SELF_GROUP_CALL.value else AdapterViewType.GROUP_CALL.value
            2 -> viewType = if (event.isIsSelf) AdapterViewType.SELF_PRIVATE_CALL.value else AdapterViewType.PRIVATE_CALL.value
            3, 4 -> viewType = if (event.isIsSelf) AdapterViewType.SELF_TEXT.value else AdapterViewType.TEXT.value
            5 -> viewType = AdapterViewType.CONNECT.value
            6 -> viewType = AdapterViewType.DISCONNECT.value
            7 -> viewType = AdapterViewType.TG_ACTIVATED.value
            8 -> viewType = AdapterViewType.TG_DEACTIVATED.value
            9 -> viewType = AdapterViewType.CELL_CALL_CONNECT.value
            10 -> viewType = AdapterViewType.CELL_CALL_DISCONNECT.value
            11 -> viewType = AdapterViewType.EMERGENCY_INITIATED.value
        }
        // Types 3 and 4 share one bucket, as do self and other for types 5 to 11.
        return viewType
    }

    /**
     * Builds the row for the event at the given position
     * @param position represents the adapter/list position that we are inflating
     * @param convView the view to inflate
     * @param parent in this case the list view container
     * @return the view to put in it's place inside the list view container
     */
    @SuppressLint("SetTextI18n")
    override fun getView(position: Int, convView: View?, parent: ViewGroup): View {
        // A non-null convView is a row the list view is reusing; it already holds a ViewHolder tag
        // from the call that inflated it.
        var convertView = convView
        val event: WSDKEventModel = events[position]
        // This new holder is used only when a row is inflated below; for a reused row it is
        // replaced by the holder stored in the tag.
        var viewHolder = ViewHolder()
        var displayName: String? = null
        var eventTime: String? = null

        if (null == convertView) {
            when (event.eventType) {
                // Types 0 and 6 get the received layout but no cached views, because the second
                // when returns early for them before any field is set.
                0, 6 -> {
                    convertView = context.getLayoutInflater().inflate(R.layout.row_item_feed_received, parent, false)
                }
                1 -> {
                    if (event.isIsSelf) {
                        convertView = context.getLayoutInflater().inflate(R.layout.row_item_feed_transmitted, parent, false)
                        viewHolder.eventContent = convertView.findViewById<View>(R.id.feed_transmitted_content) as TextView?
                        viewHolder.eventStartTime = convertView.findViewById<View>(R.id.feed_transmitted_time) as TextView?
                        viewHolder.unencryptedIcon = convertView.findViewById<View>(R.id.feed_transmitted_unencrypted_event_icon) as ImageView?
                        viewHolder.unencryptedText = convertView.findViewById<View>(R.id.feed_transmitted_unencrypted_event_text) as TextView?
                    } else {
                        convertView = context.getLayoutInflater().inflate(R.layout.row_item_feed_received, parent, false)
                        viewHolder.displayName = convertView.findViewById<View>(R.id.feed_received_name) as TextView?
                        viewHolder.eventContent = convertView.findViewById<View>(R.id.feed_received_content) as TextView?
                        viewHolder.eventStartTime = convertView.findViewById<View>(R.id.feed_received_time) as TextView?
                        viewHolder.unencryptedIcon = convertView.findViewById<View>(R.id.feed_received_unencrypted_event_icon) as ImageView?
                        viewHolder.unencryptedText = convertView.findViewById<View>(R.id.feed_received_unencrypted_event_text) as TextView?
                    }
                }
                2 -> {
                    if (event.isIsSelf) {
                        convertView = context.getLayoutInflater().inflate(R.layout.row_item_feed_transmitted, parent, false)
                        viewHolder.eventContent = convertView.findViewById<View>(R.id.feed_transmitted_content) as TextView?
                        viewHolder.eventStartTime = convertView.findViewById<View>(R.id.feed_transmitted_time) as TextView?
                    } else {
                        convertView = context.getLayoutInflater().inflate(R.layout.row_item_feed_received, parent, false)
                        viewHolder.eventContent = convertView.findViewById<View>(R.id.feed_received_content) as TextView?
                        viewHolder.displayName = convertView.findViewById<View>(R.id.feed_received_name) as TextView?
                        viewHolder.eventStartTime = convertView.findViewById<View>(R.id.feed_received_time) as TextView?
                    }
                }
                3, 4 -> {
                    if (event.isIsSelf) {
                        convertView = context.getLayoutInflater().inflate(R.layout.row_item_feed_transmitted, parent, false)
                        viewHolder.eventContent = convertView.findViewById<View>(R.id.feed_transmitted_content) as TextView?
                        viewHolder.eventStartTime = convertView.findViewById<View>(R.id.feed_transmitted_time) as TextView?
                    } else {
                        convertView = context.getLayoutInflater().inflate(R.layout.row_item_feed_received, parent, false)
                        viewHolder.eventContent = convertView.findViewById<View>(R.id.feed_received_content) as TextView?
                        viewHolder.displayName = convertView.findViewById<View>(R.id.feed_received_name) as TextView?
                        viewHolder.eventStartTime = convertView.findViewById<View>(R.id.feed_received_time) as TextView?
                    }
                    // Link colour and the long-press copy listener are set only when the row is
                    // first inflated, so a reused text row keeps them from that first setup.
                    if (null != viewHolder.eventContent) {
                        viewHolder.eventContent!!.setLinkTextColor(ContextCompat.getColor(context, R.color.fragmentevent_link_color))
                    }
                    enableCopyPaste(viewHolder)
                }
                // These status types share one compact layout with a single text view, so only
                // eventContent is cached for them.
                5, 7, 8, 9, 10, 11 -> {
                    convertView = context.getLayoutInflater().inflate(R.layout.row_item_feed_connect_disconnect, parent, false)
                    viewHolder.eventContent = convertView.findViewById<View>(R.id.generic_event_text) as TextView?
                }
                else -> {
                    // unknown event types fall back to the received layout
                    convertView = context.getLayoutInflater().inflate(R.layout.row_item_feed_received, parent, false)
                }
            }
            // Storing the holder as the tag lets later calls for a reused row skip the
            // findViewById lookups.
            convertView.setTag(viewHolder)
        } else {
            viewHolder = convertView.getTag() as ViewHolder
        }

        // Fills two locals: displayName holds the text shown in eventContent, and eventTime holds
        // the sender name shown in the displayName view; any type not listed here, such as 0 or 6,
        // returns the row unchanged.
        when (event.eventType) {
            11 -> {
                // Emergency rows need both an endpoint name and a start date, because both are
                // dereferenced with !!.
                displayName = context.getFormattedEmergencyText(R.string.feed_emergency_initiated_by_message, event.getEndpointName()!!, event.getStartDate()!!.time)
            }
            // Group call content is the call duration; only calls from other users also carry the
            // endpoint name for the name view.
            1 -> {
                if (event.isIsSelf) {
                    displayName = Utils.convertMSToDuration(event.getDuration(), context)
                } else {
                    eventTime = Utils.setAsNoSpaceTextView (event.getEndpointName())
                    displayName = Utils.convertMSToDuration(event.getDuration(), context)
                }
            }
            // A private call gets its duration text only when it has a start date; otherwise the
            // content text is left as it was.
            2 -> {
                if (event.getStartDate() != null)
                    displayName = Utils.convertMSToDuration(event.getDuration(), context)
                if (!event.isIsSelf)
                    eventTime = Utils.setAsNoSpaceTextView (event.getEndpointName())
            }
            // Text events are cast to WSDKTextEvent, so any event of type 3 or 4 must be that
            // class for the cast to succeed.
            3, 4 -> {
                if (event.isIsSelf) {
                    displayName = (event as WSDKTextEvent).content
                } else {
                    eventTime = Utils.setAsNoSpaceTextView (event.getEndpointName())
                    displayName = (event as WSDKTextEvent).content
                }
            }
            // A connect event with an end date shows a message built from its start and end, and
            // without one a message from its start alone; both paths dereference the start date.
            5 -> if (null != event.getEndDate()) {
                displayName = context.getFormattedTime(R.string.feed_no_network_message, event.getStartDate()!!, event.getEndDate()!!)
            } else {
                displayName = context.getFormattedTime(R.string.feed_connected_row_message, event.getStartDate()!!.time)
            }
            7 -> if (null != event.getStartDate()) {
                displayName = context.getFormattedTime(R.string.feed_message_channel_activated, event.getStartDate()!!.time)
            }
            8 -> if (null != event.getStartDate()) {
                displayName = context.getFormattedTime(R.string.feed_message_channel_deactivated, event.getStartDate()!!.time)
            }
            9 -> if (null != event.getStartDate()) {
                displayName = context.getFormattedTime(R.string.feed_cell_call_started, event.getStartDate()!!.time)
            }
            10 -> {
                if (null != event.getStartDate()) {
                    displayName = context.getFormattedTime(R.string.feed_cell_call_ended, event.getStartDate()!!.time)
                }
            }
            else -> return convertView
        }

        // The cast relies on every event reporting isGroupCall being a WSDKGroupCallEvent. The
        // emergency marker goes on the time view for the user's own calls and on the name view for
        // others, and it is cleared in every other case so a reused row does not keep it.
        if (event.isGroupCall && (event as WSDKGroupCallEvent).isEmergency) {
            if (event.isIsSelf) {
                viewHolder.eventStartTime?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_emergency_indicator, 0, 0, 0)
            } else {
                viewHolder.eventStartTime?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                viewHolder.displayName?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_emergency_indicator, 0, 0, 0)
            }
        } else {
            viewHolder.eventStartTime?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            viewHolder.displayName?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        }

        // The unencrypted icon and text show only for group calls that are not encrypted, and are
        // hidden for every other row so a reused view cannot carry them over.
        if (event.isGroupCall && !(event as WSDKGroupCallEvent).isEncrypted()) {
            viewHolder.unencryptedIcon?.visibility = View.VISIBLE
            viewHolder.unencryptedText?.visibility = View.VISIBLE
        } else {
            viewHolder.unencryptedIcon?.visibility = View.GONE
            viewHolder.unencryptedText?.visibility = View.GONE
        }

        var eventStartTime: String? = null
        // Within the last seven days the time reads like a weekday plus time, for example an
        // abbreviated weekday name followed by the clock time; older events show an abbreviated
        // date plus time instead.
        if (null != event.getStartDate()) {
            eventStartTime = if (showDayInsteadOfDate(event.getStartDate())) {
                "${DateUtils.formatDateTime(context, event.getStartDate()!!.time, DateUtils.FORMAT_SHOW_WEEKDAY or DateUtils.FORMAT_ABBREV_ALL)}, ${DateUtils.formatDateTime(context, event.getStartDate()!!.time, DateUtils.FORMAT_SHOW_TIME)}"
            } else {
                "${DateUtils.formatDateTime(context, event.getStartDate()!!.time, DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_ABBREV_ALL)}, ${DateUtils.formatDateTime(context, event.getStartDate()!!.time, DateUtils.FORMAT_SHOW_TIME)}"
            }
        }
        // The time view is written only when a start date exists, so otherwise it keeps whatever
        // text the layout or a previous use gave it.
        eventStartTime?.let { viewHolder.eventStartTime?.text = it }

        //now set the title (Event type/ latest message)
        if (displayName != null) {
            viewHolder.eventContent?.text = displayName
            // Group calls with no end date are treated as still running and get the running
            // colour; ended group calls get one colour for others and another for self. Other rows
            // keep their current text colour, and text messages have web URLs turned into links.
            if (null == event.getEndDate() && event.isGroupCall) {
                viewHolder.eventContent?.setTextColor(ContextCompat.getColor(context, R.color.fragmentevent_feed_ptt_running_duration_text))
            } else if (null != event.getEndDate() && event.isGroupCall && !event.isIsSelf) {
                viewHolder.eventContent?.setTextColor(ContextCompat.getColor(context, R.color.fragmentevent_feed_other_ptt_ended_duration_text))
            } else if (null != event.getEndDate() && event.isGroupCall && event.isIsSelf) {
                viewHolder.eventContent?.setTextColor(ContextCompat.getColor(context, R.color.fragmentevent_feed_self_ptt_ended_duration_text))
            } else if (event.isTextMessage) {
                viewHolder.eventContent?.let { Linkify.addLinks(it, Linkify.WEB_URLS) }
            }
        }

        // eventTime is set only for events from other users that carry an endpoint name.
        if (eventTime != null) {
            // If device is a XP7700, show name and event time all in one view
            if (DeviceConstants.isXP7700(Build.MANUFACTURER, Build.MODEL)) {
                // On this device the name and the formatted start time are merged into the single
                // name view, rather than setting the name alone.
                ensureSonimNameAndEventDateVisible(viewHolder, context, eventTime, eventStartTime)
            } else {
                viewHolder.displayName?.text = eventTime
            }
        }

        // Call rows show the outgoing icon at the start edge for the user's own calls and the
        // incoming icon at the end edge for calls from others; all other rows clear both edges.
        if (null != viewHolder.eventContent) {
            if (event.isGroupCall || event.isPrivateCall) {
                viewHolder.eventContent?.setCompoundDrawablesRelativeWithIntrinsicBounds(if (event.isIsSelf) outgoingIcon else null, null, if (event.isIsSelf) null else incomingIcon, null)
            } else {
                viewHolder.eventContent?.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
            }
        }

        // Rows whose layout has no content view, such as types 0 and 6 on first inflation, are
        // hidden rather than shown empty.
        convertView.visibility = if (null != viewHolder.eventContent) View.VISIBLE else View.GONE
        return convertView
    }

    /**
     * Tells the manager what type of objects will be inflated
     * @return A member of the Type enum that specifies the manager type.
     */
    override val type: AdapterType
        get() = AdapterType.FEED

    //used to determine if a date falls within the last seven days
    private fun showDayInsteadOfDate(timestamp: Date): Boolean {
        // Both calendars are moved to midnight so only whole days are compared, whatever the time
        // of day.
        val now = timeAtStartOfDay(Calendar.getInstance())
        val then = timeAtStartOfDay(Calendar.getInstance().apply { time = timestamp })
        // Example: an event on a Monday at 23:59 gives a limit of midnight on the next Monday.
        // Today at midnight is before that limit through Sunday, so the weekday is shown. From
        // that next Monday the two are equal, before returns false, and the date is shown. Future
        // dates also return true.
        then.add(Calendar.DAY_OF_MONTH, 7)
        return now.before(then)
    }

    //resets the calendar to midnight of its day
    private fun timeAtStartOfDay(calendar: Calendar): Calendar {
        // Changes the calendar passed in and returns that same object, so the callers' calendars
        // are changed rather than copied.
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar
    }

    /**
     * Captures the holder of the row it was attached to, so a long-press reads the text currently
     * in that row's content view, not the text it had when attached.
     */
    private inner class CopyLongClickListener internal constructor(private val viewHolder: ViewHolder) : View.OnLongClickListener {

        override fun onLongClick(view: View?): Boolean {
            if (viewHolder.eventContent != null) {
                // The message is read when the long-press happens, so the clipboard gets the text
                // the row shows at that moment.
                val message = viewHolder.eventContent?.text.toString()
                // A new popup is anchored to the pressed view on every long-press, replacing any
                // earlier reference in the shared field.
                copyMessagePopupMenu = PopupMenu(context, view)

                // This will inflate our menu resource file.
                copyMessagePopupMenu?.menuInflater?.inflate(R.menu.copy_menu, copyMessagePopupMenu?.menu)

                // When the copy button is pressed then copy the message into the clipboard.
                copyMessagePopupMenu?.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
                    override fun onMenuItemClick(item: MenuItem): Boolean {
                        when (item.itemId) {
                            R.id.copyItem -> {
                                val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                                val `object` = ClipData.newPlainText("text label", message)
                                clipboard.setPrimaryClip(`object`)
                            }
                        }
                        // The field is cleared here as well as in the dismiss listener, so a
                        // chosen item releases the menu even before dismissal.
                        copyMessagePopupMenu = null
                        return true
                    }
                })

                // When the menu is dismissed set the popup menu object to null.
                copyMessagePopupMenu?.setOnDismissListener(object : PopupMenu.OnDismissListener {
                    override fun onDismiss(menu: PopupMenu?) {
                        copyMessagePopupMenu = null
                    }
                })

                copyMessagePopupMenu?.show()
            }
            // Returns true even when the row has no content view, so the long-press is always
            // consumed and no other click handling runs.
            return true
        }
    }

    /**
     * Called only for text rows at inflation time, and does nothing when the layout has no content
     * view.
     */
    private fun enableCopyPaste(viewHolder: ViewHolder) {
        if (viewHolder.eventContent != null) {
            viewHolder.eventContent?.setOnLongClickListener(CopyLongClickListener(viewHolder))
        }
    }

    private fun ensureSonimNameAndEventDateVisible(viewHolder: ViewHolder, context: Context, systemPersonName: String, eventStartTime: String?) {
        // Names longer than 30 characters are cut to their first 30 characters plus an ellipsis;
        // for example a 35-character name becomes 30 characters and then the ellipsis, while a
        // 30-character name is kept whole.
        val systemPersonNameEllipsized = if (systemPersonName.length > 30) {
            val originalName = systemPersonName.substring(0, 30)
            "$originalName\u2026"
        } else {
            systemPersonName
        }
        if (eventStartTime != null) {
            // The colour is masked to its low 24 bits so the alpha byte is dropped before it is
            // written as hex into the font tag; for example 0xFF336699 becomes 336699.
            val contentColor = Integer.toHexString(ContextCompat.getColor(context, R.color.fragmentevent_feed_ptt_header_time_text).and(0xFFFFFF))
            // The two &nbsp; keep the name and time apart on one line without allowing a break
            // between them.
            val systemPersonNameWithEventTimeFormat = "%s&nbsp;&nbsp;<font color=#%s>%s</font>"
            // The placeholders take, in order, the shortened name, the hex colour and the time
            // text.
            val systemPersonNameWithEventTime = String.format(systemPersonNameWithEventTimeFormat, systemPersonNameEllipsized, contentColor, eventStartTime)

            // When eventStartTime is null nothing is written, so the name view is not updated at
            // all on this path.
            viewHolder.displayName?.text = Html.fromHtml(systemPersonNameWithEventTime, Html.FROM_HTML_MODE_LEGACY)
        }
    }
}
