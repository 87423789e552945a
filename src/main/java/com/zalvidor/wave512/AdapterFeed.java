/*
 * Renders a list of WSDKEventModel entries as feed rows, using one of twelve row view types per
 * event. getItemViewType maps the numeric event type and the self flag to a type constant. getView
 * inflates a matching layout only when no recycled view is passed, and caches its child views in a
 * ViewHolder tag. It then fills the content text, sender name, start time and an HTML header from
 * the event, using getFormattedTime and showDayInsteadOfDate for the time strings. Text-message
 * rows get a long-press popup that copies the message to the clipboard, tracked through the shared
 * copyMessagePopupMenu field.
 */
package com.zalvidor.wave512;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.zalvidor.wave512.thinclient.data.WSDKDataController;
import com.zalvidor.wave512.thinclient.model.WSDKEventModel;
import com.zalvidor.wave512.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.CopyOnWriteArrayList;

import org.joda.time.DateTime;
import org.joda.time.Days;

/**
 * AdapterFeed is used to know what type of event is shown in the dialog view for a specific group id.
 */
public class AdapterFeed extends WaveArrayAdapter {

    /**
     * The constants 0 to 11 are view-type ids; the list expects every id to lie from 0 up to
     * getViewTypeCount() minus one, so SIZE must stay one above the largest id.
     */
    private final int CONNECT = 0;
    private final int DISCONNECT = 1;
    private final int SELF_GROUP_CALL = 2;
    private final int GROUP_CALL = 3;
    private final int SELF_PRIVATE_CALL = 4;
    private final int PRIVATE_CALL = 5;
    private final int SELF_TEXT = 6;
    private final int TEXT = 7;
    private final int TG_ACTIVATED = 8;
    private final int TG_DEACTIVATED = 9;
    private final int CELL_CALL_CONNECT = 10;
    private final int CELL_CALL_DISCONNECT = 11;
    private final int SIZE = 12;
    private final LayoutInflater inflater;
    /**
     * The same list is handed to the base adapter in the constructor, so positions read here match
     * the count the base adapter reports.
     */
    private final CopyOnWriteArrayList<WSDKEventModel> mEvents;
    private Context mContext;
    private WSDKDataController mData;
    /**
     * Holds the popup currently shown for copying a message, or null; it is set on long press and
     * cleared when an item is chosen or the menu is dismissed.
     */
    PopupMenu copyMessagePopupMenu = null;

    /**
     * Constructor for the AdapterFeed
     * @param context - context used for inflater
     * @param data - used for gaining access to dialog data
     * @param events - the events shown in the feed
     */
    public AdapterFeed(Activity context, WSDKDataController data, CopyOnWriteArrayList<WSDKEventModel> events) {
        // Gives the event list to the base adapter so that item count and lookups use the list
        // this class indexes by position.
        super(context, R.layout.row_item_home_group, events);
        mContext = context;
        mData = data;
        mEvents = events;
        inflater = context.getLayoutInflater();
    }

    /** @inheritDoc */
    @Override
    public int getViewTypeCount() {
        // Tells the list how many distinct row layouts exist so it only hands back recycled views
        // built for the same type.
        return SIZE;
    }

    /** @inheritDoc */
    @Override
    public int getItemViewType(int position) {
        // Stays -1 for any event type not listed below; getView then takes its default branch when
        // inflating.
        int type = -1;
        WSDKEventModel event = mEvents.get(position);
        // Call and text events are split by isIsSelf into sent and received types; for example, a
        // received text event (103, not self) gives TEXT, which is 7, and later uses the rx
        // layout.
        switch (event.getEventType()) {
            case 104: // connect
                type = CONNECT;
                break;
            case 105: // disconnect
                type = DISCONNECT;
                break;
            case 101: // group call
                type = event.isIsSelf() ? SELF_GROUP_CALL : GROUP_CALL;
                break;
            case 102: // private call
                type = event.isIsSelf() ? SELF_PRIVATE_CALL : PRIVATE_CALL;
                break;
            case 103: // text message
                type = event.isIsSelf() ? SELF_TEXT : TEXT;
                break;
            case 106: // channel activated
                type = TG_ACTIVATED;
                break;
            case 107: // channel deactivated
                type = TG_DEACTIVATED;
                break;
            case 108: // cell call started
                type = CELL_CALL_CONNECT;
                break;
            case 109: // cell call ended
                type = CELL_CALL_DISCONNECT;
                break;
        }
        return type;
    }

