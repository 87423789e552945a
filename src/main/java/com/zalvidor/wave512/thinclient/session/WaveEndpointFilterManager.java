package com.zalvidor.wave512.thinclient.session;

import android.content.Context;
import android.location.Location;

import com.zalvidor.wave512.thinclient.logging.WtcLog;
import com.zalvidor.wave512.thinclient.model.WSDKEndpointFilter;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpAnchorInfo;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpEndpointCountChanged;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpStringList;
import com.zalvidor.wave512.thinclient.util.WtcInt16;
import com.zalvidor.wave512.thinclient.util.WtcInt32;
import com.zalvidor.wave512.thinclient.util.WtcInt8;

import java.util.HashMap;

/**
 * This class handles all activities associated with the creation and maintenance of various 
 * endpoint filters.  Filters are used to limit the amount of data received from a Server to the needed
 * subset of data.
 *    
 */
public class WaveEndpointFilterManager 
{
	
	private static final String TAG = WaveEndpointFilterManager.class.getName();
	
	// First visible item below which the address book filter starts at the top of the list
	public static final int ADDRESS_BOOK_FILTER_THRESHOLD = 50;

	// This map holds references to all the addressBookFilters that are sent to the Server
	protected HashMap<String, WSDKEndpointFilter> mAddressBookFilterMap;
	
	
	// This map holds references to all the Members filters sent to 
	// the Server.  New filters sent to the Server are added to this
	// map, and the last sentFilterChannelID variable is set.
	// Updates to this map should always be accompanied by updates
	// to the last sentFiltersChannelID.
	// This map maps to the corresponding WSDKEndpointFilter call 
	// (endpointFilterSet) that is made. 
	protected HashMap<String, WSDKEndpointFilter> mMembersFilterMap;
	
	// This holds a reference to the SPC filter
	protected WSDKEndpointFilter mSPCFilter;
	
	// These hold reference to the last sent IDs so callers
	// can inquire about the IDs used.
	// They are updated in methods that send endpoint filter
	// to the systems
	private int lastSentChannelID;		
	/**
	 * Holds the endpoint ID of the last SPC filter actually sent. It is null until then, and a
	 * null endpoint ID is stored as "".
	 */
	protected String lastSentSPCID;
	
	/**
	 * Null until setSessionController is called. While it or its client is null, the create
	 * methods send nothing and leave the maps and sent IDs untouched.
	 */
	private WaveSessionController mSession;
	private Context mContext;
	
	/**
	 * This class handles all interactions regarding the creation of 
	 * Endpoint Filters that are sent to the Server. 
	 */
	public WaveEndpointFilterManager(Context context)
	{
		this.mContext = context;
		this.mMembersFilterMap = new HashMap<String, WSDKEndpointFilter>();
		this.mAddressBookFilterMap = new HashMap<String, WSDKEndpointFilter>();		
	}
	
	/**
	 * Sets up the Session Controller
	 * @param mSession - the session controller to be setup.
	 */
	public void setSessionController(WaveSessionController mSession)
	{
		this.mSession = mSession;
	}
	
	
	/**
	 * Sends a clear to the Server for each of the filters held in this manager.
	 * Clears the addressBookFilters, memberFilters and spcFilters.
	 */
	public void clearAllFilters()
	{
		// Sends clears only. The maps, mSPCFilter and each filter's sent flag are left as they
		// are.
		if(mSession != null && mSession.getClient() != null)
		{
			for(String filterID : this.mAddressBookFilterMap.keySet())
			{
				WSDKEndpointFilter filter = mAddressBookFilterMap.get(filterID);
				mSession.getClient().endpointFilterClear(filter.getFilterID());
			}
			
			for(String filterID : this.mMembersFilterMap.keySet())
			{
				WSDKEndpointFilter filter = mMembersFilterMap.get(filterID);
				mSession.getClient().endpointFilterClear(filter.getFilterID());
			}
			
			if(mSPCFilter != null)
			{
				mSession.getClient().endpointFilterClear(mSPCFilter.getFilterID());
			}
		}
	}
	
