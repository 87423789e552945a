/*
 * Turns a list of recent-activity events into list rows, choosing a layout and filling in text
 * from each event's numeric eventType code. getItemViewType maps each code, split by whether the
 * event is the user's own, to an AdapterViewType so the list recycles rows per type. getView
 * inflates a row on first use and caches its views in a ViewHolder. It then works out names,
 * durations, timestamps and status lines for the event and writes them into whichever holder views
 * exist. Last, it calls setViewColors, which greys or highlights the row depending on whether the
 * event's channel is activated in the ChannelManager.
 */
package com.zalvidor.wave512.adapters

import android.app.Activity
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.format.DateUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.zalvidor.wave512.ApplicationWave
import com.zalvidor.wave512.R
import com.zalvidor.wave512.thinclient.channel.ChannelManager
import com.zalvidor.wave512.thinclient.data.WSDKDataController
import com.zalvidor.wave512.thinclient.model.events.WSDKEventModel
import com.zalvidor.wave512.thinclient.model.events.WSDKGroupCallEvent
import com.zalvidor.wave512.thinclient.model.events.WSDKTextEvent
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId
import com.zalvidor.wave512.thinclient.session.WaveSessionController
import com.zalvidor.wave512.util.Utils
import com.zalvidor.wave512.util.getFormattedEmergencyText
import com.zalvidor.wave512.util.getFormattedTime
import javax.inject.Inject