    /** @inheritDoc */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WSDKEventModel event = mEvents.get(position);
        // A fresh holder is built on each call, but when a recycled view is passed it is replaced
        // by the holder stored in that view's tag.
        ViewHolder viewHolder = new ViewHolder();
        String displayName = null;
        String eventContent = null;
        // Layouts are inflated only for new rows; a recycled convertView already carries the
        // layout for this position's view type, because the list reuses views only within the same
        // type.
        if (convertView == null) {
            int type = getItemViewType(position);
            switch (type) {
                case CONNECT:
                case TG_ACTIVATED:
                case TG_DEACTIVATED:
                case CELL_CALL_CONNECT:
                case CELL_CALL_DISCONNECT:
                    // Status rows bind only the content text, so the name, time and icon fields
                    // stay null and are skipped by the null checks further down.
                    convertView = inflater.inflate(R.layout.row_item_feed_connect_disconnect, parent, false);
                    viewHolder.eventContent = (TextView) convertView.findViewById(R.id.textview_feed_content);
                    break;
                case DISCONNECT:
                    // These fields are bound, but the content switch below returns early for
                    // disconnect events before any of them gets text.
                    convertView = inflater.inflate(R.layout.row_item_feed_blank, parent, false);
                    viewHolder.eventContent = (TextView) convertView.findViewById(R.id.textview_feed_content);
                    viewHolder.displayName = (TextView) convertView.findViewById(R.id.textview_feed_event_creator);
                    viewHolder.hiddenTime = (TextView) convertView.findViewById(R.id.textview_feed_hidden_time);
                    viewHolder.eventStartTime = (TextView) convertView.findViewById(R.id.textview_feed_time);
                    viewHolder.talkingIcon = (ImageView) convertView.findViewById(R.id.imageview_feed_talking_icon);
                    break;
                case SELF_GROUP_CALL:
                    convertView = inflater.inflate(R.layout.row_item_feed_tx, parent, false);
                    viewHolder.eventContent = (TextView) convertView.findViewById(R.id.textview_feed_content);
                    viewHolder.eventStartTime = (TextView) convertView.findViewById(R.id.textview_feed_time);
                    viewHolder.talkingIcon = (ImageView) convertView.findViewById(R.id.imageview_feed_talking_icon);
                    break;
                case GROUP_CALL:
                    convertView = inflater.inflate(R.layout.row_item_feed_rx, parent, false);
                    viewHolder.eventContent = (TextView) convertView.findViewById(R.id.textview_feed_content);
                    viewHolder.displayName = (TextView) convertView.findViewById(R.id.textview_feed_event_creator);
                    viewHolder.eventStartTime = (TextView) convertView.findViewById(R.id.textview_feed_time);
                    viewHolder.hiddenTime = (TextView) convertView.findViewById(R.id.textview_feed_hidden_time);
                    viewHolder.talkingIcon = (ImageView) convertView.findViewById(R.id.imageview_feed_talking_icon);
                    break;
                case SELF_PRIVATE_CALL:
                    convertView = inflater.inflate(R.layout.row_item_feed_tx, parent, false);
                    viewHolder.eventContent = (TextView) convertView.findViewById(R.id.textview_feed_content);
                    viewHolder.eventStartTime = (TextView) convertView.findViewById(R.id.textview_feed_time);
                    viewHolder.talkingIcon = (ImageView) convertView.findViewById(R.id.imageview_feed_talking_icon);
                    break;
                case PRIVATE_CALL:
                    convertView = inflater.inflate(R.layout.row_item_feed_rx, parent, false);
                    viewHolder.eventContent = (TextView) convertView.findViewById(R.id.textview_feed_content);
                    viewHolder.displayName = (TextView) convertView.findViewById(R.id.textview_feed_event_creator);
                    viewHolder.eventStartTime = (TextView) convertView.findViewById(R.id.textview_feed_time);
                    viewHolder.hiddenTime = (TextView) convertView.findViewById(R.id.textview_feed_hidden_time);
                    viewHolder.talkingIcon = (ImageView) convertView.findViewById(R.id.imageview_feed_talking_icon);
                    break;
                case SELF_TEXT:
                    convertView = inflater.inflate(R.layout.row_item_feed_tx, parent, false);
                    viewHolder.eventContent = (TextView) convertView.findViewById(R.id.textview_feed_content);
                    // The link color is set once at inflation, because Linkify later turns URLs in
                    // the message text into links that use it.
                    viewHolder.eventContent.setLinkTextColor(mContext.getResources().getColor(R.color.fragmentevent_link_color));
                    viewHolder.eventStartTime = (TextView) convertView.findViewById(R.id.textview_feed_time);
                    // The bubble is bound only for text rows, and enableCopyPaste attaches the
                    // same long-press listener to it.
                    viewHolder.chatBubble = (LinearLayout) convertView.findViewById(R.id.linearlayout_feed_chat_bubble);
                    break;
                case TEXT:
                    convertView = inflater.inflate(R.layout.row_item_feed_rx, parent, false);
                    viewHolder.eventContent = (TextView) convertView.findViewById(R.id.textview_feed_content);
                    viewHolder.eventContent.setLinkTextColor(mContext.getResources().getColor(R.color.fragmentevent_link_color));
                    viewHolder.displayName = (TextView) convertView.findViewById(R.id.textview_feed_event_creator);
                    viewHolder.eventStartTime = (TextView) convertView.findViewById(R.id.textview_feed_time);
                    viewHolder.hiddenTime = (TextView) convertView.findViewById(R.id.textview_feed_hidden_time);
                    viewHolder.chatBubble = (LinearLayout) convertView.findViewById(R.id.linearlayout_feed_chat_bubble);
                    break;
                default:
                    // An unknown type gets the rx layout with an empty holder, so no content is
                    // set and the row ends up hidden at the end.
                    convertView = inflater.inflate(R.layout.row_item_feed_rx, parent, false);
                    break;
            }

            // Storing the holder lets a recycled view return its child references without repeated
            // findViewById lookups.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Builds the content string for each event type; if eventContent stays null, the row is
        // hidden at the end of the method.
        switch (event.getEventType()) {
            case 106: // channel activated
                // Status rows with no start date keep eventContent null and are therefore hidden.
                if (event.getStartDate() != null) {
                    eventContent = getFormattedTime(R.string.feed_message_channel_activated,
                            event.getStartDate().getTime());
                }
                break;

            case 107: // channel deactivated
                if (event.getStartDate() != null) {
                    eventContent = getFormattedTime(R.string.feed_message_channel_deactivated,
                            event.getStartDate().getTime());
                }
                break;

            case 108: // cell call started
                if (event.getStartDate() != null) {
                    eventContent = getFormattedTime(R.string.feed_cell_call_started, event.getStartDate().getTime());
                }
                break;

            case 109: // cell call ended
                if (event.getStartDate() != null) {
                    eventContent = getFormattedTime(R.string.feed_cell_call_ended, event.getStartDate().getTime());
                }
                break;

            case 104: // connect
                // With an end date, the message gets both start and end times through the
                // three-argument getFormattedTime; without one, it gets only the locale-formatted
                // start time.
                if (event.getEndDate() != null) {
                    eventContent = getFormattedTime(R.string.feed_no_network_message, event.getStartDate(),
                            event.getEndDate());
                } else {
                    eventContent = getFormattedTime(R.string.feed_connected_row_message,
                            event.getStartDate().getTime());
                }
                break;

            case 105: // disconnect
                // Disconnect rows are returned as inflated, with no text set and their visibility
                // left unchanged.
                return convertView;
            case 101: // group call
                if (event.isIsSelf()) {
                    // The duration in milliseconds is turned into display text by Utils; sent
                    // calls show no sender name.
                    eventContent = Utils.convertMSToDuration(event.getDuration(), mContext);
                } else {
                    displayName = Utils.setAsNoSpaceTextView(event.getDisplayName());
                    eventContent = Utils.convertMSToDuration(event.getDuration(), mContext);
                }
                break;

            case 102: // private call
                // Without a start date, the content stays null and the private call row is hidden.
                if (event.getStartDate() != null) {
                    eventContent = Utils.convertMSToDuration(event.getDuration(), mContext);
                }
                if (!event.isIsSelf()) {
                    displayName = Utils.setAsNoSpaceTextView(event.getDisplayName());
                }
                break;

            case 103: // text message
                if (event.isIsSelf()) {
                    // Assumes every 103 event is a WSDKTextEvent; any other subclass would make
                    // this cast throw ClassCastException.
                    eventContent = ((WSDKEventModel.WSDKTextEvent) event).getContent();
                } else {
                    displayName = Utils.setAsNoSpaceTextView(event.getDisplayName());
                    eventContent = ((WSDKEventModel.WSDKTextEvent) event).getContent();
                }
                break;
        }

        // Stays null without a start date. Otherwise it holds the weekday plus the time for events
        // within the last seven calendar days, or the abbreviated date plus the time for older
        // ones, both formatted by DateUtils for the current locale.
        String startDate = null;
        if (event.getStartDate() != null) {
            if (showDayInsteadOfDate(event.getStartDate())) {
                startDate = DateUtils.formatDateTime(mContext, event.getStartDate().getTime(),
                            DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_ABBREV_ALL) +
                            ", " +
                            DateUtils.formatDateTime(mContext, event.getStartDate().getTime(), DateUtils.FORMAT_SHOW_TIME);
            } else {
                startDate = DateUtils.formatDateTime(mContext, event.getStartDate().getTime(),
                            DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL) +
                            ", " +
                            DateUtils.formatDateTime(mContext, event.getStartDate().getTime(), DateUtils.FORMAT_SHOW_TIME);
            }
        }
        if (eventContent != null && viewHolder.eventContent != null) {
            viewHolder.eventContent.setText(eventContent);
            // Highlight duration text for the PTT running
            if (event.getEndDate() == null && event.isGroupCall()) {
                viewHolder.eventContent.setTextColor(convertView.getResources().getColor(R.color.fragmentevent_feed_ptt_running_duration_text));
            } else if (event.getEndDate() != null && event.isGroupCall() && !event.isIsSelf()) {
                viewHolder.eventContent
                        .setTextColor(convertView.getResources().getColor(R.color.fragmentevent_feed_other_ptt_ended_duration_text));
            } else if (event.getEndDate() != null && event.isGroupCall() && event.isIsSelf()) {
                viewHolder.eventContent
                        .setTextColor(convertView.getResources().getColor(R.color.fragmentevent_feed_self_ptt_ended_duration_text));
            } else if (event.isTextMessage()) {
                Linkify.addLinks(viewHolder.eventContent, Linkify.WEB_URLS);
            }
        }
        // Accumulates HTML for the hiddenTime view: the escaped sender name followed by the start
        // time in a colored font tag.
        String header = "";
        if (displayName != null && viewHolder.displayName != null) {
            // One specific device model, matched by manufacturer and model strings, shows the name
            // and date together in the name view instead.
            boolean isSonimXP7700 =
                    Build.MANUFACTURER.contains("Sonimtech") && Build.MODEL.equals("XP7700");
            if (isSonimXP7700) {
                ensureSonimNameAndEventDateVisible(viewHolder, convertView.getContext(), displayName, startDate);
            } else {
                viewHolder.displayName.setText(displayName);
            }
            viewHolder.displayName.setVisibility(displayName != null ? View.VISIBLE : View.GONE);
            if (displayName != null) {
                // htmlEncode keeps characters such as < or & in a name from being read as markup
                // when Html.fromHtml parses the header.
                header += TextUtils.htmlEncode(displayName);
            }
        }
        if (startDate != null && viewHolder.eventStartTime != null) {
            viewHolder.eventStartTime.setText(startDate);
            // Masking with 0xFFFFFF drops the alpha byte so the font tag gets an RGB value; for
            // example, 0xFF336699 becomes "336699".
            String c = Integer.toHexString(
                    convertView.getResources().getColor(R.color.fragmentevent_feed_ptt_header_time_text) & 0xFFFFFF);
            header += String.format("<font color=#%s>%s</font>", c, startDate);
        }

        if (viewHolder.hiddenTime != null) {
            // Parses the accumulated header markup into styled spans, so the name and colored time
            // render as formatted text.
            Spanned headerSpanned = Html.fromHtml(header);
            viewHolder.hiddenTime.setText(headerSpanned);
        }
        // The icon is shown only for group or private calls; only the call and disconnect layouts
        // bind this view.
        if (viewHolder.talkingIcon != null && (event.isGroupCall() || event.isPrivateCall())) {
            viewHolder.talkingIcon.setVisibility(View.VISIBLE);
        }

        // Only text messages get the long-press copy menu.
        if (event.getEventType() == 103) {
            enableCopyPaste(viewHolder, position);
        }

        // hide the row when it has no content view or no content
        convertView.setVisibility((viewHolder.eventContent != null && eventContent != null) ? View.VISIBLE : View.GONE);
        return convertView;
    }