	/**
	 * Sends a clear to the Server for each of the filters held in this manager.
	 * Clears the addressBookFilters, memberFilters and spcFilters.
	 * Deletes all filter Maps from memory.
	 */
	public void clearAndDeleteAllFilters()
	{
		if(mSession != null && mSession.getClient() != null)
		{
			for(String filterID : this.mAddressBookFilterMap.keySet())
			{
				WSDKEndpointFilter filter = mAddressBookFilterMap.get(filterID);
				mSession.getClient().endpointFilterClear(filter.getFilterID());
			}
			
			for(String filterID : this.mMembersFilterMap.keySet())
			{
				WSDKEndpointFilter filter = mMembersFilterMap.get(filterID);
				mSession.getClient().endpointFilterClear(filter.getFilterID());
			}
			
			if(mSPCFilter != null)
			{
				mSession.getClient().endpointFilterClear(mSPCFilter.getFilterID());
			}
		}
		
		// Runs even without a session, so local state is dropped even when the Server was never
		// told to clear.
		mSPCFilter = null;
		mMembersFilterMap.clear();
		mAddressBookFilterMap.clear();
	}
	
	/**
	 * Creates an endpoint filter with the info contained in the filterPropertiesAndValues,
	 * sends this filter to the server, and keeps it as the current SPC filter.
	 * @param filterPropertiesAndValues - should contain a flattened list of all the property names and 
	 * 		  their associated values.
	 * @param endpointPropertyFilters - should contain a list of endpoint properties to be automatically sent by the Server.  
	 * @param endpointID - the ID of this endpoint.  If none, use null or "".
	 */
	public void createAndSendSPCFilter(WtcpStringList filterPropertiesAndValues, String endpointPropertyFilters, String endpointID)
	{
		// A missing endpoint ID is sent as an empty string and is recorded that way in
		// lastSentSPCID.
		if(endpointID == null)
		{
			endpointID = "";
		}
				
		// The SPC filter always uses filter ID 1 and type 1, with no channel.
		WSDKEndpointFilter spcEndpointFilter 	   = new WSDKEndpointFilter(new WtcInt16(1), new WtcInt32(1), null, endpointID);
		
		if(filterPropertiesAndValues != null)
		{
			spcEndpointFilter.setEndpointPropertiesAndValuesFilter(filterPropertiesAndValues);
		}
		
		if(endpointPropertyFilters != null)
		{
			spcEndpointFilter.setEndpointPropertyFilters(endpointPropertyFilters);
		}
		
		// Validation runs before any state changes, so a rejected filter leaves the previous SPC
		// filter and lastSentSPCID in place.
		if(!spcEndpointFilter.isValidFilter())
		{
			throw new IllegalArgumentException("Endpoint Filter has NULL values, must be structured with no NULL values.");
		}
		
		// Without a session the built filter is discarded: it is not stored and lastSentSPCID is
		// not updated.
		if(mSession != null && mSession.getClient() != null)
		{
			this.mSPCFilter = spcEndpointFilter;
			this.mSPCFilter.setSent();
			this.lastSentSPCID = endpointID;
			mSession.getClient().endpointFilterSet(spcEndpointFilter.getFilterID(), 
														spcEndpointFilter.getFilterType(),
														spcEndpointFilter.getChannelID(), 
														spcEndpointFilter.getEndpointPropertiesAndValuesFilter(),
														spcEndpointFilter.getEndpointPropertyFilters(), 
														spcEndpointFilter.getEndpointID(),
														spcEndpointFilter.getEndpointChangeNotificationThreshold(), 
														spcEndpointFilter.getAnchorInfo());
		}
	}
	
