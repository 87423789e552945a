/*
 * Builds and maintains the session's channel activation state. At construction it sorts the
 * server's channel list, keeps the channels the client channel manager can resolve, and fills a
 * preferred-ID list: first from saved preferences, then from sorted channels, up to the configured
 * maximum. setUpChannelsToBeActivated sends that list for activation and records which IDs still
 * await an activity event. onChannelActivating, onChannelActivity, onChannelDeactivated and
 * onConfigChange then keep the sorted info list, the preferred list and the activated-channel map
 * in step with server events. Registered ChannelActivatedCallback listeners are notified on a
 * background Handler thread. The selected channel in preferences is revalidated after construction
 * and after each deactivation.
 */
package com.zalvidor.wave512.thinclient.session;

import android.annotation.SuppressLint;
import android.os.Handler;

import com.zalvidor.wave512.thinclient.client.WtcClientChannel;
import com.zalvidor.wave512.thinclient.client.WtcClientChannelManager;
import com.zalvidor.wave512.thinclient.data.WSDKPreferences;
import com.zalvidor.wave512.thinclient.data.WaveChannelModel;
import com.zalvidor.wave512.thinclient.logging.WtcLog;
import com.zalvidor.wave512.thinclient.protocol.WtcpConstants;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpChannelIdList;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpChannelInfo;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpChannelInfoList;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpList;
import com.zalvidor.wave512.thinclient.threading.ThreadPoolManager;
import com.zalvidor.wave512.thinclient.util.WtcInt32;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

// Keeps track of WSDK channels.
public class WaveSessionChannelManager {
    /**
     * Upper cap of 16, which also appears as a literal in the constructor,
     * setUpChannelsToBeActivated and onChannelActivating; changing this constant alone does not
     * move those limits.
     */
    public static final int DEFAULT_CHANNELS_TO_ACTIVATE_MAX = 16;
    public static final int DEFAULT_CHANNELS_TO_ACTIVATE_MIN = 1;
    private static final String TAG = WtcLog.TAG(WaveSessionChannelManager.class);
    private final WSDKPreferences mPreferences;
    private final WtcClientChannelManager mClientChannelManager;
    /**
     * Channels that have reported activity, keyed by the channel ID from the activity event. Only
     * onChannelActivity fills it and only onChannelDeactivate removes from it; its size drives the
     * 16-channel cap in onChannelActivating.
     */
    private final Map<Integer, WtcClientChannel> mActivatedChannels;
    /**
     * Every access locks on this list, including the iteration inside runnables posted to
     * channelsActivatedHandler, so add and remove calls made during a dispatch wait for it to
     * finish.
     */
    private final ArrayList<ChannelActivatedCallback> mCallbacks = new ArrayList<ChannelActivatedCallback>();
    private Handler channelsActivatedHandler;
    /**
     * Entries are added in the constructor and onChannelActivating and removed in
     * onChannelDeactivate; the list is re-sorted after insertions and config changes.
     * getAllChannelsInfosSorted hands out this same instance.
     */
    private final WtcpChannelInfoList mAllChannelInfosSorted;
    /**
     * Latched readiness: once isReady computes true it is never recomputed, while false is
     * recomputed on each call.
     */
    private boolean mIsReady;
    /**
     * IDs to activate, kept in insertion order; getPreferredChannelsIdList returns a copy trimmed
     * to the preferences' maximum.
     */
    private final WtcpChannelIdList mPreferredChannelsIdList;
    /**
     * IDs requested but not yet reported as activating. setUpChannelsToBeActivated replaces it
     * wholesale, onChannelActivating shrinks it, and channel-added config changes grow it.
     */
    private WtcpChannelIdList activatingOrActivatedChannels = new WtcpChannelIdList();
    /**
     * IDs still awaiting their first activity event after setUpChannelsToBeActivated. It is null
     * before that call, and the all-ready notice fires when it drains to empty.
     */
    private WtcpChannelIdList channelActivityConfirmationIDList;

