/*
 * Shows the event screen for a single endpoint (one person) rather than a group, and handles
 * private calls, text messages and push-to-talk with that person. setupFragment builds a
 * WSDKEndpoint from the argument bundle into mRenderable and sends the server a filter keyed on
 * its username; it runs both in onCreateView and again on every onResume. A weak-reference handler
 * is attached to the session in onResume and detached in onDestroy, and it passes session messages
 * to handleMessage. There the code hangs up, leaves the screen or updates the call view. The
 * personGoneWhileInPrivateCall flag carries a departure seen during a private call over to the
 * later hangup message, and pause and destroy remove the server filter again.
 */
package com.zalvidor.wave512;

import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvidor.wave512.thinclient.client.WtcClientEndpointLocation;
import com.zalvidor.wave512.thinclient.logging.WtcLog;
import com.zalvidor.wave512.thinclient.model.WSDKEndpoint;
import com.zalvidor.wave512.thinclient.model.WSDKGroupModel;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpEndpointCountChanged;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpStringList;
import com.zalvidor.wave512.thinclient.session.WtcWeakReferenceHandler;

import java.util.ArrayList;

public class FragmentEventEndpoint extends FragmentEvent
{
    public static final String FRAGMENT_TAG = "EVENT_ENDPOINT";
    private static final String TAG = WtcLog.TAG(FragmentEventEndpoint.class);

    /**
     * Holds the fragment only weakly, so a pending message does not keep a destroyed fragment
     * alive. Between onResume and onDestroy it also receives messages while the fragment is
     * paused.
     */
    private final WtcWeakReferenceHandler<FragmentEventEndpoint> mHandler = new WtcWeakReferenceHandler<FragmentEventEndpoint>(
        this)
    {
        @Override
        protected void handleMessage(FragmentEventEndpoint reference, Message msg)
        {
            reference.handleMessage(msg);
            if (mRenderable.getRenderableType() == 1
                && ((WSDKEndpoint)mRenderable).getIdentifier() == null)
            {
                WSDKEndpoint endpoint = mData.getEndpointByIdentifier(((WSDKEndpoint)mRenderable).getIdentifier());
                if (endpoint != null && endpoint.getIdentifier() != null)
                {
                    ((WSDKEndpoint)mRenderable).setIdentifier(endpoint.getIdentifier());
                }
            }
        }
    };