	/**
	 * Clears the SPC filter with the Server
	 * Also sets this filter to null.
	 */
	public void clearSPCFilterFromServer()
	{
		// With no session the SPC filter is kept, so a later call can still clear it.
		if(mSession != null &&
		   mSession.getClient() != null &&
		   mSPCFilter != null &&
		   mSPCFilter.getFilterID() != null)
		{
			mSession.getClient().endpointFilterClear(mSPCFilter.getFilterID());
			mSPCFilter.reset();
			mSPCFilter = null;
		}
	}
		
	
	/**
	 * Creates and sends the catch all address book filter (filter ID 4),
	 * unless that filter has already been sent.
	 **/
	public void createAndSendAddressBookFilters()
	{
		// A Catch All Filter is filter ID 4.
		// If this filter has already been filled, we don't want to create a new one via
		// createAndSendAddressBookFilters. This would overwrite the old map in the filters map
		// This method should never be called again if ID 4 has already been filled.
		WSDKEndpointFilter catchAllFilter = this.mAddressBookFilterMap.get(Integer.toString(4));
		// Filter 4 is built when it is absent or its wasSent() is false. Once it has been sent,
		// repeated calls do nothing.
		if(mSession != null &&
		   mSession.getClient() != null &&
		   (catchAllFilter == null || !catchAllFilter.wasSent()))
		{
							
			// CATCH ALL FILTER
			WSDKEndpointFilter catchAllAddressBookFilter = new WSDKEndpointFilter(new WtcInt16(4), WtcInt32.valueOf(3, false), null, null);
			catchAllAddressBookFilter.setSent();
			// Stored under key "4", the key the check above looks up.
			this.mAddressBookFilterMap.put(Integer.toString(catchAllAddressBookFilter.getFilterID().value), catchAllAddressBookFilter); 
			
			mSession.getClient().endpointFilterSet(catchAllAddressBookFilter.getFilterID(), 
												   catchAllAddressBookFilter.getFilterType(), 
												   catchAllAddressBookFilter.getChannelID(), 
												   catchAllAddressBookFilter.getEndpointPropertiesAndValuesFilter(),
												   catchAllAddressBookFilter.getEndpointPropertyFilters(), 
												   catchAllAddressBookFilter.getEndpointID(), 
												   catchAllAddressBookFilter.getEndpointChangeNotificationThreshold(),
												   catchAllAddressBookFilter.getAnchorInfo());
		}
	}	

	
	/**
	 * Creates the required address book filters based on the current first visible item in the list view.  
	 * 
	 * WTC uses the anchor info in the endpoint filter to implement a "sliding view" (also referred to as a 
	 * "moving view" or a "drifting view").  When using this sliding view (or anchor info view), use the 
	 * returned anchor position from the EndpointCountChanged callback to update the anchorInfo payload. 
	 * 
	 * This filter is designed to show
	 * 
	 * - the first 100 addressBook items when firstVisibleItem is below 50
	 * - otherwise 50 addressBook items before and 50 after the current firstVisibleItem
	 * 
	 * @param firstVisibleItem - the first visible Item at the top of the list
	 **/
	public void createAndSendAddressBookFilters(int firstVisibleItem)
	{	
		if(mSession != null && mSession.getClient() != null)
		{
			int upperLimit;
			int lowerLimit;
		
			// Near the top of the list we just default to the first 100 items on the list:
			//	before: 0
			// 	after:  100
			 
			if(firstVisibleItem < ADDRESS_BOOK_FILTER_THRESHOLD)
			{
				// Example: firstVisibleItem 20 gives before 0 and after 100.
				upperLimit = 100;
				lowerLimit = 0;
				
				WtcLog.debug(TAG, "createAndSendAddressBookFilters(firstVisibleItem="+firstVisibleItem+"): before = "+lowerLimit+", after = "+upperLimit,
						 	WtcLog.LOG_CATEGORIES.DATA);
			}
			else
			{
				// upperLimit is the count after the anchor and lowerLimit the count before it, as
				// the log line shows. Example: firstVisibleItem 120 gives 50 before and 50 after,
				// roughly items 70 to 170.
				upperLimit = ADDRESS_BOOK_FILTER_THRESHOLD;
				lowerLimit = ADDRESS_BOOK_FILTER_THRESHOLD;
				WtcLog.debug(TAG, "createAndSendAddressBookFilters(firstVisibleItem="+firstVisibleItem+"): before = "+lowerLimit+", after = "+upperLimit,
						 	WtcLog.LOG_CATEGORIES.DATA);
			}

			// Build the Filter's Fields separately 
			// so we can better track them on the fly
			WtcInt16 filterID;
			WtcInt32 filterType;
			WtcInt32 channelID;
			WtcpStringList endpointPropertiesAndValuesFilter;
			String endpointPropertyFilters;
			String endpointID;
			WtcInt8 endpointChangeNotificationThreshold;
			// The anchor is the first visible item, and the limits are passed in the order before,
			// after.
			WtcpAnchorInfo anchorInfo = new WtcpAnchorInfo(firstVisibleItem, 1, lowerLimit, upperLimit);
			
			// One of our filters will be for all addressBook members but not send 
			// extra info (like EPs that are part of other channels, or SPC status
			// So we really won't be filtering on anything in this filter mode.  
			// We use an ANCHOR INFO filter.
			filterID   				  = new WtcInt16(4);
			filterType 				  = new WtcInt32(3);
			channelID 				  = null;
			// Flattened name/value pairs: property N with value "*".
			endpointPropertiesAndValuesFilter = new WtcpStringList( new String[] {"N", "*"});
			// Semicolon-separated list of the properties requested for each endpoint.
			endpointPropertyFilters = "D" + ";" + // Alias 
										"CallAlias" + ";" +							// System Specific ID  
										"LOC" + ";" +							// Location
										"N" + ";" + 							// NAME (Name of the ID in English)
										"Type";									// Type
			endpointID = null;
			endpointChangeNotificationThreshold = new WtcInt8(1);
			
			WSDKEndpointFilter addressBookFilter = new WSDKEndpointFilter(filterID, filterType, channelID, endpointPropertiesAndValuesFilter, endpointPropertyFilters, endpointID,
																		 endpointChangeNotificationThreshold, anchorInfo);
			
			WtcLog.debug(TAG, "createAndSendAddressBookFilters(firstVisibleItem="+firstVisibleItem+"): addressBookFilter="+addressBookFilter,
				 WtcLog.LOG_CATEGORIES.DATA);
			
			// Put this filter in the map and send it to the server
			this.mAddressBookFilterMap.put(Integer.toString(addressBookFilter.getFilterID().value), addressBookFilter);

			mSession.getClient().endpointFilterSet( addressBookFilter.getFilterID(), 
													addressBookFilter.getFilterType(), 
													addressBookFilter.getChannelID(), 
													addressBookFilter.getEndpointPropertiesAndValuesFilter(), 
													addressBookFilter.getEndpointPropertyFilters(), 
													addressBookFilter.getEndpointID(), 
													addressBookFilter.getEndpointChangeNotificationThreshold(), 
													addressBookFilter.getAnchorInfo());
		}
	}
	
	
	/**
	 * Clears all address book filters from the Server
	 */
	public void clearAddressBookFiltersFromServer()
	{
		// Clears on the Server only. The filters stay in the map after reset().
		if(mSession != null && mSession.getClient() != null)
		{
			for(String filterID : this.mAddressBookFilterMap.keySet())
			{
				WSDKEndpointFilter filter = this.mAddressBookFilterMap.get(filterID);
				
				if(filter != null && filter.getFilterID() != null)
				{
					mSession.getClient().endpointFilterClear(filter.getFilterID());
					filter.reset();
				}
			}
		}
	}
	