    /**
     * Rejects null arguments, then derives the sorted info list and the preferred ID list. The
     * lint suppression covers the Integer-keyed map that Android lint would suggest replacing with
     * a SparseArray.
     */
    @SuppressLint("UseSparseArrays")
    public WaveSessionChannelManager(WSDKPreferences preferences, WtcClientChannelManager clientChannelManager, WtcpChannelInfoList channelsAll) {
        if (preferences == null) {
            throw new IllegalArgumentException("preferences cannot be null");
        }

        if (clientChannelManager == null) {
            throw new IllegalArgumentException("clientChannelManager cannot be null");
        }

        if (channelsAll == null) {
            throw new IllegalArgumentException("channelsAll cannot be null");
        }

        this.mPreferences = preferences;

        this.mClientChannelManager = clientChannelManager;

        this.mAllChannelInfosSorted = new WtcpChannelInfoList();

        this.mActivatedChannels = new ConcurrentHashMap<>();

        // Listener notifications are posted to this background handler rather than run on the
        // event caller's thread.
        this.channelsActivatedHandler = ThreadPoolManager.createNewBackgroundHandler("Channels Activated Thread");

        Map<Integer, WaveChannelModel> channelPreferences = this.mPreferences.getChannels();

        WtcLog.info(TAG, "chaninit : channelPreferences = " + channelPreferences.size() + " " + channelPreferences, WtcLog.LOG_CATEGORIES.CHANNELS);

        boolean activateAllChannels = preferences.getActivateMaxChannels();
        WtcLog.info(TAG, "<init>: activateAllChannels=" + activateAllChannels, WtcLog.LOG_CATEGORIES.CHANNELS);
        int channelsToActivateMax = mPreferences.getChannelsToActivateMax();
        WtcLog.info(TAG, "<init>: channelsToActivateMax=" + channelsToActivateMax, WtcLog.LOG_CATEGORIES.CHANNELS);

        // True when the server sent channels but preferences hold none; the first loop then
        // collects preferences as if activateAllChannels were set.
        final boolean hasChannelsButNoChannelPreferencesSet = channelsAll.size() > 0 && channelPreferences.size() == 0;
        WtcLog.info(TAG, "<init>: hasChannelsButNoChannelPreferencesSet=" + hasChannelsButNoChannelPreferencesSet, WtcLog.LOG_CATEGORIES.CHANNELS);

        // Sorts the caller's list in place, so the indexed loops and enumerations below all walk
        // sorted order.
        channelsAll.sort();

        int channelsPreferredCount = 0;

        Enumeration<WtcpChannelInfo> channelInfos = channelsAll.elements();
        for (int i = 0; i < channelsAll.size(); ++i) {
            // Breaking here ends the whole scan, so later channels are left out of
            // mAllChannelInfosSorted as well as out of channelPreferences.
            if (channelsPreferredCount >= channelsToActivateMax) {
                break;
            }

            WtcpChannelInfo channelInfo = (WtcpChannelInfo) channelsAll.elementAt(i);
            final int channelId = channelInfo.id;
            WtcClientChannel channel = getChannel(channelId);
            // Only channels the client channel manager can resolve enter the sorted list; others
            // are logged and dropped.
            if (channel != null) {
                this.mAllChannelInfosSorted.addElement(channelInfo);

                if (activateAllChannels || hasChannelsButNoChannelPreferencesSet) {
                    WaveChannelModel channelPref = this.mPreferences.getChannel(channelId);
                    // The condition reduces to: a saved model exists and is not flagged
                    // do-not-activate-on-signin. Only then is the model copied into
                    // channelPreferences and counted.
                    if ((channelPref == null || (channelPref != null && !channelPref.getDoNotActivateOnSignin())) && channelPref != null) {
                        channelPreferences.put(channelId, channelPref);
                        ++channelsPreferredCount;
                    }
                }
            } else {
                WtcLog.error(TAG, "<init>: getSelectedChannel(" + channelId + ") returned null; ignoring; clientChannelManager=" + clientChannelManager, WtcLog.LOG_CATEGORIES.CHANNELS);
            }
        }

        WtcLog.info(TAG, "chaninit : channelPreferences = " + channelPreferences.size() + " " + channelPreferences, WtcLog.LOG_CATEGORIES.CHANNELS);

        this.mPreferredChannelsIdList = new WtcpChannelIdList();
        // Separate countdown that is decremented for each matched preference even after the list
        // is full; it limits the fill loop below.
        int channelsToActivateMaxCounter = mPreferences.getChannelsToActivateMax();

        if (clientChannelManager != null) {
            for (Integer key : channelPreferences.keySet()) {
                WaveChannelModel channelPreference = channelPreferences.get(key);

                // Skips entries that have no model or are flagged do-not-activate-on-signin.
                if (channelPreference == null || channelPreference.getDoNotActivateOnSignin()) {
                    continue;
                }

                // A fresh enumeration is needed for each preference, because the previous one was
                // exhausted by the inner while.
                channelInfos = channelsAll.elements();

                while (channelInfos.hasMoreElements()) {
                    final WtcpChannelInfo info = channelInfos.nextElement();
                    if (info.id == channelPreference.getId()) {
                        // Appends at most channelsToActivateMax IDs from preferences; matches
                        // beyond that still consume the counter.
                        if (mPreferredChannelsIdList.size() < channelsToActivateMax) {
                            mPreferredChannelsIdList.addElement(WtcInt32.valueOf(key, true));
                        }

                        --channelsToActivateMaxCounter;
                    }
                }
            }

            // Tops up with sorted channels in order until the countdown hits zero, the list runs
            // out, or 16 IDs are held. Example: max 3, unflagged preferences for IDs 5 and 9,
            // sorted IDs 2, 5, 9, 11. The preference pass adds 5 and 9 and leaves the counter at
            // 1; then ID 2, which has no preference, is added and the counter reaches 0.
            for (int i = 0; (int) channelsToActivateMaxCounter > 0; i++) {
                if (i >= channelsAll.size()) {
                    break;
                }

                WtcpChannelInfo channelInfo = (WtcpChannelInfo) channelsAll.elementAt(i);
                final WtcInt32 channelId = new WtcInt32(channelInfo.id);
                final WaveChannelModel preferenceChannel = channelPreferences.get(channelId.value);
                final boolean doNotActivate = preferenceChannel != null && preferenceChannel.getDoNotActivateOnSignin();
                // Precedence groups this as (not yet listed and not flagged) or no preference at
                // all, so a channel without a model is added whatever the contains check says.
                if (!mPreferredChannelsIdList.contains(channelId) && !doNotActivate || preferenceChannel == null) {
                    WtcLog.info(TAG, "<init>: getSelectedChannel(" + channelId + ") != null; mPreferredChannelsIdList.addElement(" + channelId + ")", WtcLog.LOG_CATEGORIES.CHANNELS);
                    this.mPreferredChannelsIdList.addElement(channelId);
                    channelsToActivateMaxCounter--;
                }

                // Hard stop at 16 IDs, independent of the preference maximum.
                if (this.mPreferredChannelsIdList.size() == 16) {
                    break;
                }
            }
        }

        WtcLog.info(TAG, "chaninit : mPreferredChannelsIdList = " + mPreferredChannelsIdList.size() + " " + mPreferredChannelsIdList, WtcLog.LOG_CATEGORIES.CHANNELS);

        // Runs after mAllChannelInfosSorted is filled, because the fallback selection scans that
        // list.
        validateSelectedChannel();
    }

