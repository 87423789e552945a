package com.zalvidor.wave512.thinclient.client;

import android.os.Handler;
import android.os.Looper;

import com.zalvidor.wave512.thinclient.logging.WtcLog;
import com.zalvidor.wave512.thinclient.protocol.WtcpConstants;
import com.zalvidor.wave512.thinclient.protocol.headers.WtcpControlHeader;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpChannelActivity;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpChannelIdErrorDictionary;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpChannelIdList;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpChannelInfo;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpChannelInfoList;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpErrorCode;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpKeyValueList;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpStringList;
import com.zalvidor.wave512.thinclient.util.WtcInt32;
import com.zalvidor.wave512.thinclient.util.WtcIntegerObjectMapPlatform;
import com.zalvidor.wave512.thinclient.util.WtcString;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;

/**
 * Keeps the local activation, talk and mute state of every channel and turns operations into
 * full-state requests to the client. Channel state, the talking list, activatedChannels and
 * channelsToBeRemoved are changed under the mChannelsAll lock.
 */
public class WtcClientChannelManager {
	
	// ========================== STATIC FIELDS ==========================
	
	private final static String TAG = WtcLog.TAG(WtcClientChannelManager.class);
	private final static String CHANNEL_ACTIVATION_TAG = "CHANNEL_ACTIVATION_TAG";
	/**
	 * Delay in milliseconds before channels added by config changes are activated as one batch.
	 */
	private final static int CONFIG_CHANGE_TIMEOUT = 2000;
	private final static boolean VERBOSE_LOG = false;

	/**
	 * Wildcard key list used when no property keys are given.
	 */
	public static final String[] CHANNEL_PROPERTIES_ALL = new String[] {"*"};
	
	// ========================== PUBLIC FIELDS ==========================
	
	public boolean AUTO_MUTE_CHANNELS=false;		// Mute channels as they are added

	// ========================== PRIVATE FIELDS ==========================

	private final WtcClient mClient;
	
	// =============== All initialized channels, mapped by each channel's session id ===============
	private final Hashtable<WtcInt32,WtcClientChannel> mChannelsAll;
	/**
	 * Session id to channel for channels seen as activated; it holds at most 16 entries.
	 */
	private final Hashtable activatedChannels = new Hashtable();
	/**
	 * Channels removed by a config change, keyed by session id, waiting for their deactivation
	 * response before removal.
	 */
	private final Hashtable channelsToBeRemoved = new Hashtable();

	// =============== List of channels that are currently onning or on for PTT ===============
	// NOTE: Used when a push-to-talk response arrives to check whether the channel is still
	// requested to talk by the latest request.
	private final WtcpChannelIdList mChannelsPttOningOrOn;
	
	/**
	 * Channels added by config changes and waiting for the delayed batch activation. It is filled
	 * under the mChannelsAll lock and read on the main thread.
	 */
	private ArrayList<WtcClientChannel> channelsToActivate = new ArrayList<WtcClientChannel>();
	/**
	 * Bound to the main looper, so the batch activation always runs on the main thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private Runnable mChannelsToActivateRunnable = new Runnable() {
         @Override
         public void run() {
            // Clears any other pending post of this runnable so the batch is sent once.
            mHandler.removeCallbacks(mChannelsToActivateRunnable);
            synchronized (mChannelsAll) {
            int[] channelIDs = new int[channelsToActivate.size()];
            for(int i=0; i<channelsToActivate.size(); i++) {
            	channelIDs[i]=channelsToActivate.get(i).getIdSession().value;
            }
            WtcLog.info(CHANNEL_ACTIVATION_TAG,"mChannelsToActivateRunnable(): activateChannels: "+Arrays.toString(channelIDs), WtcLog.LOG_CATEGORIES.CHANNELS);
    		// The ON operation only activates channels that are currently inactive, and only
    		// within the limit of 16 active channels.
    		activate(new WtcpChannelIdList(channelIDs),true);
    		// The list is replaced after sending, so channels added by later config changes start
    		// a new batch.
    		channelsToActivate = new ArrayList<WtcClientChannel>();
            }
         }
    };
    
	/**
	 * OFF and ON change only the listed channels. ABSOLUTE behaves per operation, as described in
	 * doChannelOperationRequest. Unknown values print as "{UNKNOWN}".
	 */
	public static class ChannelOperationType {
		public static final int OFF = 0;
		public static final int ON = 1;
		public static final int ABSOLUTE = 2;
		public static String toString(int type) {
			String s;
			switch (type) {
			case OFF: s="OFF"; break;
			case ON: s="ON"; break;
			case ABSOLUTE: s="ABSOLUTE"; break;
			default: s="{UNKNOWN}"; break;
			}
			return s;
		}
	}
	
	// ========================== PROFILE CHANNEL MANAGER ==========================
	