	public void createAndSendGroupMapFilter(String channelIdentifier)
	{	
		WtcLog.info(TAG,"createAndSendGroupMapFilter(worldwide)", WtcLog.LOG_CATEGORIES.CHANNELS);
		// channelIdentifier must be a decimal integer other than "0". Anything non-numeric makes
		// Integer.parseInt throw NumberFormatException.
		if(channelIdentifier == null ||
		   (channelIdentifier != null && channelIdentifier.equalsIgnoreCase("0")))
		{
			throw new IllegalArgumentException("Cannot create channel filters for channels with ID of 0 (This ID denotes a SPC filter) or null");
		}
		
		// Build the Filter's Fields separately 
		// so we can better track them on the fly
		WtcInt16 filterID;
		WtcInt32 filterType;
		WtcInt32 channelID;
		WtcpStringList endpointPropertiesAndValuesFilter;
		String endpointPropertyFilters;
		String endpointID;
		WtcInt8 endpointChangeNotificationThreshold;
		WtcpAnchorInfo anchorInfo = new WtcpAnchorInfo();
		
		// We want a map view of all Subscribers that have SPC
		// filters running. 
		filterID   				  = new WtcInt16(3);
		filterType 				  = new WtcInt32(2);
		channelID 				  = WtcInt32.valueOf(Integer.parseInt(channelIdentifier), true);
		endpointPropertiesAndValuesFilter = new WtcpStringList( new String[] { "LOC", "*", 
																			  "N", "*"});
		endpointPropertyFilters = "%EP_SPC_ID;N;LOC";	
		endpointID = "0";						
		endpointChangeNotificationThreshold = new WtcInt8(1);
		
		// Once loaded, add this to the loaded channel filterMap
		WSDKEndpointFilter channelEndpointsFilter = new WSDKEndpointFilter(filterID, filterType, channelID, endpointPropertiesAndValuesFilter, endpointPropertyFilters, endpointID,
																		 endpointChangeNotificationThreshold, anchorInfo);
		
		// Marked sent before the session check, so with no session the filter is marked sent yet
		// neither stored nor sent.
		channelEndpointsFilter.setSent();
		
		if(mSession != null && mSession.getClient() != null)
		{
			// Put this filter in the map and send it to the server
			this.mMembersFilterMap.put(Integer.toString(channelEndpointsFilter.getFilterID().value), channelEndpointsFilter);
			// The channel is recorded only when the filter is actually sent.
			this.lastSentChannelID = Integer.parseInt(channelIdentifier);
			
			mSession.getClient().endpointFilterSet( channelEndpointsFilter.getFilterID(), 
													channelEndpointsFilter.getFilterType(), 
													channelEndpointsFilter.getChannelID(), 
													channelEndpointsFilter.getEndpointPropertiesAndValuesFilter(), 
													channelEndpointsFilter.getEndpointPropertyFilters(), 
													channelEndpointsFilter.getEndpointID(), 
													channelEndpointsFilter.getEndpointChangeNotificationThreshold(), 
													channelEndpointsFilter.getAnchorInfo());
		}
	}
	
	
	public void createAndSendGroupMapFilter(String channelIdentifier, Location cameraLocation, double latitudeOffset, double longitudeOffset)
	{	
		if(channelIdentifier == null ||
		   (channelIdentifier != null && channelIdentifier.equalsIgnoreCase("0")))
		{
			throw new IllegalArgumentException("Cannot create channel filters for channels with ID of 0 (This ID denotes a SPC filter) or null");
		}
		
		// Build the Filter's Fields separately 
		// so we can better track them on the fly
		WtcInt16 filterID;
		WtcInt32 filterType;
		WtcInt32 channelID;
		WtcpStringList endpointPropertiesAndValuesFilter;
		String endpointPropertyFilters;
		String endpointID;
		WtcInt8 endpointChangeNotificationThreshold;
		WtcpAnchorInfo anchorInfo = new WtcpAnchorInfo();
		
		// We want a map view of all Subscribers that have SPC
		// filters running. 
		filterID   				  = new WtcInt16(3);
		filterType 				  = new WtcInt32(2);
		channelID 				  = WtcInt32.valueOf(Integer.parseInt(channelIdentifier), true);
		// cameraLocation must not be null. The pairs are LOC with the provider name, LACD and LOND
		// with the offsets as decimal strings (0.5 becomes "0.5"), and N with "*".
		endpointPropertiesAndValuesFilter = new WtcpStringList( new String[] { "LOC",         cameraLocation.getProvider(),
																			  "LACD", latitudeOffset+"",
																			  "LOND",		longitudeOffset+"",																			  
																			  "N", "*"});
		endpointPropertyFilters = "%EP_SPC_ID;N;LOC";																								
		endpointID = "0";						
		endpointChangeNotificationThreshold = new WtcInt8(1);
		
		// Once loaded, add this to the loaded channel filterMap
		WSDKEndpointFilter channelEndpointsFilter = new WSDKEndpointFilter(filterID, filterType, channelID, endpointPropertiesAndValuesFilter, endpointPropertyFilters, endpointID,
																		 endpointChangeNotificationThreshold, anchorInfo);
		
		channelEndpointsFilter.setSent();
		
		if(mSession != null && mSession.getClient() != null)
		{
			// Put this filter in the map and send it to the server
			this.mMembersFilterMap.put(Integer.toString(channelEndpointsFilter.getFilterID().value), channelEndpointsFilter);
			this.lastSentChannelID = Integer.parseInt(channelIdentifier);
			
			mSession.getClient().endpointFilterSet( channelEndpointsFilter.getFilterID(), 
													channelEndpointsFilter.getFilterType(), 
													channelEndpointsFilter.getChannelID(), 
													channelEndpointsFilter.getEndpointPropertiesAndValuesFilter(), 
													channelEndpointsFilter.getEndpointPropertyFilters(), 
													channelEndpointsFilter.getEndpointID(), 
													channelEndpointsFilter.getEndpointChangeNotificationThreshold(), 
													channelEndpointsFilter.getAnchorInfo());
		}
	}
	