    /**
     * Mutes or unmutes every channel that has reported activity, passing 1 or 0 to the client
     * channel manager; channels not yet in mActivatedChannels are untouched.
     */
    public void muteAllActivatedChannels(boolean On) {

        WtcpChannelIdList activatedChannedIDList = new WtcpChannelIdList();

        for (int activatedChannelID : mActivatedChannels.keySet()) {
            activatedChannedIDList.addElement(WtcInt32.valueOf(activatedChannelID, false));
        }

        getClientChannelManager().mute(activatedChannedIDList, On ? 1 : 0);
    }

    /**
     * Returns the preference model of the first channel in sorted order that has a saved model, or
     * null if none has one or the list is empty.
     */
    private WaveChannelModel findFirstPreferredChannel() {
        Enumeration<WtcpChannelInfo> channelInfos = this.mAllChannelInfosSorted.elements();
        while (channelInfos.hasMoreElements()) {
            WtcpChannelInfo channelInfo = channelInfos.nextElement();
            final int channelId = channelInfo.id;
            WaveChannelModel channel = this.mPreferences.getChannel(channelId);
            if (channel != null) {
                return channel;
            }
        }

        return null;
    }

    /**
     * Writes back the saved selected channel, or falls back to the first preferred channel; a null
     * result leaves preferences unchanged.
     */
    private void validateSelectedChannel() {
        WtcLog.info(TAG, "+validateSelectedChannel()");

        WaveChannelModel selectedChannel = this.mPreferences.getSelectedChannel();
        if (selectedChannel == null) {
            // There is no selected channel, find the first preferred channel instead...
            selectedChannel = findFirstPreferredChannel();
        }

        WtcLog.info(TAG, "validateSelectedChannel: selectedChannel=" + selectedChannel, WtcLog.LOG_CATEGORIES.CHANNELS);
        if (selectedChannel != null) {
            this.mPreferences.setSelectedChannel(selectedChannel);
        }

        WtcLog.info(TAG, "-validateSelectedChannel()", WtcLog.LOG_CATEGORIES.CHANNELS);
    }