    @Override
    protected WaveArrayAdapterTypes getType() {
        return WaveArrayAdapterTypes.AdapterFeed;
    }

    /**
     * Compares calendar days rather than elapsed hours by cutting both times to midnight in the
     * default time zone; for example, an event at 23:59 yesterday seen at 00:01 today counts as 1
     * day. Future timestamps give negative counts, which also pass the below-7 test.
     */
    private boolean showDayInsteadOfDate(Date timestamp) {
        // get days between timestamp and now
        DateTime todayAtMidnight = new DateTime().withTimeAtStartOfDay();
        DateTime timestampJodaTimeAtMidnight = new DateTime(timestamp).withTimeAtStartOfDay();
        int days = Days
                .daysBetween(timestampJodaTimeAtMidnight.toLocalDate(), todayAtMidnight.toLocalDate()).getDays();

        // events within the last week show the weekday
        return days < 7;
    }

    /**
     * Formats the time with the locale's time format, then passes it as the single format argument
     * of the string resource rid.
     */
    private String getFormattedTime(int rid, long time) {
        String formattedTime = DateUtils.formatDateTime(mContext, time, DateUtils.FORMAT_SHOW_TIME);
        return mContext.getResources().getString(rid, formattedTime);
    }

    private String getFormattedTime(int rid, Date startTime, Date endTime) {
        // The "hh" pattern is a 12-hour hour with no AM/PM marker, so 13:05:09 formats as
        // 01:05:09.
        SimpleDateFormat df = new SimpleDateFormat("hh:mm:ss", mContext.getResources().getConfiguration().locale);
        String formattedStartTime = df.format(startTime);
        String formattedEndTime = df.format(endTime);
        return mContext.getResources().getString(rid, formattedStartTime, formattedEndTime);

    }