	/**
	 * Creates and sends the appropriate members list filter for the currently loaded channel.
	 * Adds the created filter to the members filter map and sends it to the Server
	 * through the session controller.
	 * @param channelIdentifier -  should be the WtcInt32 ID associated with the selected channel
	 */
	public void createAndSendMembersFilters(String channelIdentifier)
	{
		// Only "0" is rejected here. A null identifier passes this check, and
		// Integer.parseInt(null) then throws NumberFormatException.
		if(channelIdentifier != null && channelIdentifier.equalsIgnoreCase("0"))
		{
			throw new IllegalArgumentException("Cannot create channel filters for channels with ID of 0 (This ID denotes a SPC filter)");
		}
		
		// Build the Filter Channel Field
		// with the appropriate WTCInt32
		
		WtcInt32 channelID;
		channelID = WtcInt32.valueOf(Integer.parseInt(channelIdentifier), true);
		
		// Once loaded, add this to the loaded channel filterMap
		WSDKEndpointFilter channelEndpointsFilter = new WSDKEndpointFilter(new WtcInt16(2), new WtcInt32(2), channelID, null);
		channelEndpointsFilter.setSent();
		
		if(mSession != null && mSession.getClient() != null)
		{
			// Put this filter in the map and send it to the server
			this.mMembersFilterMap.put(Integer.toString(channelEndpointsFilter.getFilterID().value), channelEndpointsFilter);
			this.lastSentChannelID = Integer.parseInt(channelIdentifier);
		
			mSession.getClient().endpointFilterSet( channelEndpointsFilter.getFilterID(), 
													channelEndpointsFilter.getFilterType(), 
													channelEndpointsFilter.getChannelID(), 
													channelEndpointsFilter.getEndpointPropertiesAndValuesFilter(), 
													channelEndpointsFilter.getEndpointPropertyFilters(), 
													channelEndpointsFilter.getEndpointID(), 
													channelEndpointsFilter.getEndpointChangeNotificationThreshold(), 
													channelEndpointsFilter.getAnchorInfo());
		}
	}
	
	
	/**
	 * Clears the sent channel members filters from the Server
	 */
	public void clearMembersFiltersFromServer()
	{
		WtcLog.info(TAG,"clearMembersFiltersFromServer()");
		
		if(mSession != null && mSession.getClient() != null)
		{
			for(String filterID : this.mMembersFilterMap.keySet())
			{
				WSDKEndpointFilter filter = this.mMembersFilterMap.get(filterID);
				
				// Acts only on the members list filter (ID 2) that is marked sent. The entry stays
				// in the map.
				if(filter != null && filter.getFilterID() != null && filter.getFilterID().value == 2 && filter.wasSent())
				{
					filter.reset();
					mSession.getClient().endpointFilterClear(filter.getFilterID());
				}
			}
		}
	}
	
	
	/**
	 * Clears all Channel Map Filters from the server
	 */
	public void clearMembersMapFilterFromServer()
	{
		WtcLog.info(TAG,"clearMembersMapFilterFromServer()");
		
		if(mSession != null && mSession.getClient() != null)
		{
			for(String filterID : this.mMembersFilterMap.keySet())
			{
				WSDKEndpointFilter filter = this.mMembersFilterMap.get(filterID);
				
				// Same as clearMembersFiltersFromServer, but for the group map filter (ID 3).
				if(filter != null && filter.getFilterID() != null && filter.getFilterID().value == 3 && filter.wasSent())
				{
					filter.reset();
					mSession.getClient().endpointFilterClear(filter.getFilterID());
				}
			}
		}
		
	}
	