    /**
     * Sends the preferred list, trimmed by getPreferredChannelsIdList, to the client channel
     * manager for activation. The first 16 IDs also seed the confirmation list that
     * onChannelActivity drains. For example, 20 preferred IDs with a maximum of 18 sends 18 IDs
     * but waits for activity on only the first 16.
     */
    public void setUpChannelsToBeActivated() {
        WtcpChannelIdList channelsToActivate = getPreferredChannelsIdList();
        WtcLog.info(TAG, "onProfileSelected: ChannelIDs to activate: " + channelsToActivate.toString(), WtcLog.LOG_CATEGORIES.CHANNELS);
        int channelsSize = channelsToActivate.size() > 16 ? 16 : channelsToActivate.size();
        WtcInt32[] channelIds = new WtcInt32[channelsSize];
        for (int i = 0; i < channelsSize; i++) {
            channelIds[i] = (WtcInt32) channelsToActivate.elementAt(i);
        }

        channelActivityConfirmationIDList = new WtcpChannelIdList();
        channelActivityConfirmationIDList.addElements(channelIds);
        WtcLog.info(TAG, "channelActivityConfirmationIDList: " + channelActivityConfirmationIDList.toString(), WtcLog.LOG_CATEGORIES.CHANNELS);

        WtcLog.info(TAG, "activatingOrActivatedChannels = " + channelsToActivate, WtcLog.LOG_CATEGORIES.CHANNELS);
        // This is the same list object passed to activate on the next line; later removals in
        // onChannelActivating act on it.
        this.activatingOrActivatedChannels = channelsToActivate;
        mClientChannelManager.activate(this.activatingOrActivatedChannels, true);
    }

    public WtcpChannelIdList getChannelsToBeActivated() {
        return this.activatingOrActivatedChannels;
    }

    public WtcClientChannelManager getClientChannelManager() {
        return mClientChannelManager;
    }

    /**
     * Updates local bookkeeping first, then asks the channel to activate or deactivate and returns
     * its transaction ID. Returns null when the client channel manager does not know the ID.
     */
    public Integer activate(int channelId, boolean activate) {
        Integer transactionId = null;

        WtcClientChannel channel = getChannel(channelId);
        if (channel != null) {
            if (activate) {
                onChannelActivate(channel);
            } else {
                onChannelDeactivate(channelId);
            }

            transactionId = channel.activate(activate);
        }

        return transactionId;
    }

    /**
     * Adds a channel activated from outside the preferences to the preferred list. It does so only
     * if the channel has no saved model, is not already listed, and the list is below the
     * preferences' maximum.
     */
    private void onChannelActivate(WtcClientChannel channel) {
        WtcLog.info(TAG, "onChannelActivate(" + channel + ")");

        final WtcInt32 channelId = channel.getIdSession();

        // A saved model counts as already known, so channels that have preferences are never
        // appended here, even if absent from the list.
        if (mPreferences.getChannel(channelId.value) != null || mPreferredChannelsIdList.contains(channelId)) {
            WtcLog.warn(TAG, "onChannelActivate: mPreferredChannelsIdList already contains channelId=" + channelId, WtcLog.LOG_CATEGORIES.CHANNELS);
        } else {
            if (mPreferredChannelsIdList.size() < mPreferences.getChannelsToActivateMax()) {
                WtcLog.info(TAG, "onChannelActivate: mPreferredChannelsIdList.addElement(" + channelId + ")", WtcLog.LOG_CATEGORIES.CHANNELS);
                mPreferredChannelsIdList.addElement(channelId);
            }
        }
    }

    /**
     * Clears a channel from all local state: the first matching sorted info, the preferred list
     * and the activated map, then revalidates the selection. Missing entries are only logged.
     */
    private void onChannelDeactivate(int channelId) {
        WtcLog.info(TAG, "onChannelDeactivate(" + channelId + ")");

        boolean removed = false;

        Enumeration<WtcpChannelInfo> channelInfos = this.mAllChannelInfosSorted.elements();
        while (channelInfos.hasMoreElements()) {
            WtcpChannelInfo channelInfo = channelInfos.nextElement();
            if (channelInfo.id == channelId) {
                WtcLog.warn(TAG, "onChannelDeactivate: mChannelsAllSorted.removeElement(" + channelInfo + ")", WtcLog.LOG_CATEGORIES.CHANNELS);
                this.mAllChannelInfosSorted.removeElement(channelInfo);
                removed = true;

                // Stops after the first match, so the enumeration is not continued after the list
                // was changed.
                break;
            }
        }

        if (!removed) WtcLog.warn(TAG, "onChannelDeactivate: channelId=" + channelId + " not found in mChannelsAllSorted; ignoring", WtcLog.LOG_CATEGORIES.CHANNELS);

        WtcLog.info(TAG, "onChannelDeactivate: mPreferredChannelsIdList.removeElement(" + channelId + ")", WtcLog.LOG_CATEGORIES.CHANNELS);
        this.mPreferredChannelsIdList.removeElement(WtcInt32.valueOf(channelId, true));

        WtcLog.info(TAG, "onChannelDeactivate: mActivatedChannels.remove(" + channelId + ")", WtcLog.LOG_CATEGORIES.CHANNELS);
        this.mActivatedChannels.remove(channelId);

        this.validateSelectedChannel();
    }

