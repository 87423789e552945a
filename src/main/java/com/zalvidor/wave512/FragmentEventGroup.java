/*
 * Shows the event screen for one talk group, extending FragmentEvent with group-specific
 * push-to-talk (PTT), text and mute behaviour. setupFragment resolves the group from the "group
 * id" argument through mData, and every later step casts mRenderable to WSDKGroupModel.
 * onCreateView builds the views and picks the big or small PTT layout from the preference and from
 * whether the group can transmit. mHandler receives session messages while attached, from onResume
 * until onDestroy. When the group's client channel is not known yet, the transmit check and the
 * mute menu item retry after a delay.
 */
package com.zalvidor.wave512;

import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvidor.wave512.thinclient.client.WtcClient;
import com.zalvidor.wave512.thinclient.client.WtcClientChannel;
import com.zalvidor.wave512.thinclient.client.WtcClientChannelManager;
import com.zalvidor.wave512.thinclient.logging.WtcLog;
import com.zalvidor.wave512.thinclient.model.WSDKGroupModel;
import com.zalvidor.wave512.thinclient.session.WaveSessionEvent;
import com.zalvidor.wave512.thinclient.session.WtcWeakReferenceHandler;
import com.zalvidor.wave512.thinclient.util.WtcInt32;

import java.util.ArrayList;

public class FragmentEventGroup extends FragmentEvent {
    public static final String FRAGMENT_TAG = "EVENT_GROUP";
    private static final String TAG = WtcLog.TAG(FragmentEventGroup.class);
    /**
     * Set only in onPrepareOptionsMenu, so it is null until the menu is prepared; updateMuteIcon
     * checks for that.
     */
    private MenuItem mMenuMuteToggle;

    /**
     * Forwards each message it receives to the fragment's handleMessage. The same handler also
     * runs the delayed transmit rechecks, so clearing it in onDestroy stops both.
     */
    private final WtcWeakReferenceHandler<FragmentEventGroup> mHandler = new WtcWeakReferenceHandler<FragmentEventGroup>(this) {
        @Override
        protected void handleMessage(FragmentEventGroup reference, Message msg) {
            reference.handleMessage(msg);
        }
    };

