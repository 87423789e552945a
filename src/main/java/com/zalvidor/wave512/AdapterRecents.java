/*
 * Renders recent session events as list rows whose layout and content depend on each event's
 * numeric type code. getItemViewType and getViewTypeCount sort events into twelve view types, so a
 * recycled row comes back with a matching layout. getView inflates a layout per type on first use
 * and caches its child views in a ViewHolder stored as the view's tag. It then fills text, icon
 * and timestamp from the event, colouring rows by whether their talkgroup channel is active, which
 * is looked up through the session's channel manager. setViewColors runs last, so its colours win.
 */
package com.zalvidor.wave512;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvidor.wave512.thinclient.client.WtcClientChannel;
import com.zalvidor.wave512.thinclient.model.WSDKEventModel;
import com.zalvidor.wave512.thinclient.session.WaveSessionChannelManager;
import com.zalvidor.wave512.thinclient.session.WaveSessionController;
import com.zalvidor.wave512.util.Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AdapterRecents extends WaveArrayAdapter
{
   /**
    * Activity that supplies the inflater, resources, window metrics and the context for time
    * formatting.
    */
   private final Activity                   context;

   private final WaveSessionController      mSession;

   /**
    * Same list object handed to the superclass, so positions read here index the adapter's own
    * items.
    */
   private final ArrayList<WSDKEventModel>  mEvents;

   private final LayoutInflater             inflater;

   /**
    * Fetched lazily from the session on the first channel check, then reused; while the session
    * returns none it stays null and is fetched again on the next check.
    */
   private WaveSessionChannelManager        mChannelManager;

   /**
    * Name shown for the local user; set once at construction to the self endpoint's display name,
    * or "Me" when the session has no self endpoint.
    */
   private String                           mSelfDisplayName;

   /**
    * Pixel cap on the receiver name's width, computed once from the display width.
    */
   private Double							mMaxScreenWidthForReceiversName;

   /**
    * Fraction of the display width the receiver name may take.
    */
   private final double 					MAX_SCREEN_WIDTH_FOR_RECEIVER_NAME = 0.7;
   
   /**
    * View type ids returned by getItemViewType; they run from 0 to 11 and must stay below SIZE,
    * which getViewTypeCount reports.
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
   /**
    * Number of view types; must be one more than the largest id above.
    */
   private final int SIZE = 12;
   
   /**
    * Child views of one inflated row; a field stays null when the row's layout lacks that view or
    * it was never looked up, so binding code null-checks most of them before use.
    */
   static class ViewHolder
   {
      public TextView receiverName;

      public TextView duration;
      
      public TextView rowDescription;

      public TextView timestamp;
      
      public TextView eventCreator;

      public ImageView eventTypeIcon;
      
      public ImageView privateArrow;
   }

   /**
    * The session supplies the self display name at construction and the channel manager later,
    * when rows are bound.
    */
   public AdapterRecents(Activity context, ArrayList<WSDKEventModel> renderables, WaveSessionController session)
   {
      super(context, R.layout.row_item_home_group, renderables);

      this.context = context;
      mEvents = renderables;
      mSession = session;
      inflater = context.getLayoutInflater();

      mSelfDisplayName = (mSession.getDataController().getSelfEndpoint() != null) ? mSession.getDataController().getSelfEndpoint().getDisplayName() : "Me";
         
      // Reads the window metrics at this moment, so the cap reflects the display width at
      // construction only.
      setMaxScreenWidthForReceiverName();
   }

   private void setMaxScreenWidthForReceiverName()
   {
      DisplayMetrics dm = new DisplayMetrics();
      context.getWindowManager().getDefaultDisplay().getMetrics(dm);
      
      // For example, a display 1080 pixels wide gives 1080 × 0.7 = 756.0 pixels.
      mMaxScreenWidthForReceiversName = dm.widthPixels  * MAX_SCREEN_WIDTH_FOR_RECEIVER_NAME ; 
   }
   
   @Override
   public int getViewTypeCount()
   {
      return SIZE;
   }

   /**
    * Codes 101 to 103 split on whether the local user created the event, giving self and other
    * rows separate view types; any code not listed leaves -1.
    */
   @Override
   public int getItemViewType(int position)
   {
      WSDKEventModel event = mEvents.get(position);
      int type = -1;

      switch (event.getEventType()) {
      case 104:
           type = CONNECT;
           break;
      case 105:
    	   type = DISCONNECT;
    	   break;
      case 101:
    	   type = event.isIsSelf() ? SELF_GROUP_CALL : GROUP_CALL;
    	   break;
      case 102:
    	  type = event.isIsSelf() ? SELF_PRIVATE_CALL : PRIVATE_CALL;
    	  break;
      case 103:
    	  type = event.isIsSelf() ? SELF_TEXT : TEXT;
    	  break;
      case 106:
		  type = TG_ACTIVATED;
		  break;
      case 107:
		  type = TG_DEACTIVATED;
		  break;
      case 108:  
    	  type = CELL_CALL_CONNECT;
		  break;
      case 109: 
    	  type = CELL_CALL_DISCONNECT;
      }

      return type;
   }

   /**
    * Binds one row in three steps: build or recover the ViewHolder, compute strings and an icon
    * for the event type, then write them into whichever views exist and colour them by channel
    * state.
    */
   @Override
   public View getView(int position, View convertView, ViewGroup parent)
   {
      WSDKEventModel event = mEvents.get(position);

      // Always a fresh holder; it is replaced by the tagged one when a view is recycled.
      ViewHolder viewHolder = new ViewHolder();
      ImageView.ScaleType eventIconScaleType = ImageView.ScaleType.FIT_CENTER;

      // The layout is chosen by event type only on inflation; a recycled convertView is expected
      // to already hold the layout for this type, which the view types from getItemViewType
      // arrange.
      if (convertView == null)
      {
         switch (event.getEventType())
         {
            case 102: // private call
            case 101: // group call
            case 103: // text message
               convertView = inflater.inflate(R.layout.row_item_home_recent_event, parent, false);
               viewHolder.eventTypeIcon = (ImageView) convertView.findViewById(R.id.textview_recents_event_type_icon);
               viewHolder.timestamp = (TextView) convertView.findViewById(R.id.textview_recents_event_timestamp);
               viewHolder.eventCreator = (TextView) convertView.findViewById(R.id.members_name);
               viewHolder.rowDescription = (TextView) convertView.findViewById(R.id.textview_recents_row_description);
               // The arrow is looked up here only for private text messages; other rows may find
               // it later, during binding.
               if(event.isTextMessagePrivate())
               {
                  viewHolder.privateArrow = (ImageView) convertView.findViewById(R.id.recents_row_arrow);
               }
               break;
            case 104: // connected
          	case 108: // cell call started
          	case 109: // cell call ended
               convertView = inflater.inflate(R.layout.row_item_home_recent_connect_disconnect_event, parent, false);
               viewHolder.timestamp =  (TextView) convertView.findViewById(R.id.textview_recents_event_timestamp);
               break;
            case 105: // blank row
               convertView = inflater.inflate(R.layout.row_item_feed_blank, parent, false);
               break;
            case 106: // talkgroup activated
            case 107: // talkgroup deactivated
           	   convertView = inflater.inflate(R.layout.row_item_home_recent_activate_deactivate_event, parent, false);
               viewHolder.eventCreator = (TextView) convertView.findViewById(R.id.members_name);
               viewHolder.rowDescription = (TextView) convertView.findViewById(R.id.textview_recents_row_description);
               break;
            default: // unrecognised event
               convertView = inflater.inflate(R.layout.row_item_feed_blank, parent, false);
               break;
         }
         // Storing the holder as the tag lets a recycled view skip the findViewById calls above.
         convertView.setTag(viewHolder);
      }
      else
      {
         viewHolder = (ViewHolder) convertView.getTag();
      }

      // Values computed for this event; each stays null when the event type does not use it, and
      // null values are not written to the views below.
      String eventCreatorName = null;
      String rowDescription = null;
      Drawable eventIcon = null;
      String timeStamp = null;
      String receiverName = null;
      String duration = null;
      String tgName = null;
      String activationAction = null;
      String timeStampText =null;
      
      switch (event.getEventType())
      {
         case 102:
         {
        	// The creator and receiver swap on isIsSelf: when the local user started the call, the
        	// creator is the self name and the receiver is the event's display name; otherwise the
        	// reverse.
        	eventCreatorName = event.isIsSelf() ? mSelfDisplayName : event.getDisplayName();
        	receiverName = event.isIsSelf() ? event.getDisplayName(): mSelfDisplayName;
            rowDescription = receiverName + ": ";
            // The duration is appended only when the conversion returns non-null; otherwise the
            // description is just the receiver followed by ": ".
            duration = Utils.convertMSToDuration(event.getDuration(), context);
            if (duration != null)
            {
               rowDescription += duration;
            }
            eventIconScaleType = ImageView.ScaleType.FIT_CENTER;
            eventIcon = context.getResources().getDrawable(R.drawable.ptt_small);
            // Only this branch and the cell-call branches check for a missing start date; the
            // group call, text, connect and talkgroup branches call getStartDate().getTime()
            // directly.
            if(event.getStartDate() != null)
            {
               timeStamp = DateUtils.formatDateTime(context, event.getStartDate().getTime(), DateUtils.FORMAT_SHOW_TIME);
            }
            break;
         }
         case 101:
         { 
        	eventCreatorName = Utils.setAsNoSpaceTextView(event.getDisplayName());
        	receiverName = event.getGroupName();
            rowDescription = event.getGroupName() + ": ";
            duration = Utils.convertMSToDuration(event.getDuration(), context);
            if (duration != null)
            {
               rowDescription += duration;
            }
            eventIconScaleType = ImageView.ScaleType.FIT_CENTER;
            eventIcon = context.getResources().getDrawable(R.drawable.ptt_small);
            
            timeStamp = DateUtils.formatDateTime(context, event.getStartDate().getTime(), DateUtils.FORMAT_SHOW_TIME);
            break;
         }
         case 104:
        	// No end date means the connection is ongoing, so only its start time is shown;
        	// otherwise the message carries both start and end times, formatted by the
        	// three-argument overload.
        	if(event.getEndDate() == null)
            {
	            timeStampText = getFormattedTime(R.string.recent_connected_row_message, event.getStartDate().getTime());
            }
            else
            {
	            timeStampText = getFormattedTime(R.string.recent_no_network_message, event.getStartDate(), event.getEndDate());
            }
            break;
         case 103:
         {
        	eventCreatorName = event.getDisplayName();
        	// Group texts are prefixed with the group name and ": "; direct texts show only the
        	// content. The cast expects every type-103 event to be a WSDKTextEvent.
        	String sender = event.isGroup() ? event.getGroupName() : "";
            
	    if(event.isGroup())
            {
               rowDescription = sender + ": " + ((WSDKEventModel.WSDKTextEvent)event).getContent();
            }
	    else rowDescription = ((WSDKEventModel.WSDKTextEvent)event).getContent();
            eventIcon = context.getResources().getDrawable(R.drawable.bg_chat_icon_sm);
            eventIconScaleType = ImageView.ScaleType.FIT_XY;
            timeStamp = DateUtils.formatDateTime(context, event.getStartDate().getTime(), DateUtils.FORMAT_SHOW_TIME);
            break;
         }
         case 105:
         {
            // Blank rows have nothing to bind, so the view returns before any text or colour
            // handling.
            return convertView;
         }
         case 106:
         {
        	 tgName = event.getGroupName();
        	 // Without a group name, the activated message string formatted with an empty argument
        	 // stands in as the row title.
        	 if(tgName == null) {
        		 tgName = context.getResources().getString(R.string.recent_message_channel_activated, "");
        	 }
    		 activationAction = getFormattedTime(R.string.recent_message_channel_activated, event.getStartDate().getTime());
    		 break;
         }
         case 107:
         {
        	 tgName = event.getGroupName();
        	 if(tgName == null) {
        		 tgName = context.getResources().getString(R.string.recent_message_channel_deactivated, "");
        	 }
        	 activationAction = getFormattedTime(R.string.recent_message_channel_deactivated, event.getStartDate().getTime());
        	 break;
         }
         case 108:
         {
        	 if(event.getStartDate() != null)
             {
        		 timeStampText = getFormattedTime(R.string.feed_cell_call_started, event.getStartDate().getTime());
             }
        	 break;
         }
          
         case 109:
         {	
        	 if(event.getStartDate() != null)
             {
        		 timeStampText = getFormattedTime(R.string.feed_cell_call_ended, event.getStartDate().getTime());
             }
        	 break;
         }    
      }
      
      // Defaults to active, so events that are not group events, or that lack a group id, are
      // styled as actionable. The group id must parse as an int, or parseInt throws
      // NumberFormatException.
      boolean isChannelActive = true;
      if(event.isGroup() && event.getGroupID() != null) {
    	  isChannelActive = checkIfChannelIsActive(Integer.parseInt(event.getGroupID()));
      }

      // The talkgroup name goes in the creator view; only the activate and deactivate branches set
      // tgName.
      if (tgName != null && viewHolder.eventCreator != null)
      {
    	  viewHolder.eventCreator.setText(tgName);
      }
      
      if(activationAction != null && viewHolder.rowDescription != null)
    	  viewHolder.rowDescription.setText(activationAction);
      
      // Only the call and text branches set a creator name, so only those rows enter this block.
      if (eventCreatorName != null && viewHolder.eventCreator != null)
      {
    	  viewHolder.eventCreator.setText(Utils.setAsNoSpaceTextView(eventCreatorName));
    	  
    	  if (event.isGroup()) {	  // Including group call
    		  if(viewHolder.privateArrow != null)
    			  viewHolder.privateArrow.setVisibility(View.GONE);
    		  // An inactive channel greys the timestamp, creator and description and lowers the
    		  // icon alpha. Otherwise the actionable colours are reapplied only when the
    		  // description does not already carry the secondary text colour, which restores a
    		  // recycled row that had been greyed. Both paths expect the timestamp, description
    		  // and icon views to exist.
    		  if(!isChannelActive) {	  	 // Present it as non-actionable
    			  viewHolder.timestamp.setTextColor(context.getResources().getColor(R.color.gray));
    			  viewHolder.eventCreator.setTextColor(context.getResources().getColor(R.color.gray));
    			  viewHolder.rowDescription.setTextColor(context.getResources().getColor(R.color.gray));
    			  viewHolder.eventTypeIcon.setImageAlpha(context.getResources().getInteger(R.integer.non_actionable_image_alpha));
    		  } else if(viewHolder.rowDescription.getCurrentTextColor() != context.getResources().getColor(R.color.activityhome_groups_secondary_text)) { 
	            // Present it as actionable
                 viewHolder.timestamp.setTextColor(context.getResources().getColor(R.color.activityhome_groups_secondary_text));
                 viewHolder.eventCreator.setTextColor(context.getResources().getColor(R.color.activityhome_contacts_primary_text));
                 viewHolder.rowDescription.setTextColor(context.getResources().getColor(R.color.activityhome_groups_secondary_text));
                 viewHolder.eventTypeIcon.setImageAlpha(context.getResources().getInteger(R.integer.actionable_image_alpha));
              }
          } else {	// Private call or text
             viewHolder.timestamp.setTextColor(context.getResources().getColor(R.color.activityhome_groups_secondary_text));
             viewHolder.eventCreator.setTextColor(context.getResources().getColor(R.color.activityhome_contacts_primary_text));
             viewHolder.rowDescription.setTextColor(context.getResources().getColor(R.color.activityhome_groups_secondary_text));
             viewHolder.eventTypeIcon.setImageAlpha(context.getResources().getInteger(R.integer.actionable_image_alpha));
             // A private text shows an arrow pointing right when the local user sent it and left
             // when it was received; the arrow is looked up here when the holder lacks it, as with
             // a holder built for a different event and then recycled.
             if(event.isTextMessagePrivate())
            	{
             		if(viewHolder.privateArrow == null)
             			viewHolder.privateArrow = (ImageView) convertView.findViewById(R.id.recents_row_arrow);
             		if(viewHolder.privateArrow == null || event.isIsSelf())
             			viewHolder.privateArrow.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_right)); // Right arrow
             		else 
             			viewHolder.privateArrow.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_left)); // Left arrow
                 	
            	 	viewHolder.privateArrow.setVisibility(View.VISIBLE);
            	}
             	else
             	{
                 	// Other events in this branch hide any arrow left visible by a recycled row.
                 	if(viewHolder.privateArrow != null) 
                 		viewHolder.privateArrow.setVisibility(View.GONE);

             	}  
          }
      }

	  // Call rows reset the creator text and actionable colours regardless of channel state;
	  // setViewColors at the end greys them again when the channel is inactive.
	  if (event.isPrivateCall() || event.isGroupCall()) {
		  viewHolder.eventCreator.setText(Utils.setAsNoSpaceTextView(eventCreatorName));
		  viewHolder.timestamp.setTextColor(context.getResources().getColor(R.color.activityhome_groups_secondary_text));
		  viewHolder.eventCreator.setTextColor(context.getResources().getColor(R.color.activityhome_contacts_primary_text));
		  viewHolder.rowDescription.setTextColor(context.getResources().getColor(R.color.activityhome_groups_secondary_text));
		  viewHolder.eventTypeIcon.setImageAlpha(context.getResources().getInteger(R.integer.actionable_image_alpha));
	      
          // These views are looked up and written on every bind.
          viewHolder.duration = (TextView) convertView.findViewById(R.id.textview_recents_duration);
          viewHolder.receiverName = (TextView) convertView.findViewById(R.id.textview_recents_receiver_name);
          viewHolder.receiverName.setText(receiverName);
          viewHolder.duration.setText(duration);
          // A call with no end date yet is still running and gets the running-duration colour; a
          // finished call uses the secondary text colour.
          if (receiverName != null && duration != null) {   
		      
		      if(event.getEndDate() == null)
		      {
			      viewHolder.duration.setTextColor(convertView.getResources().getColor(R.color.activitysettings_home_recents_ptt_running_duration_text));
		      }
		      else
		      {
		    	  viewHolder.duration.setTextColor(convertView.getResources().getColor(R.color.activityhome_groups_secondary_text));
		      }
		  }
      }
      
      // Calls are excluded because their receiver and duration views carry that text instead; for
      // other rows the description view is also made visible.
      if (rowDescription != null && viewHolder.rowDescription != null && !event.isPrivateCall() && !event.isGroupCall())
      {
    	  viewHolder.rowDescription.setText(Utils.setAsNoSpaceTextView(rowDescription));
    	  viewHolder.rowDescription.setVisibility(View.VISIBLE);
      }

      // Calls and texts set timeStamp, while connect and cell-call rows set timeStampText; each
      // event sets at most one of them.
      if (timeStamp != null && viewHolder.timestamp != null)
      {
    	  viewHolder.timestamp.setText(timeStamp);
      }
      
      if (timeStampText != null && viewHolder.timestamp != null)
      {
    	  viewHolder.timestamp.setText(timeStampText);
      }
      
      // Text icons use FIT_XY and call icons FIT_CENTER.
      if (eventIcon != null && viewHolder.eventTypeIcon != null)
      {
         viewHolder.eventTypeIcon.setScaleType(eventIconScaleType);
         viewHolder.eventTypeIcon.setImageDrawable(eventIcon);
      }
      

      // intValue truncates, so 756.9 becomes 756 pixels.
      if (viewHolder.receiverName != null)
    	  viewHolder.receiverName.setMaxWidth(mMaxScreenWidthForReceiversName.intValue());

      // Runs last, so its channel-based colours override those set above.
      setViewColors(event, viewHolder);

      return convertView;
   }

   @Override
   protected WaveArrayAdapterTypes getType()
   {
      return WaveArrayAdapter.WaveArrayAdapterTypes.AdapterRecents;
   }
   
   /**
    * Formats the time of day according to the device's 12- or 24-hour setting and passes it as the
    * string resource's single format argument.
    */
   private String getFormattedTime(int rid, long time)
   {
      String formattedTime = DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_TIME);
      return context.getResources().getString(rid, formattedTime);
   }
   
   /**
    * Uses a fixed pattern whose hour runs from 1 to 24, so 1:05:09 PM prints as 13:05:09 and
    * midnight as 24:00:00. The time zone is the default one, and the resource receives the start
    * time, then the end time.
    */
   private String getFormattedTime(int rid, Date startTime, Date endTime)
   {
      DateFormat df = new SimpleDateFormat("kk:mm:ss");
      String formattedStartTime = df.format(startTime);
      String formattedEndTime = df.format(endTime);
      return context.getResources().getString(rid, formattedStartTime, formattedEndTime);
   }
   
   /**
    * Returns whether the channel with this id is activated, and false when the session has no
    * channel manager or the manager has no such channel. The first manager obtained is cached in
    * mChannelManager.
    */
   private boolean checkIfChannelIsActive(int groupId) {
	   boolean active = false;
		
	   if(mChannelManager == null) {
		   mChannelManager = mSession.getChannelManager();
	   }
		
	   if(mChannelManager != null) {
		   WtcClientChannel tgChannel = mChannelManager.getChannel(groupId);
		   if(tgChannel != null)
		   {
			   active = tgChannel.isActivated();
		   }
	   }
	   return active;
   }
   
   /**
    * Colours each view by channel state for every event except connect, disconnect and talkgroup
    * activation rows. Unlike getView, it checks only the group id and not isGroup, so any event
    * with a group id that parses as an int can be greyed.
    */
   private void setViewColors(WSDKEventModel event, ViewHolder viewHolder) {
	   if( !event.isConnectOrDisconnect() && !event.isTalkGroupActivatedOrDeactivated() ) {
		   boolean isChannelActive = true;
		   if(event.getGroupID() != null){
				isChannelActive = checkIfChannelIsActive(Integer.parseInt(event.getGroupID()));
		   }
		   
		   if( viewHolder.eventCreator != null) {
			   if(isChannelActive) {
				   viewHolder.eventCreator.setTextColor(context.getResources().getColor(R.color.activityhome_contacts_primary_text));
			   } else {
				   viewHolder.eventCreator.setTextColor(context.getResources().getColor(R.color.gray));
			   }
		   }
		   
		   if( viewHolder.eventTypeIcon != null) {
			   if(isChannelActive) {
				   viewHolder.eventTypeIcon.setImageAlpha(context.getResources().getInteger(R.integer.actionable_image_alpha));
			   } else {
				   viewHolder.eventTypeIcon.setImageAlpha(context.getResources().getInteger(R.integer.non_actionable_image_alpha));
			   }
		   }

		   if( viewHolder.rowDescription != null) {
			   if(isChannelActive) {
				   viewHolder.rowDescription.setTextColor(context.getResources().getColor(R.color.activityhome_groups_secondary_text));
			   } else {
				   viewHolder.rowDescription.setTextColor(context.getResources().getColor(R.color.gray));
			   }
		   }

		   if( viewHolder.timestamp != null) {
			   if(isChannelActive) {
				   viewHolder.timestamp.setTextColor(context.getResources().getColor(R.color.activityhome_groups_secondary_text));
			   } else {
				   viewHolder.timestamp.setTextColor(context.getResources().getColor(R.color.gray));
			   }
		   }
		   
		   if( viewHolder.duration != null) {
			   // The duration turns grey only for group calls on inactive channels; otherwise it
			   // takes the running colour while there is no end date.
			   if(event.isGroupCall() && !isChannelActive) {
				   viewHolder.duration.setTextColor(context.getResources().getColor(R.color.gray));
			   } else if(event.getEndDate() == null) {
			      viewHolder.duration.setTextColor(context.getResources().getColor(R.color.activitysettings_home_recents_ptt_running_duration_text));
			   } else {
			      viewHolder.duration.setTextColor(context.getResources().getColor(R.color.activityhome_groups_secondary_text));
			   }
		   }

		   if( viewHolder.receiverName != null) {
			   if(isChannelActive) {
				   viewHolder.receiverName.setTextColor(context.getResources().getColor(R.color.activityhome_groups_secondary_text));
			   } else {
				   viewHolder.receiverName.setTextColor(context.getResources().getColor(R.color.gray));
			   }
		   }
	   } // END -- if( !event.isConnectOrDisconnect() && !event.isTalkGroupActivatedOrDeactivated() )
   }
}