    /**
     * Records the channel's info in sorted order, treats an unsolicited activation like a local
     * activate, and drops the ID from the pending list. If 16 channels have already reported
     * activity and this one is not among them, it is deactivated at once, which also removes the
     * info just added.
     */
    public void onChannelActivating(WaveSessionEvent.WaveSessionEventChannelActivating sessionEvent) {
        final boolean isUnsolicited = sessionEvent.isUnsolicited();
        WtcLog.info(TAG, "onChannelActivating: isUnsolicited=" + isUnsolicited, WtcLog.LOG_CATEGORIES.CHANNELS);

        final WtcClientChannel channel = sessionEvent.mChannel;
        WtcLog.info(TAG, "onChannelActivating: channel=" + channel, WtcLog.LOG_CATEGORIES.CHANNELS);
        WtcLog.info(TAG, "Activating: " + channel.getName(), WtcLog.LOG_CATEGORIES.CHANNELS, WtcLog.LOG_CATEGORIES.CHANNEL_ACTIVATION);
        final WtcpChannelInfo channelInfo = new WtcpChannelInfo(channel.getIdSession().value, channel.getFlags(), channel.getName());

        WtcLog.info(TAG, "onConfigChange: mChannelsAllSorted.addElement(" + channelInfo + ")", WtcLog.LOG_CATEGORIES.CHANNELS);
        this.mAllChannelInfosSorted.addElement(channelInfo);

        this.mAllChannelInfosSorted.sort();

        if (isUnsolicited) {
            this.onChannelActivate(channel);
        }

        //Keep track of channels Activating
        WtcInt32 channelId = channel.getIdSession();
        activatingOrActivatedChannels.removeElement(new WtcInt32(channelId.value));

        //Cap
        if (mActivatedChannels.size() >= 16 && !mActivatedChannels.containsKey(channelId.value)) {
            activate(channelId.value, false);
        }
    }

    /**
     * Delegates entirely to onChannelDeactivate, whether or not the deactivation was unsolicited.
     */
    public void onChannelDeactivated(WaveSessionEvent.WaveSessionEventChannelDeactivated sessionEvent) {
        final boolean isUnsolicited = sessionEvent.isUnsolicited();
        WtcLog.info(TAG, "onChannelDeactivated: isUnsolicited=" + isUnsolicited, WtcLog.LOG_CATEGORIES.CHANNELS);

        final WtcClientChannel channel = sessionEvent.mChannel;
        WtcLog.info(TAG, "onChannelDeactivated: channel=" + channel, WtcLog.LOG_CATEGORIES.CHANNELS);

        WtcInt32 channelId = channel.getIdSession();
        this.onChannelDeactivate(channelId.value);
    }