    /**
     * The listener reads the view's text at long-press time, not at bind time, so it copies
     * whatever the recycled row currently shows.
     */
    private void enableCopyPaste(final ViewHolder viewHolder, final int position) {
        if (viewHolder.eventContent != null) {
            View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(final View view) {
                    if (viewHolder.eventContent != null) {
                        final String s = viewHolder.eventContent.getText().toString();
                        // Each long press builds a new popup anchored to the pressed view and
                        // stores it in the shared field.
                        copyMessagePopupMenu = new PopupMenu(mContext, view);
                        copyMessagePopupMenu.getMenuInflater()
                                .inflate(R.menu.copy_menu, copyMessagePopupMenu.getMenu());
                        copyMessagePopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                if (item.getItemId() == R.id.copyItem) {
                                    // Gets a handle to the clipboard service.
                                    ClipboardManager clipboard =
                                            (ClipboardManager) mContext.getSystemService(
                                                    Context.CLIPBOARD_SERVICE);

                                    // Creates a new text clip to put on the clipboard
                                    ClipData clip = ClipData
                                            .newPlainText("text label", s);

                                    // Puts the captured message on the clipboard as a plain-text
                                    // clip with a fixed label.
                                    clipboard.setPrimaryClip(clip);
                                }
                                // Clearing the field here and in onDismiss means it is non-null
                                // only while a menu is open.
                                copyMessagePopupMenu = null;
                                return true;
                            }
                        });

                        copyMessagePopupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
                            @Override
                            public void onDismiss(PopupMenu menu) {
                                copyMessagePopupMenu = null;
                            }
                        });
                        copyMessagePopupMenu.show();
                    }
                    // Returning true consumes the long press, so no ordinary click fires after it.
                    return true;
                }
            };
            viewHolder.eventContent.setOnLongClickListener(longClickListener);
            // The bubble gets the same listener, so a long press anywhere on the bubble opens the
            // menu too.
            viewHolder.chatBubble.setOnLongClickListener(longClickListener);
        }
    }

    /**
     * Holds child views looked up once per inflated row; a field stays null when the row's layout
     * doesn't bind it, and getView checks for null before use.
     */
    static class ViewHolder {
        TextView eventContent;
        TextView displayName;
        TextView eventStartTime;
        TextView hiddenTime;
        LinearLayout chatBubble;
        ImageView talkingIcon;
    }

    /**
     * Cuts names longer than 30 characters to 30 plus an ellipsis, so a 35-character name keeps
     * its first 30. It then puts the escaped name, two non-breaking spaces and the colored date
     * into the name view, and hides the separate time views.
     */
    private void ensureSonimNameAndEventDateVisible(ViewHolder viewHolder, Context context, String systemPersonName,
                                                    String startDate) {

        if (systemPersonName.length() > 30) {
            systemPersonName = systemPersonName.substring(0, 30) + "\u2026";
        }

        if (viewHolder.displayName != null && startDate != null) {
            String c = Integer.toHexString(
                    context.getResources().getColor(R.color.fragmentevent_feed_ptt_header_time_text) & 0xFFFFFF);
            String concat = String.format("%s&nbsp;&nbsp;<font color=#%s>%s</font>", TextUtils.htmlEncode(systemPersonName), c, startDate);
            viewHolder.displayName.setText(Html.fromHtml(concat));
        }

        if (viewHolder.hiddenTime != null && viewHolder.eventStartTime != null) {
            viewHolder.hiddenTime.setVisibility(View.GONE);
            viewHolder.eventStartTime.setVisibility(View.GONE);
        }
    }
}