    private void handleMessage(Message msg) {
        switch (msg.what) {
            case 907:
                WtcLog.debug(TAG, "handleMessage(GROUP_DATA_CHANGED)");
                // Only renderable type 0 is treated as a group. A group with no name or identifier
                // is reloaded from the arguments instead. The title changes only on a
                // case-insensitive difference, so "alpha" replacing "Alpha" keeps the old title.
                if (mRenderable.getRenderableType() == 0) {
                    WSDKGroupModel group = (WSDKGroupModel)mRenderable;
                    if (group.getGroupName() != null && group.getIdentifier() != null) {
                        if (group.getGroupName() != null && mName != null) {
                            if (!group.getGroupName().equalsIgnoreCase(mName)) {
                                mName = group.getGroupName();
                                mActionBar.setTitle(mName);
                            }
                        }
                    } else {
                        setupFragment(getArguments());
                    }
                }
                break;
            // Both message codes refresh the same two pieces of UI state.
            case 449:
            case 450:
                checkExtendedBehavior();
                updateMuteIcon();
                break;
            case 108:
                WtcLog.debug(TAG, "handleMessage(CHANNEL_DEACTIVATED)");
                WaveSessionEvent.WaveSessionEventChannelDeactivated sessionEvent = (WaveSessionEvent.WaveSessionEventChannelDeactivated) msg.obj;
                // The numeric channel id is turned into a string so it can be compared with the
                // group's string identifier. For example, id 42 becomes "42" and matches
                // identifier "42", which shows the deactivated dialog and leaves the screen.
                String clientChanId = String.valueOf(sessionEvent.mChannel.getIdUnique());
                String currentGroupId = ((WSDKGroupModel) mRenderable).getIdentifier();
                if (clientChanId.equals(currentGroupId)) {
                    ((ActivityHome)getActivity()).showTGDeactivatedDialog(mName);
                    getActivity().onBackPressed();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // setupFragment must run before the views are built, because the layout choices below read
        // mRenderable and isTXable.
        isGooglePlayPresent = ((ActivityHome)getActivity()).isGooglePlayPresent();
        setupApplication();
        setupFragment(getArguments());

        mView = inflater.inflate(R.layout.fragment_event, container, false);

        if ( getChildFragmentManager().findFragmentByTag("MAP") == null )
            replaceMapFragmentWithFeed();

        WSDKGroupModel group = (WSDKGroupModel) mRenderable;
        // Seeds the flag from the endpoint count. checkExtendedBehavior can later set it to true
        // but never clears it.
        isExtendedBehavior = group.endpointCountExceedsServerLimit();

        mExtendedBehaviorLayout = ((LinearLayout) mView.findViewById(R.id.linearlayout_eventfragment_extendedbehavior_layout));
        mExtendedBehavior = ((TextView) mView.findViewById(R.id.eventfragment_extendedbehavior_text));
        mExtendedBehaviorLine =  ((View) mView.findViewById(R.id.eventfragment_extendedbehavior_bottom_line));
        mListenOnlyText = ((TextView) mView.findViewById(R.id.textview_eventfragment_listenonly_text));

        // Hidden at first. setPttVisible shows it for a listen-only group, and a successful
        // transmit recheck hides it again.
        mListenOnlyText.setVisibility(View.GONE);

        mComposeBar = (LinearLayout) mView.findViewById(R.id.linearlayout_eventfragment_compose_bar);

        // Queried only while still false. An unknown channel yields false and schedules the
        // delayed recheck.
        if(!isTXable)
            isTXable = isTXable();

        // pass mView because it is needed to get access to the child views
        createTextMessageView(mView);
        createDockedPttView(mView);
        createUndockedPttView(mView);
        createPrivateCallView(mView);
        createFeedMapView(mView);

        // With a MAP child fragment already present, only the map button's selected look is
        // restored.
        if ( getChildFragmentManager().findFragmentByTag("MAP") == null )
            replaceMapFragmentWithFeed();
        else
            showMapButtonSelected();

        mShowContainer = new ArrayList<>();
        mAdapter = new AdapterShow(getActivity(), mShowContainer);

        if (!isTXable)
            setTextableGone();

        setHasOptionsMenu(true);

        // Picks one of three layouts. Big PTT needs both the preference and transmit rights.
        // Without transmit rights the small button is shown, and the preference is set back to
        // true so the stored big-PTT choice is kept for the recheck to read.
        if ( mPreferences.getBigPTT() && isTXable) {

            // make big views visible (initialization is done by super)
            setBigPttVisible();

            // and set normal stuff invisible - single layer / multiple layers doesn't matter
            setPttGone();
            setFeedGone();
            setTextMessageGone();
       }
       else if ( mPreferences.getBigPTT() && !isTXable)
       {

           // set view to small PTT button
           setViewForSmallPTT();

           mPreferences.setBigPTT( true );

       }
        else
        {
            setViewForSmallPTT();
        }

        setPrivateCallGone();

        // check if Action came from pressing a map pin; if so, open the map view
        if (getArguments() != null) {
            // True when the screen was opened by tapping a map pin, in which case the map opens
            // instead of the feed.
            boolean mapPinClick  = getArguments().getBoolean("feed or map", false);
            if (mapPinClick) showMap();
        }

        setupKeyboardListener(container);

        // Must follow createFeedMapView, because it enables or greys out mMapButton.
        checkExtendedBehavior();

        setupCellularWarning();

        return mView;

    }

    @Override
    protected void setupFragment(Bundle bundle) {
        // Requires a non-null bundle carrying "group id". The group is looked up again on every
        // call, so it reflects the latest data in mData.
        mGroupId = bundle.getString("group id");
        mRenderable = mData.getGroupByIdentifier(mGroupId);
        mName = ((WSDKGroupModel) mRenderable).getGroupName();
        super.setupFragment(bundle);
        setPTTGroup();
    }

    @Override
    public void onResume() {

        // Re-resolves the group on each resume. A group that no longer has an identifier sends the
        // user back.
        setupFragment(getArguments());
        String chanId = ((WSDKGroupModel)mRenderable).getIdentifier();
        if (chanId == null) {
            getActivity().onBackPressed();
        }

        checkExtendedBehavior();
        updateMuteIcon();

        // Attaching here and detaching in onDestroy limits message delivery to that window.
        if (mSession != null)
            mSession.attach(mHandler);

        super.onResume();

        super.refreshPTTButtonState();
    }

    /**
     * Greys out the map button and shows the overload notice when either the fragment flag or the
     * group's own flag is set. That sets the fragment flag, so the state sticks until the fragment
     * is destroyed. The opacities come from dimension resources.
     */
    private void checkExtendedBehavior()
    {
        WSDKGroupModel group = (WSDKGroupModel) mRenderable;

        TypedValue outValue = new TypedValue();

        if( ! isExtendedBehavior && !group.isExtendedBehavior())
        {
            // enable the map button
            mMapButton.setEnabled( true );
            getResources().getValue(R.dimen.active_opacity, outValue, true);
            mMapButton.setAlpha(outValue.getFloat());
            mExtendedBehavior.setVisibility( View.GONE );
            mExtendedBehaviorLine.setVisibility( View.GONE );

        }
        else
        {
            // gray out the map button
            isExtendedBehavior = true;
            mMapButton.setEnabled( false );
            getResources().getValue(R.dimen.inactive_opacity, outValue, true);
            mMapButton.setAlpha(outValue.getFloat());

            // set message
            String extendedBehaviorText = String.format(getString(R.string.feed_server_overload_formatted), ((WSDKGroupModel) mRenderable).getMemberCount());
            mExtendedBehavior.setText(extendedBehaviorText);
            mExtendedBehavior.setVisibility( View.VISIBLE );
            mExtendedBehaviorLine.setVisibility( View.VISIBLE );

        }
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mSession != null)
			mSession.detach(mHandler);
		// Drops pending messages and delayed runnables, including any queued transmit recheck.
		mHandler.removeCallbacksAndMessages(null);
        if (mRenderable != null) {
            ((WSDKGroupModel) mRenderable).setExtendedBehavior(false);
        }
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
	    super.onPrepareOptionsMenu(menu);
	    // The item is hidden whenever the channel cannot be resolved through the session client.
	    // mMuteButtonRunnable is then retried after 1000 ms.
	    mMenuMuteToggle = menu.findItem(R.id.event_options_menu_feed_mute);
        if (mMenuMuteToggle != null) {

            String chan = ((WSDKGroupModel)mRenderable).getIdentifier();
            if (chan != null && mSession.getClient() != null && mSession.getClient().getChannelManager() != null) {

                WtcClientChannelManager clientChannelManager = mSession.getClient().getChannelManager();
                // The identifier must be a decimal integer string, because Integer.valueOf throws
                // NumberFormatException otherwise.
                WtcInt32 channId = new WtcInt32(Integer.valueOf(chan));

                if (channId != null) {

                    WtcClientChannel clientChannel = clientChannelManager.getChannel(channId);
                    if (clientChannel != null) {

                        // once we have the clientchannel we can set the muted state
                        isMuted = clientChannel.isMuted();
                        // The icon follows the channel's current mute state each time the menu is
                        // prepared.
                        mMenuMuteToggle.setIcon(clientChannel.isMuted() ? R.drawable.ic_speaker_mute : R.drawable.ic_speaker);
                        updateMuteIcon();
                    } else {
                        mMenuMuteToggle.setVisible(false);

                        // wait to see if it's a timing issue and item will show up later again
                        mMuteButtonHandler.postDelayed(mMuteButtonRunnable, 1000L);
                    }

                } else {
                    mMenuMuteToggle.setVisible(false);

                    // wait to see if it's a timing issue and item will show up later again
                    mMuteButtonHandler.postDelayed(mMuteButtonRunnable, 1000L);
                }

            } else {
                mMenuMuteToggle.setVisible(false);

                // wait to see if it's a timing issue and item will show up later again
                mMuteButtonHandler.postDelayed(mMuteButtonRunnable, 1000L);
            }

        }

        final MenuItem members = menu.findItem(R.id.event_options_menu_feed_show_members);
        if (members != null) {
            boolean enabled = !isExtendedBehavior;
            // 255 is a fully opaque icon. 102 is about 40% of 255, so the members icon looks
            // dimmed while disabled.
            int alpha = enabled ? 255 : 102;
            members.setEnabled(!isExtendedBehavior);
            members.getIcon().setAlpha(alpha);
        }
	}


    @Override
    protected void createTextMessageView(View view) {

        super.createTextMessageView(view);

        mSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTextMessage.getText().length() > 0) {
                    // Sends only non-empty text, addressed to the group's identifier parsed as an
                    // integer. The field is then cleared and the length display updated.
                    mData.sendGroupTextMessage(mTextMessage.getText().toString(), Integer.valueOf(((WSDKGroupModel)mRenderable).getIdentifier()));
                    mTextMessage.setText("");
                    updateTextMessageLengthDisplay();
                }
            }
        });

    }

    @Override
    protected void createDockedPttView(View view) {

        super.createDockedPttView(view);

        // Switches to big PTT and stores that choice in preferences.
        mPttUndockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // only switch to the big PTT while the cancel button is hidden
                if ( mCancelBtn != null && mCancelBtn.getVisibility() == View.GONE ) {
                    setBigPttVisible();

                    setPttGone();
                    setFeedGone();
                    setTextMessageGone();
                    // remember the big PTT mode in preferences
                    mPreferences.setBigPTT(true);
                }
            }
        });
    }

	@Override
	protected void setPttVisible() {

        // Stores small-PTT mode first. A transmitting group gets the small controls, while a
        // listen-only group gets the feed and the listen-only text with every PTT and text control
        // hidden.
        mPreferences.setBigPTT(false);

        if ( isTXable ) {
            mTextMessageToggleButton.setVisibility( View.VISIBLE );
            mPttUndockButton.setVisibility( View.VISIBLE );
            mPtt.setVisibility( View.VISIBLE );
            mPttPulse.setVisibility(View.VISIBLE);
        }
        else
        {
            setTextableGone();
            setPttGone();
            setBigPttGone();
            setTextMessageGone();

            setFeedVisible();
            mListenOnlyText.setVisibility( View.VISIBLE );

        }

        super.setPttVisible();

	}

	@Override
	protected void setBigPttVisible() {

        // Every switch to big PTT is persisted, so later layout choices read it from mPreferences.
        super.setBigPttVisible();

        // remember the big PTT mode in preferences
        mPreferences.setBigPTT( true );

	}

    /**
     * Follows identifier, client, channel manager and client channel. The first missing link makes
     * the method return false and schedule a recheck.
     */
    @Override
    public boolean isTXable() {

        String chanId = ((WSDKGroupModel)mRenderable).getIdentifier();
        boolean isNull = true;

        if(chanId != null)
        {
            WtcInt32 chanId32 = new WtcInt32(Integer.valueOf(chanId));

            WtcClient client = mSession.getClient();
            if(client != null)
            {
                WtcClientChannelManager manager = client.getChannelManager();
                if(manager != null)
                {
                    WtcClientChannel clientChannel = manager.getChannel(chanId32);
                    if(clientChannel != null)
                    {
                        return clientChannel.getTXable();
                    }
                }
            }
        }

        // the channel is not known yet, so check again later
        if (isNull) {
            recheckIfGroupIsTXable();
        }
        return false;
    }

        /**
         * After 500 ms it calls isTXable again and reapplies the same layout rules as
         * onCreateView. While the channel is still unknown, that call schedules the next recheck,
         * so checks repeat every 500 ms until the channel appears or onDestroy clears the handler.
         */
        private void recheckIfGroupIsTXable()
        {
            WtcLog.info(TAG, "recheckIfGroupIsTXable()", WtcLog.LOG_CATEGORIES.CHANNELS);

            // The client channel for this group may not exist yet. Check again shortly and
            // adjust the UI (i.e. hide the PTT button) once it is known whether the group is TXable.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isTXable = isTXable();
                    if(mPreferences.getBigPTT() && isTXable) {

                        // make big views visible (initialization is done by super)
                        setBigPttVisible();

                        // and set normal stuff invisible - single layer / multiple layers doesn't matter
                        setPttGone();
                        setFeedGone();
                        setTextMessageGone();
                    }
                    else if(mPreferences.getBigPTT() && ! isTXable)
                    {
                        // set view to small PTT button
                        setViewForSmallPTT();
                        mPreferences.setBigPTT( true );
                    }
                    else
                    {
                        setViewForSmallPTT();
                    }
                    // Only a positive result hides the listen-only text.
                    if (isTXable) {
                        mListenOnlyText.setVisibility( View.GONE );
                    }
                }
            }, 500);

    }

    @Override
    protected void showTextMessaging() {
        // The keyboard's send action mirrors the send button. It consumes only IME_ACTION_SEND and
        // returns false for other actions so they keep their default handling.
        mTextMessage.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                    KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    if (mTextMessage.getText().length() > 0) {
                        mData.sendGroupTextMessage(mTextMessage.getText().toString(),
                                Integer.parseInt(((WSDKGroupModel)mRenderable).getIdentifier()));
                        mTextMessage.setText("");
                        updateTextMessageLengthDisplay();
                    }

                }
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    return true;
                } else {
                    return false;
                }
            }
        });

        super.showTextMessaging();
    }

    @Override
    protected void createFeedMapView(View view) {

        super.createFeedMapView(view);

        mFeedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // only act if the map fragment is currently displayed
                if ( mFragment instanceof FragmentMap ) {

                    // now the feed button becomes un-clickable and the map button clickable
                    mFeedButton.setClickable( false );
                    mMapButton.setClickable( true );

                    // we have different colors for active and non active buttons
                    mFeedButton.setTextColor(getResources().getColor(R.color.fragmentevent_button_primary_color));
                    mMapButton.setTextColor(getResources().getColor(R.color.fragmentevent_button_secondary_color));

                    replaceMapFragmentWithFeed();
                }

            }

        });

    }

    /**
     * Restores the layout after a call ends, using the same rules as onCreateView, except that an
     * active text session keeps the feed and composer in front of the small PTT.
     */
    @Override
    public void onHangup(boolean isSelfHangup, int failed) {
        if (mPreferences.getBigPTT() && isTXable) {
            setBigPttVisible();

            // and set normal stuff invisible - single layer / multiple layers doesn't matter
            setPttGone();
            setFeedGone();
            setTextMessageGone();
        } else if (isTexting) {
            setPttGone();
            setBigPttGone();
            setFeedVisible();
            setTextMessageVisible();
        } else if(mPreferences.getBigPTT() && ! isTXable) {

            // set view to small PTT button
            setViewForSmallPTT();
            // As in onCreateView, the big-PTT preference is kept true while the small button is
            // shown.
            mPreferences.setBigPTT(true);
        }
        else
        {
            setViewForSmallPTT();
        }

        super.onHangup(isSelfHangup, failed);
    }

    /**
     * Greys out and disables the mute item while the cellular off-hook preference is set. Without
     * preferences it falls back to the active look.
     */
    private void updateMuteIcon() {
        if (mMenuMuteToggle != null && mMenuMuteToggle.getIcon() != null) {

            if(mPreferences != null) {

                if(mPreferences.getCellularOffHook()) {

                    //need to gray out
                    mMenuMuteToggle.getIcon().setAlpha(getResources().getInteger(R.integer.inactive_opacity));
                    mMenuMuteToggle.setEnabled(false);
                } else {
                    mMenuMuteToggle.getIcon().setAlpha(getResources().getInteger(R.integer.active_opacity));
                    mMenuMuteToggle.setEnabled(true);

                }

            } else {

                // change the icon normal if we don't know the state
                mMenuMuteToggle.getIcon().setAlpha(getResources().getInteger(R.integer.active_opacity));
                mMenuMuteToggle.setEnabled(true);

            }

        }
    }
}