    /**
     * While the confirmation list is non-empty, every activity event is recorded and struck from
     * it; the event that empties it refreshes isReady and posts the all-ready notice. Once the
     * list is empty, or was never set, only the first activity per channel is recorded, after a
     * new-channel notice is posted.
     */
    protected void onChannelActivity(WaveSessionEvent.WaveSessionEventChannelActivity sessionEvent) {
        if (!WtcpList.isNullOrEmpty(channelActivityConfirmationIDList) && sessionEvent.mChannel != null) {
            if (!channelActivityConfirmationIDList.contains(sessionEvent.mChannel.getIdSession())) {
                WtcLog.info(TAG, "New channel activated " + sessionEvent.mChannel.getName(), WtcLog.LOG_CATEGORIES.CHANNELS, WtcLog.LOG_CATEGORIES.CHANNEL_ACTIVATION);
            } else {
                WtcLog.info(TAG, "Activity: Known channel activated " + sessionEvent.mChannel.getName(), WtcLog.LOG_CATEGORIES.CHANNELS, WtcLog.LOG_CATEGORIES.CHANNEL_ACTIVATION);
            }
            // The map key comes from the activity payload, while the confirmation list is matched
            // by the channel's session ID.
            this.mActivatedChannels.put(sessionEvent.mChannelActivity.channelId, sessionEvent.mChannel);

            this.channelActivityConfirmationIDList.removeElement(sessionEvent.mChannel.getIdSession());

            WtcLog.info(TAG, "removing channelID=" + sessionEvent.mChannel.getIdSession() + " from channelActivityConfirmationIDList. " + "Updated List=" + channelActivityConfirmationIDList.toString(), WtcLog.LOG_CATEGORIES.CHANNELS);

            if (channelActivityConfirmationIDList.size() == 0) {
                // Called for its side effect of latching mIsReady; the returned boolean is not
                // used here.
                isReady();
                // The list stays empty afterwards, so later events take the else branch and the
                // all-ready notice is posted once per setUpChannelsToBeActivated call.
                informAllChannelsReady(this.allChannelsReadyRunnable);
            }

        } else if (sessionEvent.mChannel != null && !mActivatedChannels.containsKey(sessionEvent.mChannelActivity.channelId)) {
            WtcLog.info(TAG, "New channel activated " + sessionEvent.mChannel.getName(), WtcLog.LOG_CATEGORIES.CHANNEL_ACTIVATION);

            // The runnable captures this event and, on the handler thread, passes it to every
            // non-null listener.
            Runnable runnable = this.createNewChannelActivatedRunnable(sessionEvent);

            this.informNewChannelActivated(runnable);

            this.mActivatedChannels.put(sessionEvent.mChannelActivity.channelId, sessionEvent.mChannel);
        }
    }

    /**
     * Builds a one-off runnable that calls onNewChannelActivated on every registered listener
     * while holding the listener lock.
     */
    private Runnable createNewChannelActivatedRunnable(WaveSessionEvent.WaveSessionEventChannelActivity activatedEvent) {
        return new Runnable() {
            @Override
            public void run() {
                synchronized (WaveSessionChannelManager.this.mCallbacks) {
                    for (WaveSessionChannelManager.ChannelActivatedCallback callback : WaveSessionChannelManager.this.mCallbacks) {
                        if (callback != null) {
                            callback.onNewChannelActivated(activatedEvent);
                        }
                    }
                }
            }
        };
    }

    /**
     * Removing a pending post of the same runnable first keeps at most one all-ready notice
     * queued.
     */
    private void informAllChannelsReady(Runnable runnable) {
        WtcLog.info(TAG, "Informing all channels ready", WtcLog.LOG_CATEGORIES.CHANNELS, WtcLog.LOG_CATEGORIES.CHANNEL_ACTIVATION);
        channelsActivatedHandler.removeCallbacks(runnable);
        channelsActivatedHandler.post(runnable);
    }

    /**
     * Same post pattern as informAllChannelsReady; the caller passes a freshly built runnable each
     * time.
     */
    private void informNewChannelActivated(Runnable runnable) {
        channelsActivatedHandler.removeCallbacks(runnable);
        channelsActivatedHandler.post(runnable);
    }

    /**
     * A single shared instance, which lets informAllChannelsReady cancel a still-queued copy
     * before reposting.
     */
    private Runnable allChannelsReadyRunnable = new Runnable() {

        @Override
        public void run() {
            synchronized (WaveSessionChannelManager.this.mCallbacks) {
                for (WaveSessionChannelManager.ChannelActivatedCallback callback : WaveSessionChannelManager.this.mCallbacks) {
                    if (callback != null) {
                        callback.onAllChannelsReady();
                    }
                }
            }

        }

    };