	public WtcClientChannelManager(WtcClient client, WtcpChannelInfoList channels) 
	{
		if (client==null)
			throw new IllegalArgumentException("client cannot be null");
		mClient = client;
		mChannelsAll = new Hashtable<WtcInt32,WtcClientChannel>();
		mChannelsPttOningOrOn = new WtcpChannelIdList();
		// A null channel list gives a manager with no channels.
		if (channels!=null) {
			Enumeration channelInfos = channels.elements();
			while (channelInfos.hasMoreElements()) {
				WtcpChannelInfo channelInfo = (WtcpChannelInfo)channelInfos.nextElement();
				WtcClientChannel channel = new WtcClientChannel(this,channelInfo);
				// Keyed by channel id; a duplicate id replaces the earlier channel.
				mChannelsAll.put(WtcInt32.valueOf(channelInfo.id, true), channel);
			}
		}
	}
	
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append('{');
		synchronized (mChannelsAll) {
			sb.append("mChannelsAll(").append(mChannelsAll.size()).append(")=");
			Enumeration channelsList = getChannels();
			sb.append('[');
			while (channelsList.hasMoreElements()) {
				sb.append(channelsList.nextElement());
				if (channelsList.hasMoreElements()) sb.append(", ");
			}
			sb.append(']');
		}
		sb.append('}');
		return sb.toString();
	}
	
	// ========================== PROPERTY ACCESSORS ==========================
	
	/**
	 * Returns an enumeration of channels.
	 * @return
	 */
	public Enumeration getChannels() {
		// The lock covers only creating the enumeration, not its later use.
		synchronized (mChannelsAll) {
			return mChannelsAll.elements();
		}
	}
	
	/**
	 * Returns true if the client is talking on any channels.
	 * @return
	 */
	public boolean isTalkingOnAnyChannel() {
		synchronized (mChannelsAll) {
			return mChannelsPttOningOrOn.size() > 0;
		}
	}
	
	public WtcpChannelIdList getChannelIds() {
		synchronized (mChannelsAll) {
			WtcpChannelIdList ids = new WtcpChannelIdList();
			for (Enumeration<WtcClientChannel> channels = mChannelsAll.elements(); channels.hasMoreElements(); ) {
				ids.addElement(channels.nextElement().getIdSession());
			}
			return ids;
		}
	}
	
	/**
	 * Gets a {@link WtcClientChannel} associated with the specified channel ID. 
	 * @param channelID
	 * @return {@link WtcClientChannel} for given ID.  Returns null if not found.
	 */
	public WtcClientChannel getChannel(int channelID) {
		return getChannel(WtcInt32.valueOf(channelID, true));
	}
	
	/**
	 * Gets a {@link WtcClientChannel} associated with the specified channel ID. 
	 * @param channelId
	 * @return {@link WtcClientChannel} for given ID.  Returns null if not found.
	 */
	public WtcClientChannel getChannel(WtcInt32 channelId) {
		synchronized (mChannelsAll) {
			return mChannelsAll.get(channelId);
		}
	}
	
	/**
	 * Gets a {@link WtcClientChannel} associated with the specified name.
	 * @param channelName
	 * @return {@link WtcClientChannel} for given name.  Throws {@link NoSuchElementException} if not found.
	 */
	public WtcClientChannel getChannel(String channelName) throws NoSuchElementException {
		
			// The name match ignores case and returns the first hit in enumeration order. When
			// nothing matches, NoSuchElementException is thrown rather than null returned.
			synchronized (mChannelsAll) {
				Enumeration<WtcClientChannel> iter = mChannelsAll.elements();
				while (iter.hasMoreElements()) {
					WtcClientChannel ch = iter.nextElement();
					if(ch.getName().equalsIgnoreCase(channelName)) {
						return ch;
					}
				}
				throw new NoSuchElementException();		}
	}
	
	// ========================== CHANNEL OPERATIONS - ACTIVATE (NON-PREEMPTIVE) ==========================

	private WtcpChannelIdList createChannelIdList(WtcInt32 channelId) {
		WtcpChannelIdList channelIds = new WtcpChannelIdList();
		channelIds.addElement(channelId);
		return channelIds;
	}
	
	/**
	 * Includes only channels whose isActivated() is true. With none active, the result is empty.
	 */
	private WtcpChannelIdList createChannelIdListForAllActiveChannels() {
		WtcpChannelIdList channelIds = new WtcpChannelIdList();
		Enumeration<WtcClientChannel> channels = mChannelsAll.elements();
		if (channels!=null) {
			while (channels.hasMoreElements()) {
				WtcClientChannel channel = channels.nextElement();
				if (channel!=null && channel.isActivated())
					channelIds.addElement(channel.getIdSession());
			}
		}
		return channelIds;
	}

	/**
	 * Wrapper for {@link #activate(WtcInt32, int)}
	 * @param channelId The ID of the channel to activate or deactivate.
	 * @param activate True to activate; false to deactivate.
	 * @return The transaction ID associated with the request; null if request was not sent.
	 */
	public Integer activate(int channelId, boolean activate) {
		return activate(WtcInt32.valueOf(channelId, true), activate ? ChannelOperationType.ON : ChannelOperationType.OFF);
	}
	
	/**
	 * Wrapper for {@link #activate(WtcpChannelIdList, int)}
	 * @param channelId The ID of the channel to send the request for.
	 * @param type One of the {@link ChannelOperationType} values.
	 * @return The transaction ID associated with the request; null if request was not sent.
	 */
	public Integer activate(int channelId, int type) {
		return activate(WtcInt32.valueOf(channelId, true),type);
	}
	
	/**
	 * Wrapper for {@link #activate(WtcpChannelIdList, int)}
	 * @param channelId The ID of the channel to send the request for.
	 * @param activate True to activate; false to deactivate.
	 * @return The transaction ID associated with the request; null if request was not sent.
	 */
	public Integer activate(WtcInt32 channelId, boolean activate) {
		return activate(channelId, activate ? ChannelOperationType.ON : ChannelOperationType.OFF);
	}
	
	/**
	 * Wrapper for {@link #activate(WtcpChannelIdList, int)}
	 * @param channelId The ID of the channel to send the request for.
	 * @param type One of the {@link ChannelOperationType} values.
	 * @return The transaction ID associated with the request; null if request was not sent.
	 */
	public Integer activate(WtcInt32 channelId, int type) {
		WtcpChannelIdList channelIds = createChannelIdList(channelId);
		return activate(channelIds,type);
	}
	
	/**
	 * Wrapper for {@link #activate(WtcpChannelIdList, int)}
	 * @param channelIds The list of channel IDs to activate or deactivate.
	 * @param activate True to activate; false to deactivate.
	 * @return The transaction ID associated with the request; null if request was not sent.
	 */
	public Integer activate(WtcpChannelIdList channelIds, boolean activate) {
		return activate(channelIds, activate ? ChannelOperationType.ON : ChannelOperationType.OFF);
	}
	
	/**
	 * Performs the requested operation. 
	 * @param channelIds The channels to activate or deactivate, depending on the operation type.
	 * @param type One of the {@link ChannelOperationType} values.
	 * @return The transaction ID associated with the request; null if request was not sent.
	 */
	public Integer activate(WtcpChannelIdList channelIds, int type) {
		// Op code 10 is the activation path in doChannelOperationRequest and onChannelOperation.
		return doChannelOperationRequest(channelIds, 10, type);
	}
	
	// ========================== CHANNEL OPERATIONS - PUSH TO TALK (PREEMPTIVE) ==========================

	/**
	 * Wrapper for {@link #talk(WtcpChannelIdList, int)}
	 * @param channelId The ID of the channel to talk or stop talking in.
	 * @param talk True to talk; false to stop talking.
	 * @return The transaction ID associated with the request; null if request was not sent.
	 */
	public Integer talk(int channelId, boolean talk) {
		return talk(WtcInt32.valueOf(channelId, true), talk ? ChannelOperationType.ON : ChannelOperationType.OFF);
	}
	
	/**
	 * Wrapper for {@link #talk(WtcpChannelIdList, int)}
	 * @param channelId The ID of the channel to send the request for.
	 * @param type One of the {@link ChannelOperationType} values.
	 * @return The transaction ID associated with the request; null if request was not sent.
	 */
	public Integer talk(int channelId, int type) {
		return talk(WtcInt32.valueOf(channelId, true),type);
	}
	
	/**
	 * Wrapper for {@link #talk(WtcpChannelIdList, int)}
	 * @param channelId The ID of the channel to send the request for.
	 * @param on True to talk on; false to stop talking.
	 * @return The transaction ID associated with the request; null if request was not sent.
	 */
	public Integer talk(WtcInt32 channelId, boolean on) {
		return talk(channelId, on ? ChannelOperationType.ON : ChannelOperationType.OFF);
	}

	/**
	 * Wrapper for {@link #talk(WtcpChannelIdList, int)}
	 * @param channelId The ID of the channel to send the request for.
	 * @param type One of the {@link ChannelOperationType} values.
	 * @return The transaction ID associated with the request; null if request was not sent.
	 */
	public Integer talk(WtcInt32 channelId, int type) {
		WtcpChannelIdList channelIds = createChannelIdList(channelId);
		return talk(channelIds,type);
	}
	
	/**
	 * Wrapper for {@link #talk(WtcpChannelIdList, int)}
	 * @param channelIds The list of channel IDs to talk or stop talking in.
	 * @param talk True to talk in the given channels; false to stop talking.
	 * @return The transaction ID associated with the request; null if request was not sent.
	 */
	public Integer talk(WtcpChannelIdList channelIds, boolean talk) {
		return talk(channelIds, talk ? ChannelOperationType.ON : ChannelOperationType.OFF);
	}
	
	/**
	 * Requests talk permission on the given list of channels. When the response arrives,
	 * the listener's {@link WtcClientListener#onChannelTalkStarted} or
	 * {@link WtcClientListener#onChannelTalkStopped} method is called for the affected channels.
	 * @param channelIds The list of channel IDs to talk or stop talking in.
	 * @param type One of the {@link ChannelOperationType} values.
	 * @return The transaction ID associated with the request; null if request was not sent.
	 */
	public Integer talk(WtcpChannelIdList channelIds, int type) {
		// Op code 13 is the push-to-talk path in doChannelOperationRequest and onChannelOperation.
		return doChannelOperationRequest(channelIds, 13, type);
	}
	

	
	// ========================== CHANNEL OPERATIONS - MUTE (NON-PREEMPTIVE) ==========================

	/**
	 * Wrapper for {@link #mute(WtcInt32, int)}
	 * @param channelId The ID of the channel to mute or unmute
	 * @param mute True to mute; false to unmute.
	 * @return The transaction ID associated with the request; null if request was not sent.
	 */
	public Integer mute(int channelId, boolean mute) {
		return mute(WtcInt32.valueOf(channelId, true), mute ? ChannelOperationType.ON : ChannelOperationType.OFF);
	}
	
	/**
	 * Wrapper for {@link #mute(WtcpChannelIdList, int)}
	 * @param channelId The ID of the channel to send the request for.
	 * @param type One of the {@link ChannelOperationType} values.
	 * @return The transaction ID associated with the request; null if request was not sent.
	 */
	public Integer mute(int channelId, int type) {
		return mute(WtcInt32.valueOf(channelId, true),type);
	}
	
	/**
	 * Wrapper for {@link #mute(WtcpChannelIdList, int)}
	 * @param channelId The ID of the channel to mute or unmute
	 * @param mute True to mute; false to unmute.
	 * @return The transaction ID associated with the request; null if request was not sent.
	 */
	public Integer mute(WtcInt32 channelId, boolean mute) {
		return mute(channelId, mute ? ChannelOperationType.ON : ChannelOperationType.OFF);
	}

	/**
	 * Wrapper for {@link #mute(WtcpChannelIdList, int)}
	 * @param channelId The ID of the channel to mute or unmute
	 * @param type One of the {@link ChannelOperationType} values.
	 * @return The transaction ID associated with the request; null if request was not sent.
	 */
	public Integer mute(WtcInt32 channelId, int type) {
		WtcpChannelIdList channelIds = createChannelIdList(channelId);
		return mute(channelIds,type);
	}
	
	/** Mutes or unmutes all of the activated channels
	 * @param mute
	 * @return The transaction ID associated with the request; null if request was not sent.
	 */
	public Integer muteAllActiveChannels(boolean mute) {
		// With no activated channels the list is empty. For unmute (OFF), an empty list sets every
		// channel offing and sends an empty mute request.
		WtcpChannelIdList channelIds = createChannelIdListForAllActiveChannels();
		return mute(channelIds, mute);
	}
	
	/**
	 * Wrapper for {@link #mute(WtcpChannelIdList, int)}
	 * @param channelIds The list of channel IDs to mute or unmute
	 * @param mute True to mute; false to unmute
	 * @return The transaction ID associated with the request; null if request was not sent.
	 */
	public Integer mute(WtcpChannelIdList channelIds, boolean mute) {
		return mute(channelIds, mute ? ChannelOperationType.ON : ChannelOperationType.OFF);
	}

	/**
	 * Mutes or unmutes the channels with the given IDs.
	 * @param channelIds The list of channel IDs to mute or unmute
	 * @param type One of the {@link ChannelOperationType} values.
	 * @return The transaction ID associated with the request; null if request was not sent.
	 */
	public Integer mute(WtcpChannelIdList channelIds, int type) {
		// Op code 14 is the mute path in doChannelOperationRequest and onChannelOperation.
		return doChannelOperationRequest(channelIds, 14, type);
	}
	
	// ========================== CHANNEL OPERATION RESPONSE HANDLING ==========================
	
	/**
	 * Updates the local state (onning or offing) of every channel for the requested operation
	 * and sends the resulting list of channels to the server.
	 * 
	 * @param channelIds the set of channel ids to operate on for the channel operation.
	 * @param opCode The operation code for the request.
	 * @param opType The operation request type.
	 * @return The transaction ID associated with the request; null if request was not sent.
	 */	
	protected Integer doChannelOperationRequest(WtcpChannelIdList channelIds, int opCode, int opType)
	{
		// The finally block writes the exit log even when the request throws.
		try {
			WtcLog.debug(TAG,"+doChannelOperationRequest("+channelIds+", "+WtcpConstants.WtcpOpCode.toString(opCode)+", "+ChannelOperationType.toString(opType)+")", WtcLog.LOG_CATEGORIES.CHANNELS);
			synchronized (mChannelsAll) {
				// Ensure channel id list is not null to avoid NPE's
				if (channelIds==null) {
					// A null list is treated as empty. For talk and mute OFF, that means every
					// channel.
					channelIds = new WtcpChannelIdList();
				}
			
				// A push to talk request rebuilds the list of talking channels
				switch (opCode){
					case 13:
						// The talking list is rebuilt from scratch below from the channels this
						// request keeps or turns on. The response handler uses it to decide
						// whether a talk response still matches the latest request.
						mChannelsPttOningOrOn.removeAllElements();
						break;
					default:
				}
				
				// First pass: split all channels into active-or-activating and inactive, so the
				// second pass can apply the limit and choose which channels change.
				WtcpChannelIdList channelIdsAllActiveOrActivating = new WtcpChannelIdList();
				WtcpChannelIdList channelIdsAllInactive= new WtcpChannelIdList();
						
				for (Enumeration<WtcClientChannel> channels= mChannelsAll.elements();channels.hasMoreElements();){
					
					WtcClientChannel ch=channels.nextElement();

					//If active or being activated
					if (ch.mActive.isOningOrOn()&&!ch.mActive.isOffing()){
						channelIdsAllActiveOrActivating.addElement(new WtcInt32(ch.getIdSession().value));
					}
					else {
						channelIdsAllInactive.addElement(new WtcInt32(ch.getIdSession().value));
					}
				}
				
				WtcpChannelIdList channelsRequest = new WtcpChannelIdList();
				Enumeration<WtcClientChannel> channels = mChannelsAll.elements();
				while (channels.hasMoreElements()) {
					WtcClientChannel channel = channels.nextElement();
					WtcInt32 channelId = channel.getIdSession();
					
					switch (opCode) {
					case 10:
						switch (opType){
						case ChannelOperationType.ON:
							// Activate if requested, inactive and the limit of active channels is not reached
							if (
									channelIds.contains(channelId) && 
									!channelIdsAllActiveOrActivating.contains(channelId) && 
									(channelIdsAllInactive.contains(channelId) &&
									(channelIdsAllActiveOrActivating.size()<16)
								) 
							)
							{
								channel.mActive.setOning();
								channelIdsAllActiveOrActivating.addElement(channelId);
							}
							break;
							
						case ChannelOperationType.OFF:
							if (channelIds.contains(channelId) && channelIdsAllActiveOrActivating.contains(channelId))
							{
								channel.mActive.setOffing();
								channelIdsAllActiveOrActivating.removeElement(channelId);
							}
							break;
							
						// For activation, ABSOLUTE flips only the requested channels. Requested
						// inactive channels start onning (within the 16 limit), and requested
						// active ones start offing. Channels not in the list are left alone.
						case ChannelOperationType.ABSOLUTE:
							
							// If the channel is requested and not active yet, set it to onning
							if (
									channelIds.contains(channelId) && 
									!channelIdsAllActiveOrActivating.contains(channelId) &&
									(channelIdsAllActiveOrActivating.size()<16)
								)
							{
								channel.mActive.setOning();
								channelIdsAllActiveOrActivating.addElement(channelId);
							}
							//Else if the channel is requested and already active, set it to offing
							else if (channelIds.contains(channelId) && channelIdsAllActiveOrActivating.contains(channelId))
							{
								channel.mActive.setOffing();
								channelIdsAllActiveOrActivating.removeElement(channelId);
							}
							break;
						}
						
						break;
					case 13:
						switch (opType) {							
						// Talk and mute requests carry the full set of channels that should stay
						// on, and leaving a channel out turns it off. An empty id list with OFF
						// sets every channel offing and sends an empty request.
						case ChannelOperationType.OFF:
							// If other channels are requested off, keep this channel if it is onning or on
							if (channelIds.size()!=0 && !channelIds.contains(channelId))
							{
								if (channel.mPtt.isOningOrOn()&&!channel.mPtt.isOffing()){
									channelsRequest.addElement(channelId);
									mChannelsPttOningOrOn.addElement(channelId);
								}
							}
							else {
								channel.mPtt.setOffing();
							}
							break;
						case ChannelOperationType.ON:
														
							//If it is contained in the given list set it to on
							if (channelIds.contains(channelId))
							{
								channel.mPtt.setOning();
								channelsRequest.addElement(channelId);
								mChannelsPttOningOrOn.addElement(channelId);
							}
							//else keep it if it is still onning or on
							else {
								if (channel.mPtt.isOningOrOn() && !channel.mPtt.isOffing())
								{
									channelsRequest.addElement(channelId);
									mChannelsPttOningOrOn.addElement(channelId);
								}
							}
							
							break;
						// For talk and mute, ABSOLUTE makes the list the exact new state. Listed
						// channels are set onning and sent; every other channel is set offing and
						// left out of the request.
						case ChannelOperationType.ABSOLUTE:
							//If the channel is contained in the given list set it to on, 
							if (channelIds.contains(channelId))
							{
								channel.mPtt.setOning();
								channelsRequest.addElement(channelId);
							}
							//Else if the channel is not on the list set it to off
							else
							{
								channel.mPtt.setOffing();
							}
							break;							
						}
						break;
					case 14:
						switch (opType) {
						case ChannelOperationType.OFF:
							// If other channels are requested off, keep this channel if it is onning or on
							if (channelIds.size()!=0 && !channelIds.contains(channelId))
							{
								//If it is on or onning, then add it
								if (channel.mMute.isOningOrOn() && !channel.mMute.isOffing()){
									channelsRequest.addElement(channelId);
								}
								
							}
							else
							{
								/* Do not add it here because this is an 'offing' operation. */
								channel.mMute.setOffing();
								
							}
							break;
						case ChannelOperationType.ON:
							//If it is contained in the given list set it to on
							if (channelIds.contains(channelId))
							{
								channel.mMute.setOning();
								channelsRequest.addElement(channelId);
							}
							else
							{
								//If it isnt onning or on, then disregard and do not add it to the request
								if (channel.mMute.isOningOrOn() && !channel.mMute.isOffing()){
									channelsRequest.addElement(channelId);
								}
							}
							break;
						case ChannelOperationType.ABSOLUTE:
							//If the channel is contained in the given list set it to on, 
							if (channelIds.contains(channelId))
							{
								channel.mMute.setOning();
								channelsRequest.addElement(channelId);
							}
							//Else if the channel is not on the list set it to off
							else
							{
								channel.mMute.setOffing();
							}
							break;							
						}
						break;	
					}	
				}
			
				// Send the request for the operation
				switch (opCode){
					case 10:
						// Activation sends the whole set of channels that should be active, not
						// just the change. A request whose changes were all refused still resends
						// the current set.
						WtcLog.info(CHANNEL_ACTIVATION_TAG,"SendChannelSetActive: "+channelIdsAllActiveOrActivating, WtcLog.LOG_CATEGORIES.CHANNELS);
						return mClient.channelsSetActive(channelIdsAllActiveOrActivating);
				
					case 13:
						return mClient.channelsPushToTalk(channelsRequest);
					
					case 14:
						return mClient.channelsMute(channelsRequest);
					
					// Unknown op codes change no channel state and send nothing.
					default: 
						return null;				
				}
			}
		} 
		finally {
			WtcLog.debug(TAG,"-doChannelOperationRequest("+channelIds+", "+WtcpConstants.WtcpOpCode.toString(opCode)+", "+ChannelOperationType.toString(opType)+")", WtcLog.LOG_CATEGORIES.CHANNELS);
		}
	}
	
	/**
	 * Updates the activation, PTT and mute state of each channel from a channel operation response
	 * received from the headend, and fires the matching event on the client listener.
	 * @param client
	 * @param listener
	 * @param controlHeader
	 * @param channelIdErrors
	 * @return A map of which auto operations were issued (e.g. auto-mute) and the transaction id for each; null if none.
	 */
	protected WtcIntegerObjectMapPlatform onChannelOperation(WtcClient client, WtcClientListener listener, WtcpControlHeader controlHeader, WtcpChannelIdErrorDictionary channelIdErrors) {
		try {
			WtcLog.debug(TAG,"+onChannelOperation: controlHeader="+controlHeader+", channelIdErrors="+channelIdErrors, WtcLog.LOG_CATEGORIES.CHANNELS);
			WtcIntegerObjectMapPlatform allAutoOpChannelIds = new WtcIntegerObjectMapPlatform();
			synchronized (mChannelsAll) {
				
				int transactionID = controlHeader.transactionIDAndContinuationBit.getTransactionId();
				int opCode = controlHeader.getOpCode();
				int opType = controlHeader.getOpType();
				// Unsolicited messages turn off every channel the response does not name with an
				// error.
				boolean unsolicited = controlHeader.isUnsolicited();
				
				if (unsolicited) {
					WtcLog.info(TAG,"RX UNSOLICITED "+WtcpConstants.WtcpOpCode.toString(opCode),WtcLog.LOG_CATEGORIES.CHANNELS);
				}
				
				// Process each channel
				// NOTE: Turn off auto-mute in your UI if you do not wish to have this setup automatically.
				// 		 See the AUTO_MUTE_CHANNELS field in WtcClientChannelManager
				boolean autoMute = AUTO_MUTE_CHANNELS;
				Enumeration<WtcClientChannel> channelsLeft = mChannelsAll.elements();
				while (channelsLeft.hasMoreElements()) {
					WtcClientChannel activeChannel = channelsLeft.nextElement();
					WtcInt32 channelId =activeChannel.getIdSession();
					// Only channels named in the response dictionary are turned on or failed. A
					// channel missing from it is turned off only if it was offing, or if the
					// message is unsolicited.
					WtcpErrorCode errorCode = (WtcpErrorCode)channelIdErrors.get(channelId);
					boolean errorSpecified = errorCode!=null;
					
					//If the channelError was specified  
					if (errorSpecified) {
						//If the channelError was specified and it was ok
						if (errorCode.isOK()){
							switch (opCode) {
								case 10:
									//If auto-mute is enabled, queue the channel for muting
									if (autoMute) {
										WtcpChannelIdList autoOpChannelIds = (WtcpChannelIdList)allAutoOpChannelIds.get(14);
										if (autoOpChannelIds==null)
											autoOpChannelIds = new WtcpChannelIdList();
										autoOpChannelIds.addElement(channelId);
										allAutoOpChannelIds.put(14, autoOpChannelIds);
									}
									
									//Setting it on
									boolean prevOn=activeChannel.mActive.setOn(true);
									
									//If it was not previously on
									if (!prevOn && listener!=null){
										
										// Activated channels are recorded only while a listener is
										// present, at most 16 of them. onConfigChange checks this
										// map before queueing a new channel for activation.
										if (!activatedChannels.containsKey(channelId) && activatedChannels.size()<16){
											activatedChannels.put(channelId, activeChannel);
										}
										
										//Fire the listener
										listener.onChannelActivating(client, opType, transactionID, activeChannel);
									
									}
									break;
								case 13:
									// Set the channel on
									prevOn = activeChannel.mPtt.setOn(true);
									// A talk response can arrive after a newer talk request
									// dropped this channel. In that case the channel is set offing
									// instead of reporting talk started. No new request is sent
									// for it here.
									boolean onnedByTheRequest = mChannelsPttOningOrOn.contains(channelId);
									//If it was not previously on
									if (!prevOn) {
										if (onnedByTheRequest){
											if (listener!=null)
											{
												//Fire the listener
												listener.onChannelTalkStarted(client, opType, transactionID, activeChannel);
											}
												
										}
										else
										{
											// The channel is no longer requested by the latest request, take it off
											WtcLog.info(TAG, "channel "+channelId+" is neither on nor onning, forcing offing",WtcLog.LOG_CATEGORIES.CHANNELS);
											activeChannel.mPtt.setOffing();
										}
										
									}
									break;
								
								case 14:
									//Setting it on
									prevOn = activeChannel.mMute.setOn(true);
									//If it was not already on
									if (!prevOn && listener!=null) {
										listener.onChannelMuteOn(client, opType, transactionID, activeChannel);
									}
									break;
								
							}
						}//If error was specified,and it was not OK
						else{
							switch (controlHeader.getOpCode()) {
								case 10:
								//Set it to off, and remove it from the active and oning list
									mChannelsPttOningOrOn.removeElement(channelId);
									activeChannel.mActive.setOn(false);
									if (listener!=null){
										boolean bDeleted=false;

										if (activatedChannels.containsKey(channelId))
											activatedChannels.remove(channelId);
										// A channel queued for removal is only dropped from
										// mChannelsAll once its deactivation is confirmed. The
										// listener is then told through bDeleted=true. This runs
										// only when a listener is present.
										if (mChannelsAll.containsKey(channelId)&&channelsToBeRemoved.containsKey(channelId))
										{
											bDeleted=true;
											channelsToBeRemoved.remove(channelId);
											mChannelsAll.remove(channelId);
										}
										listener.onChannelDeactivated(client, opType, transactionID, activeChannel, errorCode, bDeleted);
									}
									break;
								case 13:
									mChannelsPttOningOrOn.removeElement(channelId);
									
									activeChannel.mPtt.setOn(false);
									if (listener!=null){
										listener.onChannelTalkStopped(client, opType, transactionID, activeChannel, errorCode);
									}
									break;
								case 14:
									activeChannel.mMute.setOn(false);
									if (listener!=null){
										listener.onChannelMuteOff(client, opType, transactionID, activeChannel, errorCode);
									}
									break;
							}
								
						}
					}
					//No error specified for this channel
					else{
						switch (opCode) {
							case 10:
								//If the channel was offing or the response was unsolicited,
								//set it inactive and fire the listener event
								if (activeChannel.mActive.isOffing() || unsolicited)
								{
									activeChannel.mActive.setOn(false);
									mChannelsPttOningOrOn.removeElement(channelId);
									if (listener!=null){
										boolean bDeleted=false;
										if (activatedChannels.containsKey(channelId))
											activatedChannels.remove(channelId);
										if (mChannelsAll.containsKey(channelId)&&channelsToBeRemoved.containsKey(channelId))
										{
											bDeleted=true;
											channelsToBeRemoved.remove(channelId);
											mChannelsAll.remove(channelId);
										}
										listener.onChannelDeactivated(client, opType, transactionID, activeChannel, WtcpErrorCode.OK, bDeleted);
									}
								}
								break;
							case 13:				
								//If offing was previously specified or it was unsolicited
								if (activeChannel.mPtt.isOffing() || unsolicited) {									
									activeChannel.mPtt.setOn(false);
									mChannelsPttOningOrOn.removeElement(channelId);
									if (listener!=null) {
										listener.onChannelTalkStopped(client, opType, transactionID, activeChannel, WtcpErrorCode.OK);
									}
								}
								break;
							case 14:
								//If offing was previously specified or it was unsolicited
								if (activeChannel.mMute.isOffing() || unsolicited) {
									activeChannel.mMute.setOn(false);
									if (listener!=null) {
										listener.onChannelMuteOff(client, opType, transactionID, activeChannel, WtcpErrorCode.OK);
									}
								}
								break;
							
						}
						
						
					}
				}
			}
			
			// Stays null when nothing was queued. Otherwise it maps each auto op code to the
			// transaction id that doChannelOperationRequest returned, which is null if the request
			// was not sent.
			WtcIntegerObjectMapPlatform allAutoOpTransactionIds = null;
			if (allAutoOpChannelIds.size()>0) {
				allAutoOpTransactionIds = new WtcIntegerObjectMapPlatform();
				Enumeration keys = allAutoOpChannelIds.keys();
				while (keys.hasMoreElements()) {
					int opCode = (Integer)keys.nextElement();
					WtcpChannelIdList channelIds = (WtcpChannelIdList)allAutoOpChannelIds.get(opCode);
					Integer transactionId;
					switch (opCode) {
					case 14:
						// doChannelOperationRequest takes the mChannelsAll lock again. This runs
						// outside the synchronized block above.
						transactionId = doChannelOperationRequest(channelIds,opCode,ChannelOperationType.ON);
						allAutoOpTransactionIds.put(opCode, transactionId);
						break;
					}
				}
			}
			return allAutoOpTransactionIds;
		} 
		finally {
			WtcLog.debug(TAG,"-onChannelOperation: controlHeader="+controlHeader+", channelIdErrors="+channelIdErrors, WtcLog.LOG_CATEGORIES.CHANNELS);
		}
	}
	
	// ========================== CHANNEL PROPERTIES ==========================

	/**
	 * Gets a specific channel property.
	 * @param channelId
	 * @param key
	 * @return
	 */
	public Integer getChannelProperty(WtcInt32 channelId, String key) {
		// A null or empty key asks for all properties.
		return getChannelProperties(channelId, WtcString.isNullOrEmpty(key) ? null : new String[] { key });
	}

	/**
	 * Gets the given properties for a channel, or all of them if keys is null.
	 * @param channelId
	 * @param keys
	 * @return
	 */
	public Integer getChannelProperties(WtcInt32 channelId, String[] keys) {
		// A null key array becomes the "*" wildcard.
		if (keys==null)
			keys = CHANNEL_PROPERTIES_ALL;
		WtcpStringList keysList = new WtcpStringList(keys);
		return getChannelProperties(channelId, keysList);
	}
	
	/**
	 * Gets the given properties for a channel.
	 * @param channelId
	 * @param keys
	 * @return
	 */
	public Integer getChannelProperties(WtcInt32 channelId, WtcpStringList keys) {
		return mClient.channelPropertiesGet(channelId, keys);
	}

	/**
	 * Sets a specific channel property to the given value.
	 * @param channelId
	 * @param key
	 * @param value
	 * @return
	 */
	public Integer setChannelProperty(WtcInt32 channelId, String key, String value) {
		
		// An empty key is rejected, while a null or empty value is sent as "".
		if (WtcString.isNullOrEmpty(key)) {
			throw new IllegalArgumentException("key cannot be null or empty");
		}
		if (WtcString.isNullOrEmpty(value)) {
			value = "";
		}
		
		WtcpKeyValueList keyValues = new WtcpKeyValueList();
		keyValues.put(key, value);
		
		return setChannelProperties(channelId, keyValues);			
	}

	/**
	 * Sets a custom list of channel properties.
	 * @param channelId
	 * @param keyValues
	 * @return
	 */
	public Integer setChannelProperties(WtcInt32 channelId, WtcpKeyValueList keyValues) {
		return mClient.channelPropertiesSet(channelId, keyValues);
	}

	/**
	 * Updates the properties for the given channelId.
	 * @param channelId
	 * @param keyValues
	 */
	public void onChannelPropertiesGet(WtcClient client, WtcClientListener listener, WtcpControlHeader controlHeader, int channelId, WtcpKeyValueList keyValues) {
		WtcLog.debug(TAG,"onChannelPropertiesGet: controlHeader="+controlHeader+", channelId="+channelId+", keyValues="+keyValues, WtcLog.LOG_CATEGORIES.CHANNELS);
		WtcClientChannel channel = getChannel(channelId);
		if (channel!=null) {		
			channel.updateProperties(keyValues);
			WtcLog.info(TAG,"onChannelPropertiesGet: "+this, WtcLog.LOG_CATEGORIES.CHANNELS);
			if (listener!=null) {
				listener.onChannelPropertiesGet(client, controlHeader.getOpType(), controlHeader.transactionIDAndContinuationBit.getTransactionId(), channel, keyValues);
			}
		}
	}

	/**
	 * Fires the onChannelPropertiesGetError() event.
	 * @param channelId
	 * @param errorCode
	 */
	public void onChannelPropertiesGet(WtcClient client, WtcClientListener listener, WtcpControlHeader controlHeader, int channelId, WtcpErrorCode errorCode) {
		WtcLog.debug(TAG,"onChannelPropertiesGetError: channelId="+channelId+", errorCode="+errorCode, WtcLog.LOG_CATEGORIES.CHANNELS);
		// The listener is still called when the channel is unknown, with a null channel.
		WtcClientChannel channel = getChannel(channelId);
		if (listener!=null) {
			listener.onChannelPropertiesGetError(client, controlHeader.getOpType(), controlHeader.transactionIDAndContinuationBit.getTransactionId(), channel, errorCode);
		}		
	}
	
	/**
	 * Fires the onChannelPropertiesSet() event with the result for the channel identified by the channelId.
	 * @param client
	 * @param listener
	 * @param controlHeader
	 * @param channelId
	 * @param errorCode
	 */
	public void onChannelPropertiesSet(WtcClient client, WtcClientListener listener, WtcpControlHeader controlHeader, int channelId, WtcpErrorCode errorCode) {
		WtcLog.debug(TAG,"onChannelPropertiesSet: channelId="+channelId+", errorCode="+errorCode, WtcLog.LOG_CATEGORIES.CHANNELS);
		WtcClientChannel channel = getChannel(channelId);
		if (listener!=null) {
			listener.onChannelPropertiesSet(client, controlHeader.getOpType(), controlHeader.transactionIDAndContinuationBit.getTransactionId(),channel, errorCode);
		}			
	}
	
	// ========================== CHANNEL ACTIVITY ==========================
	
	public void onChannelActivity(WtcClient client, WtcClientListener listener, WtcpControlHeader controlHeader, WtcpChannelActivity channelActivity) {
		WtcLog.debug(TAG,"onChannelActivity: controlHeader="+controlHeader+", channelActivity="+channelActivity, WtcLog.LOG_CATEGORIES.CHANNELS);
		int channelId = channelActivity.channelId;
		WtcClientChannel channel = getChannel(channelId);
		//Update the channel activity and endpoint property info list
		if (channel!=null) {
			channel.updateActivity(channelActivity.reserved, channelActivity.endpointCount, channelActivity.endpointPropertyInfoList);
		}
		// The listener gets the event even for an unknown channel, with a null channel. Its return
		// value does not change anything here.
		if (listener==null || listener.onChannelActivity(client, controlHeader.getOpType(), controlHeader.transactionIDAndContinuationBit.getTransactionId(), channel, channelActivity)) {
			// Listener processed event
		} else {
			// Listener did not process the event
		}
	}
	
	/**
	 * Fires the onChannelActivityError() event.
	 * @param errorCode
	 */
	public void onChannelActivity(WtcClient client, WtcClientListener listener, WtcpControlHeader controlHeader, WtcpErrorCode errorCode) {
		WtcLog.debug(TAG,"onChannelActivity: controlHeader="+controlHeader+", errorCode="+errorCode, WtcLog.LOG_CATEGORIES.CHANNELS);
		if (listener!=null) {
			listener.onChannelActivityError(client, controlHeader.getOpType(), controlHeader.transactionIDAndContinuationBit.getTransactionId(), errorCode);
		}				
	}
	
	// ========================== CONFIGURATION CHANGE ==========================
	
	public void onConfigChange(WtcClient client, WtcClientListener listener, WtcpControlHeader controlHeader, boolean reconnect, int changeType, int channelId, String profileName, WtcpStringList phoneLines) {
		WtcLog.debug(TAG,"onConfigChange(..., "+controlHeader+", reconnect="+reconnect+", changeType="+WtcpConstants.WtcpConfigChange.toString(changeType)+", channelId="+channelId+", profileName="+WtcString.quote(profileName)+", phoneLines="+phoneLines+")", WtcLog.LOG_CATEGORIES.CHANNELS);
		WtcInt32 channelKey= WtcInt32.valueOf(channelId,true);
		
		synchronized (mChannelsAll) 
		{
			switch (changeType)
			{
				case 1:
					
					// Default name built from the id, e.g. channel 42 becomes "channelId42".
					String name = "channelId"+channelId;
					WtcpChannelInfo channelInfo = new WtcpChannelInfo(channelId, 0, name);
					WtcClientChannel channel = new WtcClientChannel(this, channelInfo);
					
					// The mute is requested before the channel is put in mChannelsAll.
					if(AUTO_MUTE_CHANNELS) channel.mute(true);
					mChannelsAll.put(channelKey, channel);
					
					// Activate new channels in one batch once the config changes settle
					if (!activatedChannels.containsKey(channelKey) && activatedChannels.size()<16){
							WtcLog.info(CHANNEL_ACTIVATION_TAG,"channelsToActivate.add("+channel.getIdSession().value+" - "+channel.getName()+")", WtcLog.LOG_CATEGORIES.CHANNELS);
							
							// Debounce: each added channel restarts the 2000 ms timer. A burst of
							// additions becomes one activation request, sent 2000 ms after the
							// last addition.
							channelsToActivate.add(channel);
							mHandler.removeCallbacks(mChannelsToActivateRunnable);
							mHandler.postDelayed(mChannelsToActivateRunnable, CONFIG_CHANGE_TIMEOUT);
						}
					
				break;
				case 2:
					
					channel = mChannelsAll.get(channelKey);
					// Dropped from the talking list so a late talk response for this channel is
					// not treated as requested.
					mChannelsPttOningOrOn.removeElement(channelKey);
					if (channel!=null)
					{
						// An active channel is deactivated first and removed when the deactivation
						// response arrives. An inactive channel is removed from mChannelsAll right
						// away.
						if (channel.isActivated()){
							channelsToBeRemoved.put(channelKey,channel);
							channel.activate(false);
							
						}
						else
							mChannelsAll.remove(channel.getIdSession());
					}
				break;
			
			}
		}
		
		WtcLog.info(TAG,"onConfigChange: "+this, WtcLog.LOG_CATEGORIES.CHANNELS);
		if (listener!=null)
			listener.onConfigChange(client, controlHeader.getOpType(), controlHeader.transactionIDAndContinuationBit.getTransactionId(), reconnect, changeType, channelId, profileName, phoneLines);	
	}
	
	public WtcClientChannel[] getAllChannelsListCopy() {
		// This runs under the mChannelsAll lock. The array is sized from the map before the copy
		// loop runs.
		synchronized (mChannelsAll) {
		final WtcClientChannel[] retVal = new WtcClientChannel[mChannelsAll.size()];
		int channelCount = 0;
		for (WtcInt32 key: mChannelsAll.keySet()) {
			WtcClientChannel channel = (WtcClientChannel) mChannelsAll.get(key);
			if (channel!= null){
				retVal[channelCount++] = channel.copyOf();
			}
		}
		return retVal;
		}
	}

	public void getAllChannelsListCopySorted(final WtcClientChannelListener listener) {
		// Sorting runs on a new thread, and the listener is called on that thread, not on the main
		// thread.
		new Thread(new Runnable() {
			public void run() {
			WtcClientChannel[] sortedChannels = getAllChannelsListCopy();
			// Arrays.sort needs the channel copies to be mutually Comparable.
			Arrays.sort(sortedChannels);
				listener.onClientChannelsSorted(sortedChannels);
			}}).start();
	}
}