	/**
	 * @return last sent filter ChannelID 
	 */
	public int getLastSentFilterChannelID()
	{
		// Stays 0 until a channel filter has been sent with a session present.
		return this.lastSentChannelID;
	}
	
	/**
	 * @return last SPC ID sent to the Server 
	 */
	public String getLastSentSPCID()
	{
		return this.lastSentSPCID;
	}
	

	 /**
	 * Callback processes the NEW number of endpoints and resends the members filter
	 * with fresh anchor info when the view has drifted too far.
	 * @param endpointFilterCountChanged - the count changed notification from the Server
	 */
	public void onEndpointFilterCountChanged(WtcpEndpointCountChanged endpointFilterCountChanged)
	{				
		int countChangedFilterID = endpointFilterCountChanged.getFilterID();
		
			
		// Either the members filter (2) or the group map filter (3) can trigger this, but only the
		// entry under key "2" is resent.
		if(countChangedFilterID == 2 || countChangedFilterID == 3)
		{
			// Resends once the anchor position reaches 10. Positions 0 to 9 keep the current view.
			if(endpointFilterCountChanged.getAnchorPosition() > 9)
			{
				WSDKEndpointFilter membersFilter = null;
				
				membersFilter    = this.mMembersFilterMap.get(Integer.toString(2));

				if(membersFilter != null)
				{
					// A default anchor replaces the drifted one before the filter is resent.
					WtcpAnchorInfo newAnchorInfo = new WtcpAnchorInfo();
					membersFilter.setAnchorInfo(newAnchorInfo);
					// lastSentChannelID follows the resend, so callers see the channel now being
					// filtered.
					this.lastSentChannelID = membersFilter.getChannelID().value;
					
					mSession.getClient().endpointFilterSet( membersFilter.getFilterID(), 
															membersFilter.getFilterType(), 
															membersFilter.getChannelID(), 
															membersFilter.getEndpointPropertiesAndValuesFilter(), 
															membersFilter.getEndpointPropertyFilters(), 
															membersFilter.getEndpointID(), 
															membersFilter.getEndpointChangeNotificationThreshold(), 
															membersFilter.getAnchorInfo());
				}
			}
		}
	}
}