    private void handleMessage(Message msg)
    {
        switch (msg.what)
        {
        case 101:
        // Both a client disconnect and a device connection change end the call as a self hangup
        // with failure code 0.
        case 300:
            String s = (msg.what == 101) ? "CLIENT DISCONNECTED"
                : "DEVICE_CONNECTION_STATE_CHANGE";
            WtcLog.debug(TAG, "       handleMessage - " + s, WtcLog.LOG_CATEGORIES.DATA);
            onHangup(true, 0);
            break;
        case 916:
            WtcLog.debug(TAG, "       handleMessage - PERSON_GONE", WtcLog.LOG_CATEGORIES.DATA);
            final WSDKEndpoint disconnectedEndpoint = (WSDKEndpoint)msg.obj;
            WSDKEndpoint renderableEndpoint = (WSDKEndpoint)mRenderable;
            // This only applies when the departed endpoint has the same username as this screen's
            // person and no endpoints remain under that username. The screen closes at once unless
            // a private call is active. In that case the exit waits for the hangup message,
            // through the flag.
            if (WSDKEndpoint.areUsernamesEqual(disconnectedEndpoint, renderableEndpoint))
            {
                if (mData.getEndpointsByUsername(renderableEndpoint.getUsername()).size() == 0)
                {
                    // We aren't in a call and the user has no other devices.
                    if (!mPushToTalkManager.isInPrivateCallState())
                    {
                        callBackPressedOnActivityHome();
                    }
                    else
                    {
                        personGoneWhileInPrivateCall = true;
                    }
                }
            }
            break;
        case 448:
            WtcLog.debug(TAG, "       handleMessage - PRIVATE_CALL_PROCEEDING", WtcLog.LOG_CATEGORIES.DATA,
                WtcLog.LOG_CATEGORIES.CONNECTING);
            setPrivateCallVisible();
            ((ActivityHome)getActivity()).privateCallInitiatedByClient(true);
            break;
        case 121:
            // Skipped while a private call is only being offered. Otherwise the call is marked
            // connected, the timer text is cleared, and the shown name is replaced from the open
            // private call event when it differs, ignoring case.
            if (!isInOfferedPrivateCall)
            {
                privateCallConnected = true;
                mTimer.setText("");
                mPrivateCallEvent = mSession.getDataController().getNullEndDatePrivateCallEvent();
                if (mPrivateCallEvent != null && mWho != null && mWho.getText() != null
                    && mPrivateCallEvent.getDisplayName() != null)
                {
                    if (!mWho.getText().toString().equalsIgnoreCase(mPrivateCallEvent.getDisplayName()))
                    {
                        mWho.setText(mPrivateCallEvent.getDisplayName());
                    }
                }
            }
            break;
        case 123:
            // arg1 is passed through as the failure code. The deferred departure check runs only
            // afterwards and counts the username's endpoints again, so the screen stays open if
            // the person came back during the call.
            onHangup(false, (int)msg.arg1);
            if (personGoneWhileInPrivateCall)
            {
                personGoneWhileInPrivateCall = false;
                WSDKEndpoint ep = (WSDKEndpoint)mRenderable;
                if (mData.getEndpointsByUsername(ep.getUsername()).size() == 0)
                {
                    this.callBackPressedOnActivityHome();
                }
            }
            break;
        case 624:
        case 625:
        {
            // Marks the group as extended and backs out of this screen; case 621 does the same
            // only when the reported endpoint count exceeds the server limit.
            WSDKGroupModel group = mData.getGroupByIdentifier(mGroupId);
            if (group != null)
            {
                group.setExtendedBehavior(true);
            }
            getActivity().onBackPressed();
            break;
        }
        case 621:
        {
            WtcpEndpointCountChanged message = (WtcpEndpointCountChanged)msg.obj;
            WtcLog.debug(TAG, "Messages.ENDPOINT_FILTER_COUNT_CHANGED - " + message);
            if (message.endpointCountExceedsServerLimit())
            {
                WSDKGroupModel group = this.mData.getGroupByIdentifier(mGroupId);
                if (group != null)
                {
                    group.setExtendedBehavior(true);
                }
                getActivity().onBackPressed();
            }
            break;
        }
        default:
            break;
        }
    }