    /**
     * Applies a server config change to local state. Only added channels and reactivate-required
     * changes alter anything, and the info list is re-sorted after every change.
     */
    public void onConfigChange(WaveSessionEvent.WaveSessionEventConfigChange sessionEvent) {
        final int channelId = sessionEvent.mChannelId;
        final int changeType = sessionEvent.mChangeType;
        WtcLog.info(TAG, "onConfigChange: changeType=" + WtcpConstants.WtcpConfigChange.toString(changeType) + ", channelId=" + channelId, WtcLog.LOG_CATEGORIES.CHANNELS);

        switch (changeType) {
            case 1: // channel added
                WtcLog.info(TAG, "onConfigChange: ChannelAdded: id=" + channelId, WtcLog.LOG_CATEGORIES.CHANNELS);
                // An added ID is tracked only while the list is under the preferences' maximum;
                // beyond it the ID is not recorded.
                if (this.activatingOrActivatedChannels.size() < this.mPreferences.getChannelsToActivateMax()) {
                    WtcLog.info(TAG, "activatingOrActivatedChannels.addElement(" + sessionEvent.mChannelId + ")", WtcLog.LOG_CATEGORIES.CHANNELS);
                    this.activatingOrActivatedChannels.addElement(new WtcInt32(sessionEvent.mChannelId));
                }
                break;

            case 2: // channel removed
                WtcLog.info(TAG, "onConfigChange: ChannelRemoved: id=" + channelId, WtcLog.LOG_CATEGORIES.CHANNELS);
                break;

            case 3: // channel changed, reactivation required
                WtcLog.info(TAG, "onConfigChange: ChangedReactivateRequired: id=" + channelId, WtcLog.LOG_CATEGORIES.CHANNELS);
                // Local state is cleared first, so the following activate re-adds the channel
                // through onChannelActivate. The name is then copied into any sorted info still
                // holding this ID.
                this.onChannelDeactivate(channelId);
                this.activate(channelId, true);
                this.updateChannelNameInAllChannelsInfosSorted(channelId);
                break;

            case 4: // channel changed, no reactivation required
                WtcLog.info(TAG, "onConfigChange: ChannelChangedReactivateNotRequired: id=" + channelId, WtcLog.LOG_CATEGORIES.CHANNELS);
                break;
        }

        this.mAllChannelInfosSorted.sort();
    }

    /**
     * Copies the client channel's current name into the first sorted info with this ID. Returns
     * without change if the channel is unknown or no info matches.
     */
    public void updateChannelNameInAllChannelsInfosSorted(int channelId) {
        WtcClientChannel channelChange = this.getChannel(channelId);
        if (channelChange != null) {
            Enumeration<WtcpChannelInfo> channelInfos = this.mAllChannelInfosSorted.elements();
            WtcpChannelInfo channelInfo;

            do {
                if (!channelInfos.hasMoreElements()) {
                    return;
                }

                channelInfo = channelInfos.nextElement();
            } while (channelInfo.id != channelId);

            channelInfo.name = channelChange.getName();
        }
    }

    /**
     * Overwrites the client channel's name field, then mirrors it into the sorted info list;
     * unknown IDs are ignored.
     */
    public void updateChannelNameInAllChannelsInfosSorted(int channelId, String channelName) {
        WtcClientChannel channelChange = this.getChannel(channelId);
        if (channelChange != null) {
            channelChange.mName = channelName;
            this.updateChannelNameInAllChannelsInfosSorted(channelId);
        }
    }

    /**
     * Returns a new list holding the first min(size, preference maximum) preferred IDs, so
     * callers' edits do not touch the internal list. For example, 12 IDs with a maximum of 8
     * yields the first 8.
     */
    public WtcpChannelIdList getPreferredChannelsIdList() {
        WtcpChannelIdList retList = new WtcpChannelIdList();
        for (int i = 0; i < mPreferredChannelsIdList.size(); i++) {
            if (i >= mPreferences.getChannelsToActivateMax()) {
                break;
            }
            retList.addElement(mPreferredChannelsIdList.elementAt(i));
        }
        return retList;
    }

    /**
     * Returns the live list, not a copy; callers see later insertions, removals and re-sorts.
     */
    public WtcpChannelInfoList getAllChannelsInfosSorted() {
        return this.mAllChannelInfosSorted;
    }

    /**
     * Null until isReady is true, so callers must check; otherwise an enumeration over the
     * concurrent map's live values.
     */
    public Enumeration<WtcClientChannel> getActivatedChannels() {
        return isReady() ? Collections.enumeration(this.mActivatedChannels.values()) : null;
    }

    public int getActivatedChannelsSize() {
        return this.mActivatedChannels.size();
    }

    public Enumeration<WtcClientChannel> getAllChannels() {
        return this.mClientChannelManager.getChannels();
    }


    /**
     * Snapshots all client channels into a list and keeps those currently muted, whether or not
     * they are activated.
     */
    public List<WtcClientChannel> getMutedChannels() {
        final List<WtcClientChannel> allChannels = Collections.list(getAllChannels());
        final List<WtcClientChannel> mutedChannels = new ArrayList<>();

        for (WtcClientChannel channel : allChannels) {
            if (channel.isMuted()) {
                mutedChannels.add(channel);
            }
        }

        return mutedChannels;
    }

    public WtcClientChannel getChannel(int idSession) {
        return this.mClientChannelManager.getChannel(idSession);
    }