class AdapterRecents(private val context: Activity, private val events: ArrayList<*>) :
    WAVEArrayAdapter(context, R.layout.row_item_home_group, events) {

    /**
     * The lateinit fields are filled by the component's inject call in init, so reading one before
     * construction finishes throws UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var session: WaveSessionController
    @Inject
    lateinit var dataController: WSDKDataController
    @Inject
    lateinit var channelManager: ChannelManager

    /**
     * The cast requires the Activity's application to be an ApplicationWave; any other application
     * class throws ClassCastException here.
     */
    init {
        (context.application as ApplicationWave).component.inject(this)
    }

    /**
     * A holder caches the views found once per inflated row. Each layout sets only its own subset
     * of fields and leaves the rest null, which is why every later write checks its field first.
     */
    class ViewHolder {
        var icon: ImageView? = null
        var topName: TextView? = null
        var timestamp: TextView? = null
        var content: TextView? = null
        var activationType: TextView? = null
        var activationGroupName: TextView? = null
        var connectionText: TextView? = null
        var emergencyIcon: ImageView? = null
    }

    /**
     * The count comes from AdapterViewType.SIZE so the list keeps a separate recycle pool for
     * every value getItemViewType returns.
     */
    override fun getViewTypeCount(): Int {
        return AdapterViewType.SIZE.value
    }

    /**
     * This is shared by every row. It is looked up again on each getView call while it is still
     * null or empty.
     */
    private var selfDisplayName: String? = null

    override fun getItemViewType(position: Int): Int {
        // The cast throws ClassCastException if the list holds anything other than WSDKEventModel.
        // Codes outside 1 to 11 return -1, which ListView treats as IGNORE_ITEM_VIEW_TYPE, so
        // those rows are never recycled.
        val event = events[position] as WSDKEventModel
        //  Event types: 1 group call, 2 private call, 3/4 text, 5 connect, 6 disconnect,
        //  7/8 talkgroup activated/deactivated, 9/10 cell call connect/disconnect, 11 emergency initiated
        return when (event.eventType) {
            1 -> if (event.isIsSelf) AdapterViewType.SELF_GROUP_CALL.value else AdapterViewType.GROUP_CALL.value
            2 -> if (event.isIsSelf) AdapterViewType.SELF_PRIVATE_CALL.value else AdapterViewType.PRIVATE_CALL.value
            3, 4 -> if (event.isIsSelf) AdapterViewType.SELF_TEXT.value else AdapterViewType.TEXT.value
            5 -> AdapterViewType.CONNECT.value
            6 -> AdapterViewType.DISCONNECT.value
            7 -> AdapterViewType.TG_ACTIVATED.value
            8 -> AdapterViewType.TG_DEACTIVATED.value
            9 -> AdapterViewType.CELL_CALL_CONNECT.value
            10 -> AdapterViewType.CELL_CALL_DISCONNECT.value
            11 -> AdapterViewType.EMERGENCY_INITIATED.value
            else -> -1
        }
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val event = events[position] as WSDKEventModel
        // Only WSDKGroupCallEvent instances can be flagged as emergency; every other event type
        // yields false.
        val isEmergency =
            event is WSDKGroupCallEvent && event.isEmergency() //  Determine if the group is Emergency or not

        var view = convertView
        val holder: ViewHolder

        //  If the view is not created yet?
        if (view == null) {
            // This is the fresh-row path. The layout and the holder fields set here both depend on
            // eventType.
            holder = ViewHolder()

            //  Based on the type of this view; inflate it
            when (event.eventType) {
                1, 2 -> {
                    view = context.layoutInflater.inflate(
                        R.layout.row_item_recent_call,
                        parent,
                        false
                    )
                    holder.timestamp =
                        view.findViewById(R.id.fragmenthome_recent_call_timestamp)
                    holder.topName =
                        view.findViewById(R.id.fragmenthome_recent_call_top_name)
                    holder.content =
                        view.findViewById(R.id.fragmenthome_recent_call_content)
                    holder.emergencyIcon =
                        view.findViewById(R.id.fragmenthome_emergency_icon)
                }
                3, 4 -> {
                    view =
                        context.layoutInflater.inflate(
                            R.layout.row_item_recent_textmessage,
                            parent,
                            false
                        )
                    holder.timestamp =
                        view.findViewById(R.id.fragmenthome_recent_textmessage_timestamp)
                    holder.topName =
                        view.findViewById(R.id.fragmenthome_recent_textmessage_top_name)
                    holder.content =
                        view.findViewById(R.id.fragmenthome_recent_textmessage_content)
                    holder.icon =
                        view.findViewById(R.id.fragmenthome_recent_textmessage_icon)
                    // FIT_XY stretches the text-message icon to fill its bounds, ignoring its
                    // aspect ratio.
                    holder.icon?.scaleType = ImageView.ScaleType.FIT_XY
                }
                // Connect, cell call and emergency rows share one layout, and only connectionText
                // is bound for them.
                5, 9, 10, 11 -> {
                    view = context.layoutInflater.inflate(
                        R.layout.row_item_home_recent_connect_disconnect_event,
                        parent,
                        false
                    )
                    holder.connectionText =
                        view.findViewById(R.id.fragmenthome_recent_connection_text)
                }
                // Disconnect rows get a blank layout with no holder views, and the binding switch
                // below returns them early.
                6 -> {
                    view =
                        context.layoutInflater.inflate(R.layout.row_item_feed_blank, parent, false)
                }
                7, 8 -> {
                    view = context.layoutInflater.inflate(
                        R.layout.row_item_home_recent_activate_deactivate_event,
                        parent,
                        false
                    )
                    holder.activationType =
                        view.findViewById(R.id.fragmenthome_recent_activation_type)
                    holder.activationGroupName =
                        view.findViewById(R.id.fragmenthome_recent_activation_name)
                }
            }
            // Storing the holder in the tag lets a recycled convertView skip findViewById
            // entirely.
            view?.tag = holder
        } else {
            // The recycled path assumes the tag was set by the branch above, so a convertView with
            // any other tag throws ClassCastException.
            holder = view.tag as ViewHolder
        }
        if (TextUtils.isEmpty(selfDisplayName)) {
            // The self endpoint's display name is preferred. The member_me_label string is used
            // only when there is no self endpoint.
            selfDisplayName = if (dataController.selfEndpoint != null) {
                dataController.selfEndpoint?.getDisplayName()
            } else {
                context.resources.getString(R.string.member_me_label)
            }
        }
        // Every value starts as null, and each branch sets only what its row shows. Later binding
        // skips nulls, so the view keeps whatever text it already had.
        var content: String? = null
        var topName: String? = null
        var endpointName: String? = null
        var timestamp: String? = null
        var activationType: String? = null
        var activationGroupName: String? = null
        var connectionText: String? = null

        //  Check the event type and fill out details accordingly
        when (event.eventType) {
            // For a private call, a self-placed call to Ann shows the self name on top and "Ann"
            // as the content prefix; an incoming call from Ann reverses this. For a group call,
            // the top shows the self name or the endpoint's name, and the prefix is the group's
            // name.
            1, 2 -> {
                val endpointCalled: String?
                val endpointCalling: String?
                val endpointCaller: String?
                if (event.isPrivateCall) {
                    endpointCalled = if (event.isIsSelf) {
                        selfDisplayName
                    } else {
                        event.endpointName
                    }
                    endpointCaller = if (event.isIsSelf) {
                        event.endpointName
                    } else {
                        selfDisplayName
                    }
                    endpointCalling = endpointCalled
                } else {
                    endpointCalling = if (event.isIsSelf) {
                        selfDisplayName
                    } else {
                        event.endpointName
                    }
                    endpointCaller = event.name
                }
                content = Utils.convertMSToDuration(event.getDuration(), context)
                // FORMAT_SHOW_TIME gives the time of day only. With no startDate, timestamp stays
                // null and the view keeps its earlier text.
                if (event.startDate != null) {
                    timestamp = DateUtils.formatDateTime(
                        context,
                        event.startDate!!.time,
                        DateUtils.FORMAT_SHOW_TIME
                    )
                }
                topName = endpointCalling
                endpointName = endpointCaller
            }
            // Messages sent by the user show the self name on top, and received ones show the
            // sender. The prefix is the other party for a private text, or the group name for a
            // group text. If the group name is empty, the prefix is an empty string, which the
            // later builder drops.
            3, 4 -> {
                val textEndpointCalled: String?
                val textEndpointCalling: String?
                if (event.isIsSelf) {
                    textEndpointCalled = selfDisplayName
                    textEndpointCalling = if (!event.isGroupText) {
                        event.endpointName
                    } else if (!TextUtils.isEmpty(event.name)) {
                        event.name
                    } else {
                        ""
                    }
                } else {
                    textEndpointCalled = event.endpointName
                    textEndpointCalling = if (!event.isGroupText) {
                        selfDisplayName
                    } else if (!TextUtils.isEmpty(event.name)) {
                        event.name
                    } else {
                        ""
                    }
                }
                // Codes 3 and 4 must arrive as WSDKTextEvent instances; otherwise this cast throws
                // ClassCastException.
                content = (event as WSDKTextEvent).content
                if (event.startDate != null) {
                    timestamp = DateUtils.formatDateTime(
                        context,
                        event.startDate!!.time,
                        DateUtils.FORMAT_SHOW_TIME
                    )
                }
                topName = textEndpointCalled
                endpointName = textEndpointCalling
            }
            // A null endDate selects the connected message built from the start time. Otherwise
            // the no-network message receives both the start and end dates. Either way startDate
            // must be non-null.
            5 -> connectionText = if (event.endDate == null) {
                context.getFormattedTime(R.string.recent_connected_row_message,
                    event.startDate!!.time
                )
            } else { // disconnected
                context.getFormattedTime(R.string.recent_no_network_message,
                    event.startDate!!,
                    event.endDate!!
                )
            }
            // Disconnect rows are returned before any binding or colouring.
            6 -> return view!!
            7, 8 -> {
                // A missing name falls back to the channel-activated string formatted with an
                // empty argument.
                if (event.name == null) {
                    activationGroupName =
                        context.resources.getString(R.string.recent_message_channel_activated, "");
                } else {
                    activationGroupName = event.name;
                }

                // The status string depends only on isActivated and is formatted with the start
                // time, which must be non-null.
                val status = if (!event.isActivated) {
                    R.string.recent_message_channel_deactivated
                } else {
                    R.string.recent_message_channel_activated
                }

                activationType = context.getFormattedTime(status, event.startDate!!.time)
            }
            // For both cell call codes, a null startDate sets an empty string. This clears the
            // recycled text instead of leaving it in place.
            9, 10 -> if (event.isCellCallConnect()) {
                if (null != event.startDate) {
                    connectionText = context.getFormattedTime(R.string.feed_cell_call_started,
                        event.startDate!!.time
                    )
                } else {
                    connectionText = ""
                }
            } else {
                if (null != event.startDate) {
                    connectionText = context.getFormattedTime(R.string.feed_cell_call_ended,
                        event.startDate!!.time
                    )
                } else {
                    connectionText = ""
                }
            }
            11 -> {
                // This requires a non-null endpointName and startDate; either one being null
                // throws NullPointerException.
                connectionText = context.getFormattedEmergencyText(R.string.recent_emergency_initiated_on_message,
                    event.name,
                    event.endpointName!!,
                    event.startDate!!.time
                )
            }
        }
        // Binding is gated by event predicates rather than eventType. Each write also needs the
        // holder view to exist, so a layout without that view is skipped.
        if (event.isTalkGroupActivatedOrDeactivated) {
            if (activationGroupName != null && holder.activationGroupName != null) holder.activationGroupName!!.text =
                activationGroupName
            if (activationType != null && holder.activationType != null) holder.activationType!!.text =
                activationType
        }

        //  If group or private message
        if (event.isGroup || event.isPrivate) {
            //  Set the top name
            if (topName != null && holder.topName != null) holder.topName!!.text =
                Utils.setAsNoSpaceTextView(topName)

            //  Set the content
            var contentInfo = ""
            // For example, endpointName "Ops" with content "hi" gives "Ops: hi", and an empty
            // endpointName gives just "hi".
            if (!TextUtils.isEmpty(endpointName)) contentInfo = "$endpointName: "
            if (!TextUtils.isEmpty(content)) contentInfo += content
            if (holder.content != null) holder.content!!.text =
                Utils.setAsNoSpaceTextView(contentInfo)

            //  Set time stamp
            if (timestamp != null && holder.timestamp != null) holder.timestamp!!.text = timestamp
            // Only the call layout has this icon. INVISIBLE hides it while keeping its space in
            // the layout.
            if (holder.emergencyIcon != null) {
                if (isEmergency) holder.emergencyIcon!!.visibility =
                    View.VISIBLE else holder.emergencyIcon!!.visibility = View.INVISIBLE
            }
        }
        // Connection text is bound for connect, disconnect, cell call and group-emergency events.
        if (event.isConnectOrDisconnect || event.isCellCallConnect() || event.isCellCallDisconnect()
            || event.isEmergencyInitiatedForGroup(event.getGroupID())
        ) {
            if (connectionText != null && holder.connectionText != null) holder.connectionText!!.text =
                connectionText
        }
        // Colours are applied last because setViewColors reads back the content text written above
        // in order to place its span.
        setViewColors(event, holder)
        return view!!
    }

    override val type: AdapterType
        get() = AdapterType.RECENTS

    /**
     * An unknown channel id returns false, so the row is coloured as inactive.
     */
    private fun checkIfChannelIsActive(groupId: ChannelId): Boolean {
        val activeChannel = channelManager.getChannel(groupId)
        return activeChannel?.isActivated ?: false
    }

    /**
     * Connect, disconnect and activation rows are skipped. Every other event must carry a non-null
     * groupID, or the !! throws. Private rows keep their normal colours even when the channel is
     * inactive.
     */
    private fun setViewColors(event: WSDKEventModel, viewHolder: ViewHolder) {
        if (!event.isConnectOrDisconnect && !event.isTalkGroupActivatedOrDeactivated) {
            val groupId: ChannelId = event.groupID!!
            val activeTalkGroup = checkIfChannelIsActive(groupId)
            if (viewHolder.topName != null) {
                if (!activeTalkGroup && !event.isPrivate) {
                    viewHolder.topName!!.setTextColor(ContextCompat.getColor(context, R.color.gray))
                } else {
                    viewHolder.topName!!.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.activityhome_contacts_primary_text
                        )
                    )
                }
            }
            // Icon opacity comes from the active_alpha or inactive_alpha integer resource.
            if (viewHolder.icon != null) if (activeTalkGroup) {
                viewHolder.icon!!.imageAlpha =
                    context.resources.getInteger(R.integer.active_alpha)
            } else {
                viewHolder.icon!!.imageAlpha =
                    context.resources.getInteger(R.integer.inactive_alpha)
            }
            if (viewHolder.timestamp != null) {
                if (!activeTalkGroup && !event.isPrivate) {
                    viewHolder.timestamp!!.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.gray
                        )
                    )
                } else {
                    viewHolder.timestamp!!.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.activityhome_groups_secondary_text
                        )
                    )
                }
            }
            if (viewHolder.content != null) {
                // For a group call, an ended call on an active channel uses the secondary colour.
                // An ongoing call (null endDate) with non-empty text gets a span. Anything else
                // turns grey.
                if (event.isGroupCall) {
                    if (activeTalkGroup && event.endDate != null) {
                        //  Active Talkgroup
                        viewHolder.content!!.setTextColor(
                            ContextCompat.getColor(
                                context,
                                R.color.activityhome_groups_secondary_text
                            )
                        )
                    } else if (activeTalkGroup && event.endDate == null) {
                        //  Currently talking on the group, highlight the running duration
                        if (!TextUtils.isEmpty(if (null == viewHolder.content) null else viewHolder.content!!.text)) {
                            // The span starts at event.name.length + 1 and runs to the end of the
                            // text now in the view. For a group named "Ops" it starts at index 4
                            // and covers everything after that point.
                            val sb = SpannableStringBuilder(if (null == viewHolder.content) null else viewHolder.content!!.text)
                            sb.setSpan(
                                ForegroundColorSpan(
                                    ContextCompat.getColor(
                                        context,
                                        R.color.activitysettings_home_recents_ptt_running_duration_text
                                    )
                                ), event.name.length + 1, if (null == viewHolder.content) 0 else viewHolder.content!!.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE
                            )
                            viewHolder.content!!.text = sb
                        } else {
                            viewHolder.content!!.setTextColor(
                                ContextCompat.getColor(
                                    context,
                                    R.color.gray
                                )
                            )
                        }
                    } else {
                        //  Inactive talkgroup, set color to grey
                        viewHolder.content!!.setTextColor(
                            ContextCompat.getColor(context, R.color.gray)
                        )
                    }
                }
                // Group texts follow only the channel's active state.
                if (event.isGroupText) {
                    if (activeTalkGroup) {
                        //  Active Talkgroup
                        viewHolder.content!!.setTextColor(
                            ContextCompat.getColor(
                                context,
                                R.color.activityhome_groups_secondary_text
                            )
                        )
                    } else {
                        //  Inactive talkgroup, set color to grey
                        viewHolder.content!!.setTextColor(
                            ContextCompat.getColor(context, R.color.gray)
                        )
                    }
                }
                // Private texts and calls always use the secondary colour, overriding any colour
                // set above for the same row.
                if (event.isPrivateText || event.isPrivateCall) {
                    viewHolder.content!!.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.activityhome_groups_secondary_text
                        )
                    )
                }
            }
        }
    }
}