    /**
     * Does nothing when mActivityHome is null. Otherwise it first backs out and then reports the
     * departure with an endpoint that carries only the display name.
     */
    private void callBackPressedOnActivityHome()
    {
        if (mActivityHome != null)
        {
            mActivityHome.onBackPressed();
            mActivityHome.onPersonGone(new WSDKEndpoint(null, ((WSDKEndpoint)mRenderable).getDisplayName(), null, null,
                null, false, null));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        isGooglePlayPresent = ((ActivityHome)getActivity()).isGooglePlayPresent();
        // setupApplication clears member filters on the server before setupFragment sends this
        // person's filter, so only the single-endpoint filter remains.
        setupApplication();
        setupFragment(getArguments());

        mView = inflater.inflate(R.layout.fragment_event, container, false);

        replaceMapFragmentWithFeed();

        mListenOnlyText = (TextView)mView.findViewById(R.id.textview_eventfragment_listenonly_text);
        mListenOnlyText.setVisibility(View.GONE);

        mComposeBar = (LinearLayout)mView.findViewById(R.id.linearlayout_eventfragment_compose_bar);

        View extendedBehaviorText = mView.findViewById(R.id.eventfragment_extendedbehavior_text);
        View extendedBehaviorLine = mView.findViewById(R.id.eventfragment_extendedbehavior_bottom_line);
        if (extendedBehaviorText != null && extendedBehaviorLine != null)
        {
            extendedBehaviorText.setVisibility(View.GONE);
            extendedBehaviorLine.setVisibility(View.GONE);
        }

        // isTXable() is asked again only while the field is false; a true value is never
        // recomputed here.
        if (!isTXable)
            isTXable = isTXable();

        createTextMessageView(mView);
        createDockedPttView(mView);
        createUndockedPttView(mView);
        createPrivateCallView(mView);
        createFeedMapView(mView);

        mShowContainer = new ArrayList<>();
        mAdapter = new AdapterShow(getActivity(), mShowContainer);

        if (!isTXable)
            this.setTextableGone();

        setHasOptionsMenu(true);

        setViewForSmallPTT();

        setPrivateCallGone();

        if (getArguments() != null)
        {
            // A true "feed or map" argument opens the map view instead of the default feed.
            boolean mapPinClick = getArguments().getBoolean("feed or map", false);
            if (mapPinClick)
                showMap();
        }
        setupKeyboardListener(container);

        setupCellularWarning();

        return mView;
    }

    @Override
    protected void setupApplication()
    {
        super.setupApplication();
        if (mEndpointFilterManager != null)
            mEndpointFilterManager.clearMembersFiltersFromServer();
    }

    @Override
    protected void setupFragment(Bundle bundle)
    {
        // The bundle must not be null, because every key is read without a check. These keys are
        // the ones callers use to describe the person.
        String identifier = bundle.getString("home group or person id");
        String displayName = bundle.getString("name");
        String username = bundle.getString("username");
        String phoneNumber = bundle.getString("phone number");
        WtcClientEndpointLocation endpointLocation = bundle.getParcelable("location extra");
        mRenderable = new WSDKEndpoint(identifier, displayName, phoneNumber, username, null, endpointLocation, null,
            false, null);
        mName = ((WSDKEndpoint)mRenderable).getDisplayName();

        if (mRenderable == null)
            this.mRenderable = mData.getEndpointByPhoneNumber(bundle.getString("name"), phoneNumber);

        if (mRenderable != null)
        {
            // Filters endpoints on the "UN" property equal to this username and requests the fixed
            // property list below. Because onResume runs setupFragment again, the filter is sent
            // again each time the fragment resumes.
            WtcpStringList endpointPropertiesAndValuesFilter = new WtcpStringList(new String[] { "UN", username });
            String endpointPropertyFilters = "%EP_SPC_ID;N;UN;LOC";
            mSession.getEndpointFilterManager().createAndSendSPCFilter(endpointPropertiesAndValuesFilter,
                endpointPropertyFilters, "");
        }

        super.setupFragment(bundle);

        // Calls setPTTPerson only after the base setup has run.
        setPTTPerson();
    }

    public void hangupPrivateCall()
    {
        // Ends the call as a self hangup only while a private call is in progress.
        if (mPushToTalkManager.isInPrivateCallState())
        {
            this.onHangup(true, 0);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Rebuilds mRenderable and resends the filter before the handler is attached, so messages
        // arriving after this see the current endpoint.
        setupFragment(getArguments());
        if (mSession != null)
        {
            mSession.attach(mHandler);
        }
        super.refreshPTTButtonState();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // The private call view is hidden on pause, and the server filter is kept for as long as
        // the call stays connected. onDestroy removes it in every case.
        if (mPushToTalkManager.getIsInConnectedPrivateCall())
        {
            setPrivateCallGone();
        }

        if (mEndpointFilterManager != null && !mSession.getPushToTalkManager().getIsInConnectedPrivateCall())
            mEndpointFilterManager.clearSPCFilterFromServer();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (mSession != null)
        {
            mSession.detach(mHandler);
        }

        if (mEndpointFilterManager != null)
            mEndpointFilterManager.clearSPCFilterFromServer();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
        // Hides the mute toggle and the show-members item, which the base menu provides and which
        // are hidden on a one-person screen.
        MenuItem mMenuMuteToggle = menu.findItem(R.id.event_options_menu_feed_mute);
        if (mMenuMuteToggle != null)
        {
            mMenuMuteToggle.setVisible(false);
        }
        MenuItem mMenuShow = menu.findItem(R.id.event_options_menu_feed_show_members);
        if (mMenuShow != null)
        {
            mMenuShow.setVisible(false);
        }
    }

    @Override
    protected void createTextMessageView(View view)
    {
        super.createTextMessageView(view);
        mSendBtn = (TextView)view.findViewById(R.id.button_eventfragment_send_btn);
        mSendBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Empty text is ignored. After a send the field is cleared and the length display
                // refreshed, the same steps as the keyboard send action in showTextMessaging.
                if (mTextMessage.getText().length() > 0)
                {
                    mData.sendPrivateTextMessage((WSDKEndpoint)mRenderable, mTextMessage.getText().toString());
                    mTextMessage.setText("");
                    updateTextMessageLengthDisplay();
                }
            }
        });
    }

    @Override
    protected void createDockedPttView(View view)
    {
        super.createDockedPttView(view);
        mPttUndockButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The big PTT view is opened only while the cancel button is gone.
                if (mCancelBtn != null && mCancelBtn.getVisibility() == View.GONE)
                {
                    setBigPttVisible();
                    setPttGone();
                    setFeedGone();
                    setTextMessageGone();
                }
            }
        });
    }

    @Override
    protected void setPttVisible()
    {
        // When transmit is allowed, the small PTT button and its pulse replace the text toggle and
        // undock button. Otherwise the feed shows with the listen-only notice and every input is
        // hidden.
        if (isTXable)
        {
            mTextMessageToggleButton.setVisibility(View.GONE);
            mPttUndockButton.setVisibility(View.GONE);
            mPtt.setVisibility(View.VISIBLE);
            mPttPulse.setVisibility(View.VISIBLE);
        }
        else
        {
            this.setTextableGone();
            this.setPttGone();
            this.setBigPttGone();
            this.setTextMessageGone();
            this.setFeedVisible();

            mListenOnlyText.setVisibility(View.VISIBLE);
        }
        super.setPttVisible();
    }

    @Override
    public boolean isTXable()
    {
        // Endpoint screens always report that they may transmit, which isTXable in onCreateView
        // picks up.
        return true;
    }

    @Override
    protected void showTextMessaging()
    {
        mTextMessage.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                boolean retVal = false;
                if (actionId == EditorInfo.IME_ACTION_SEND)
                {
                    if (mTextMessage.getText().length() > 0)
                    {
                        mData.sendPrivateTextMessage((WSDKEndpoint)mRenderable, mTextMessage.getText().toString());
                        mTextMessage.setText("");
                        updateTextMessageLengthDisplay();
                    }
                    // The send action is consumed even for empty text, so the keyboard does not
                    // handle it further.
                    retVal = true;
                }
                return retVal;
            }
        });

        super.showTextMessaging();
    }

    @Override
    protected void createFeedMapView(View view)
    {
        super.createFeedMapView(view);
        mFeedButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Acts only while the map is shown. It swaps which button is clickable and
                // highlighted, then puts the feed back.
                if (mFragment instanceof FragmentMap)
                {
                    mFeedButton.setClickable(false);
                    mMapButton.setClickable(true);
                    mFeedButton.setTextColor(getResources().getColor(R.color.fragmentevent_button_primary_color));
                    mMapButton.setTextColor(getResources().getColor(R.color.fragmentevent_button_secondary_color));

                    replaceMapFragmentWithFeed();
                }
            }
        });
    }

    @Override
    public void onHangup(boolean isSelfHangup, int failed)
    {
        // Resets to the small PTT layout. While the button is still pressed, both PTT images get
        // the pressed drawable before the base hangup runs.
        setViewForSmallPTT();
        if (isPressed)
        {
            mPtt.setImageResource(AdapterShow.getPttDrawable(true, true));
            mBigPttBtn.setImageResource(AdapterShow.getPttDrawable(true, true));
        }
        super.onHangup(isSelfHangup, failed);
    }

}
