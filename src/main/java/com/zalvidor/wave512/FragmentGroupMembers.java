/*
 * Shows the members of one group that can be acted on, with a member count and a cellular warning,
 * and opens a person's feed when a member is tapped. Dependencies are injected in onCreate.
 * onCreateView clears one server filter, resets the endpoint-map preferences and resolves the
 * group from the arguments. onResume leaves the screen if the group has no identifier, its channel
 * is gone, or it exceeds the server's endpoint limit. Otherwise it attaches the handler, sends
 * member filters for the group, loads the list and starts a self-rescheduling refresh. onPause
 * undoes the attach, the filters and the refresh, and session messages reload the list, close the
 * screen or update the warning.
 */
package com.zalvidor.wave512;

import android.location.Location;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvidor.wave512.thinclient.client.WtcClientEndpointLocation;
import com.zalvidor.wave512.thinclient.data.WSDKDataController;
import com.zalvidor.wave512.thinclient.data.WSDKPreferences;
import com.zalvidor.wave512.thinclient.logging.WtcLog;
import com.zalvidor.wave512.thinclient.model.WSDKEndpoint;
import com.zalvidor.wave512.thinclient.model.WSDKGroupModel;
import com.zalvidor.wave512.thinclient.model.WSDKRenderable;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpEndpointCountChanged;
import com.zalvidor.wave512.thinclient.session.WaveSessionController;
import com.zalvidor.wave512.thinclient.session.WaveSessionEvent;
import com.zalvidor.wave512.thinclient.session.WtcWeakReferenceHandler;
import com.zalvidor.wave512.thinclient.util.WtcInt32;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FragmentGroupMembers extends Fragment {
    private static final String TAG = WtcLog.TAG(FragmentGroupMembers.class);
    /**
     * Forwards session messages to the private handleMessage, and also serves as the timer on
     * which refreshMapPin is posted and removed.
     */
    private final WtcWeakReferenceHandler<FragmentGroupMembers> mHandler = new WtcWeakReferenceHandler<FragmentGroupMembers>(this) {
        @Override
        protected void handleMessage(FragmentGroupMembers reference, Message msg) {
            reference.handleMessage(msg);
        }
    };
    /**
     * Package-private so the application component can set these fields in onCreate.
     */
    WSDKDataController mData;
    WSDKPreferences mPreferences;
    WaveSessionController mSession;
    private ArrayList<WSDKEndpoint> mDataContainer;
    private WSDKGroupModel mGroup;
    private AdapterGroupMembers mAdapter;
    private ListView mListView;
    private View mView;//necessary for setting the cellular warning at the top of the list, which is hard coded into this layout
    private TextView mMemberCountText;
    /**
     * Each run redraws the adapter and posts itself again, so the chain continues until onPause
     * removes it; the delay comes from getNextLocationRefreshTime.
     */
    private Runnable refreshMapPin = new Runnable() {
        @Override
        public void run() {
            if (mAdapter != null)
                mAdapter.notifyDataSetChanged();
            mHandler.postDelayed(refreshMapPin, getNextLocationRefreshTime());
        }
    };
    public static final String FRAGMENT_TAG = "MEMBERS";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ApplicationWave app = (ApplicationWave) getActivity().getApplication();
        // Must come before onCreateView, which uses the injected mPreferences and mData.
        app.getComponent().inject(this);

    }

    private void handleMessage(Message msg) {
        switch (msg.what) {
            // Each of these codes only rebuilds the member list from the group model.
            case 101:
            case 115:
            case 300:
            case 907:
            case 908:
            case 915:
                loadData();
                break;
            case 108:
                WtcLog.debug(TAG, "       handleMessage - CHANNEL_DEACTIVATED", WtcLog.LOG_CATEGORIES.CHANNELS);
                WaveSessionEvent.WaveSessionEventChannelDeactivated sessionEvent = (WaveSessionEvent.WaveSessionEventChannelDeactivated) msg.obj;
                // Compares the channel's unique id, as a string, with the group identifier, so
                // mGroup must already be set when this message arrives.
                if (String.valueOf(sessionEvent.mChannel.getIdUnique()).equals(mGroup.getIdentifier())) {
                    //If the current group is deactivated, go back to the previous page
                    getActivity().onBackPressed();
                }
                break;
            case 449:
                setupCellularWarning();
                break;
            case 450:
                setupCellularWarning();
                break;
            case 621:
                WtcpEndpointCountChanged message = (WtcpEndpointCountChanged) msg.obj;
                WtcLog.debug(TAG, "Messages.ENDPOINT_FILTER_COUNT_CHANGED - " + message);
                // Only an over-limit count closes the screen, after marking the group with
                // extended behavior.
                if (message.endpointCountExceedsServerLimit()) {
                    if (mGroup != null) {
                        mGroup.setExtendedBehavior(true);
                    }
                    getActivity().onBackPressed();
                }

                break;
            case 624:
                WtcLog.debug(TAG, "Messages.ENDPOINT_FILTER_SET_SUB_ERROR_FILTER_DISABLED - ");
                if (mGroup != null) {
                    mGroup.setExtendedBehavior(true);
                }
                // This error, like the next one, marks the group and closes the screen, whether or
                // not mGroup is set.
                getActivity().onBackPressed();
                break;
            case 625:
                WtcLog.debug(TAG, "Messages.ENDPOINT_FILTER_SET_SUB_ERROR_FILTER_TRUNCATED - ");
                if (mGroup != null) {
                    mGroup.setExtendedBehavior(true);
                }
                getActivity().onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // Clears this filter on the server before the member view is built.
        if (mSession != null && mSession.getEndpointFilterManager() != null)
            mSession.getEndpointFilterManager().clearSPCFilterFromServer();

        // Resets the map preferences each time the view is built: self button off, world button
        // on, and no saved camera location.
        loadDefaultEndpointMapPreferences();

        setupFragment(getArguments());

        mView = inflater.inflate(R.layout.fragment_group_members, container, false);
        mMemberCountText = ((TextView) mView.findViewById(R.id.fragmentgroupmembers_member_number));
        mListView = (ListView) mView.findViewById(R.id.fragmentgroupmembers_list);

        mDataContainer = new ArrayList<>();

        // Relies on setupFragment having found the group, since its identifier is read here.
        mAdapter = new AdapterGroupMembers(getActivity(), mDataContainer, mSession, this, mGroup.getIdentifier());
        mListView.setAdapter(mAdapter);
        setListener();
        setHasOptionsMenu(true);
        setupCellularWarning();

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();

        if((mSession != null) && (mSession.getPushToTalkManager() != null))
        {
            // Resets push-to-talk state on resume unless a private call is in progress.
            if (!mSession.getPushToTalkManager().isInPrivateCallState()) {
                mSession.getPushToTalkManager().reset();
            }
        }

        if (mSession != null && mSession.getDataController() != null) {

            // Asks the server for member filters for this group; onPause clears them again.
            if (mSession.getEndpointFilterManager() != null)
                mSession.getEndpointFilterManager().createAndSendMembersFilters(mGroup.getIdentifier());
        }

        ActivityHome activityHome = (ActivityHome)this.getActivity();

        // The checks run in order: no identifier, then no client channel for the numeric
        // identifier, then too many endpoints; the first that holds closes the screen. The channel
        // check needs a decimal identifier for Integer.valueOf.
        if(mGroup != null && mGroup.getIdentifier() == null && activityHome != null) {
            activityHome.onBackPressed();
        } else if(activityHome != null && mSession != null && mSession.getChannelManager() != null && mSession.getChannelManager().getClientChannelManager() != null && mSession.getChannelManager().getClientChannelManager().getChannel(new WtcInt32(Integer.valueOf(mGroup.getIdentifier()))) == null) {
            activityHome.onBackPressed();
        } else if ( activityHome != null && mGroup != null && mGroup.endpointCountExceedsServerLimit()) {
            activityHome.onBackPressed();
        } else {

            // Only this branch attaches the handler and starts the refresh chain; onPause detaches
            // and removes callbacks in either case.
            if (activityHome != null)
                activityHome.setSelectedChannelAndEndpointNull();
            if (mPreferences != null && mSession.getAnalytics() != null)
                mSession.getAnalytics().sendGroupMembersVisible();
            if (mSession != null)
                mSession.attach(mHandler);
            setupFragment(getArguments());
            loadData();
            // Starts the refresh chain that refreshMapPin keeps going.
            mHandler.postDelayed(refreshMapPin, getNextLocationRefreshTime());

        }

    }

    @Override
    public void onPause() {
        super.onPause();
        if (mSession != null) {
            mSession.detach(mHandler);
            if (mSession.getEndpointFilterManager() != null)
                mSession.getEndpointFilterManager().clearMembersFiltersFromServer();
        }
        // Stops the refresh chain so it does not outlive the visible screen.
        mHandler.removeCallbacks(refreshMapPin);
    }

    private void setListener() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mDataContainer directly, which is the same list the adapter
                // shows.
                WSDKEndpoint selectedEndpoint = (WSDKEndpoint) mDataContainer.get(position);
                WSDKEndpoint selfEndpoint = mData.getSelfEndpoint();

                // Taps on one's own entry (usernames equal ignoring case), or taps made when the
                // self endpoint or its username is unknown, are only logged. Navigation also needs
                // a phone number and a group identifier.
                if (selfEndpoint != null && selfEndpoint.getUsername() != null && !selfEndpoint.getUsername().equalsIgnoreCase(selectedEndpoint.getUsername())) {
                    if (selectedEndpoint.getPhoneNumber() != null && mGroup.getIdentifier() != null) {
                        WtcLog.info(TAG, "OnItemClick:FragmentEventTransition: Display Name: " + selectedEndpoint.getDisplayName() + " Identifier: " + selectedEndpoint.getIdentifier() + " Phone Number: " + selectedEndpoint.getPhoneNumber(), WtcLog.LOG_CATEGORIES.CHANNELS, WtcLog.LOG_CATEGORIES.DATA);
                        Fragment fragment = new FragmentEventEndpoint();
                        fragment.setArguments(getEndpointDataBundle(selectedEndpoint, false));
                        launchFragmentEventPerson(fragment, "EVENT_ENDPOINT");
                    }
                } else {
                    WtcLog.info(TAG, "OnItemClick:Not Actionable    SelfPerson: " + selfEndpoint + "    ShowPerson: " + selectedEndpoint, WtcLog.LOG_CATEGORIES.CHANNELS, WtcLog.LOG_CATEGORIES.DATA);
                    if (selfEndpoint != null)
                        WtcLog.info(TAG, "    DisplayName: " + selfEndpoint.getDisplayName(), WtcLog.LOG_CATEGORIES.DATA, WtcLog.LOG_CATEGORIES.CHANNELS);
                    if (selectedEndpoint != null) {
                        WtcLog.info(TAG, "    Display Name: " + selectedEndpoint.getDisplayName() + "    Identifier: " + selectedEndpoint.getIdentifier() + "    Phone Number: " + selectedEndpoint.getPhoneNumber(), WtcLog.LOG_CATEGORIES.CHANNELS, WtcLog.LOG_CATEGORIES.DATA);
                    }
                }

            }
        });
    }

    private void loadDefaultEndpointMapPreferences() {
        // These are the map defaults each new member view starts from.
        mPreferences.setEndpointSelfButtonChecked(false);
        mPreferences.setEndpointWorldButtonChecked(true);
        mPreferences.setLastEndpointMapCameraLocation(null);
    }

    private void setupFragment(Bundle bundle) {
        String groupName = bundle.getString("name");
        String mGroupId = bundle.getString("group id");
        // The model may lack an identifier or name. If so, both are filled from the arguments. A
        // group no longer found keeps the model found before, so a reload never leaves mGroup null.
        WSDKGroupModel group = mData.getGroupByIdentifier(mGroupId);
        // A lookup that finds nothing keeps the previous model, so mGroup stays null only if no
        // lookup has ever succeeded.
        if (group != null)
            mGroup = group;

        if (mGroup != null && mGroup.getIdentifier() == null) {
            // Values from the arguments are only used when the model lacks an identifier.
            mGroup.setIdentifier(mGroupId);
            mGroup.setGroupName(groupName);
        }

        // Setup title and back button
        final ActionBar mActionBar;
        mActionBar = ((ActivityHome) getActivity()).getSupportActionBar();
        if (mActionBar != null) {
            mActionBar.setShowHideAnimationEnabled(false);
            mActionBar.setDisplayHomeAsUpEnabled(true);
            // A missing name gives an empty title rather than a null one.
            mActionBar.setTitle(groupName == null ? "" : groupName);
        } else
            getActivity().setTitle(groupName == null ? "" : groupName);
    }

    private void loadData() {
        // Initialize member list
        // If members have not been populated, grab them again
        if (mGroup.getIdentifier() == null || mGroup.getGroupName() == null) {
            setupFragment(getArguments());
            if (mGroup.getIdentifier() != null)
                mAdapter.setGroupId(mGroup.getIdentifier());
        }

        // The list is cleared first and only refilled, with a notify, when the group returns a
        // non-null endpoint list.
        mDataContainer.clear();

        List<WSDKEndpoint> groupList = mGroup.getActionableEndpoints();
        // The plural resource is chosen by the member count and then formatted with that count,
        // after a leading space.
        mMemberCountText.setText(String.format(" " + getActivity().getResources().getQuantityString(R.plurals.members_number_of, mGroup.getMemberCount()), mGroup.getMemberCount()));
        if (mGroup != null && groupList != null) {
            mDataContainer.addAll(groupList);
            mAdapter.notifyDataSetChanged();
            // The item listener is set again on each load.
            setListener();
        }


    }

    /**
     * Returns milliseconds until the next refresh: the earliest of now plus 5 minutes and, for
     * each Fresh location, its time plus 5 minutes. For example, with now at 1,000,000 and one
     * fresh location at 900,000, the candidates are 1,300,000 and 1,200,000, so the delay is
     * 200,000.
     */
    private long getNextLocationRefreshTime() {
        long currentTime = new Date().getTime();
        long nextUpdateTime = currentTime + 300000; // 5 min.

        List<WSDKEndpoint> users = mGroup.getEndpoints();
        if (users != null) {
            for (WSDKEndpoint user : users) {
                WtcClientEndpointLocation location = user.getLocation();
                if (location != null) {
                    long locationTime = location.getTime();
                    WtcClientEndpointLocation.LocationState lstate = location.getStateOfLocation();
                    if (lstate == WtcClientEndpointLocation.LocationState.Fresh) {
                        locationTime += 300000; // 5 min.
                        // Locations that are not Fresh do not bring the refresh forward.
                        nextUpdateTime = Math.min(nextUpdateTime, locationTime);
                    }
                }
            }
        }
        // sanity check...
        if (nextUpdateTime < currentTime) {
            nextUpdateTime = currentTime + 300000; // 5 min.
        }

        return nextUpdateTime - currentTime;
    }

    private void launchFragmentEventPerson(Fragment fragment, String tag) {
        FragmentManager mFragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        // Replaces the home container and records the change on the back stack, so back returns to
        // this list.
        transaction.replace(R.id.activityhome_container_view, fragment, tag);
        transaction.addToBackStack(tag);
        transaction.commit();
    }

    public void launchFragmentEventPerson(WSDKRenderable renderable, Location location) {
        // Only renderable type 1 is handled, by casting it to an endpoint; other types do nothing.
        if (renderable.getRenderableType() == 1) {
            Fragment fragment = new FragmentEventEndpoint();
            fragment.setArguments(getEndpointDataBundle((WSDKEndpoint) renderable, location == null ? false : true));
            launchFragmentEventPerson(fragment, "EVENT_ENDPOINT");
        }
    }

    private Bundle getEndpointDataBundle(WSDKEndpoint endpoint, boolean openMapImmediately) {
        // The keys match those read by FragmentFeed.setupFragment, so the opened feed resolves the
        // person by username and phone number.
        Bundle bundle = new Bundle();
        bundle.putBoolean("home group", false); //If false, will open event person instead of event group
        bundle.putString("group id", null);  //By passing always null, so we don't load an event_group
        bundle.putBoolean("feed or map", openMapImmediately);//Launch Map if location is not null
        bundle.putString("username", endpoint.getUsername());
        bundle.putString("name", endpoint.getDisplayName());
        bundle.putString("phone number", endpoint.getPhoneNumber());
        bundle.putString("home group or person id", endpoint.getIdentifier());
        bundle.putParcelable("location extra", endpoint.getLocation());
        return bundle;
    }

    /**
     * Shows or hides the cellular warning at the top of the screen depending on the cellular preference.
     */
    private void setupCellularWarning(){
        // Needs mView, so it only works after onCreateView has inflated the layout; the view is
        // also re-evaluated on the two preference messages.
        final View cellularWarning = mView.findViewById(R.id.fragmentgroupmembers_cellular_notification);
        if (cellularWarning != null) {
            if (mPreferences != null && mPreferences.getCellularOffHook()) {
                cellularWarning.setVisibility(View.VISIBLE);        //Show
            } else {
                cellularWarning.setVisibility(View.GONE);           //Hide
            }
        }
    }

}