    /**
     * Computes readiness over the preferred IDs known to the client channel manager. Each must be
     * activated, and its mute state must match the saved preference, with a missing model counting
     * as unmuted. Unknown IDs are skipped, an empty list yields true, and the first mismatch ends
     * the scan.
     */
    public boolean isReady() {
        try {
            WtcLog.info(TAG, "+isReady()");

            if (!this.mIsReady) {
                boolean isReady = true;

                Map<Integer, WaveChannelModel> channelPreferences = this.mPreferences.getChannels();

                if (this.mPreferredChannelsIdList != null) {
                    Enumeration<WtcInt32> channelInfos = this.mPreferredChannelsIdList.elements();

                    while (channelInfos.hasMoreElements()) {
                        final int channelId = channelInfos.nextElement().value;

                        WtcClientChannel channel = this.mClientChannelManager.getChannel(channelId);
                        WaveChannelModel channelPreference = channelPreferences.get(channelId);

                        if (channel != null) {
                            WtcLog.info(TAG, "isReady: Checking channelPreference=" + channelPreference, WtcLog.LOG_CATEGORIES.CHANNELS);
                            if (!channel.isActivated()) {
                                WtcLog.warn(TAG, "isReady: channelId=" + channelId + " not activated; isReady=false", WtcLog.LOG_CATEGORIES.CHANNELS);
                                isReady = false;
                                break;
                            }

                            final boolean mutedPreference = channelPreference != null && channelPreference.getIsMuted();
                            final boolean mutedActual = channel.isMuted();

                            if (mutedActual != mutedPreference) {
                                WtcLog.warn(TAG, "isReady: channelId=" + channelId + " mutedActual(" + mutedActual + ") != mutedPreference(" + mutedPreference + "); ; isReady=false", WtcLog.LOG_CATEGORIES.CHANNELS);
                                isReady = false;
                                break;
                            }

                            WtcLog.info(TAG, "isReady: channelId=" + channelId + " READY", WtcLog.LOG_CATEGORIES.CHANNELS);
                        }
                    }
                }

                this.mIsReady = isReady;
            }

            // The finally block logs the cached value on every return path.
            return this.mIsReady;
        } finally {
            WtcLog.info(TAG, "-isReady() return " + this.mIsReady);
        }
    }

    /**
     * Mutes the preferred channels without touching the saved preferences; this call passes a
     * boolean, unlike the integer form used elsewhere.
     */
    public void muteAllChannelsWithoutSaving() {
        WtcLog.info(TAG, "muteAllChannelsWithoutSaving()");
        this.mClientChannelManager.mute(mPreferredChannelsIdList, true);
    }

    /**
     * Collects activated channels whose saved model says muted and sends them to the client
     * channel manager with the value 2. Unmuted channels and channels with no saved model are left
     * out.
     */
    public void restoreChannelMuteStatesFromPreferences() {
        // Get list of activatedChannels that need to be muted
        WtcpChannelIdList channelsToRestoreMutes = new WtcpChannelIdList();

        WtcClientChannel[] clientChannels = this.mClientChannelManager.getAllChannelsListCopy();
        for (int i = 0; i < clientChannels.length; i++) {
            WtcClientChannel clientChannel = clientChannels[i];
            if (!clientChannel.isActivated()) continue;

            WaveChannelModel waveChannelModel = this.mPreferences.getChannel(clientChannel.getIdSession().value);
            if (waveChannelModel == null || !waveChannelModel.getIsMuted()) continue;

            channelsToRestoreMutes.addElement(clientChannel.getIdSession());
        }

        WtcLog.info(TAG, "restoreChannelMuteStatesFromPreferences: channelsToRestoreMutes=" + channelsToRestoreMutes, WtcLog.LOG_CATEGORIES.CHANNELS);
        this.mClientChannelManager.mute(channelsToRestoreMutes, 2);
    }

    /**
     * Ignores a callback that is already registered, so each listener is notified at most once per
     * dispatch.
     */
    public void addListener(WaveSessionChannelManager.ChannelActivatedCallback callback) {
        synchronized (mCallbacks) {
            if (!mCallbacks.contains(callback)) {
                mCallbacks.add(callback);
            }
        }
    }

    /**
     * Removing a callback that was never registered does nothing.
     */
    public void removeListener(WaveSessionChannelManager.ChannelActivatedCallback callback) {
        synchronized (mCallbacks) {
            if (mCallbacks.contains(callback)) {
                mCallbacks.remove(callback);
            }
        }
    }

    /**
     * Package-private listener contract. onAllChannelsReady runs after all awaited IDs report
     * activity, and onNewChannelActivated runs for later first-time activity; both run on the
     * background handler thread under the listener lock.
     */
    interface ChannelActivatedCallback {
        void onAllChannelsReady();
        void onNewChannelActivated(WaveSessionEvent.WaveSessionEventChannelActivity sessionEvent);
    }
}
