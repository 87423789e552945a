/*
 * Hosts the home screen: a ViewPager with a TabLayout showing three list fragments (groups,
 * recents and contacts at positions 0, 1 and 2), plus an options menu with mute-all, sign-out,
 * settings and debug entries. Dependencies are injected in onCreate; onCreateView then builds the
 * pager, attaches mHandler to the session controller and resets the channel-map preferences, and
 * onDestroy detaches the handler. Session messages arrive through mHandler and drive the mute-all
 * icon, the cellular warning banner and the saving of per-channel mute state. The mute-all icon is
 * recomputed from the session's activated channels when the menu is prepared, when the fragment
 * resumes and when a relevant message arrives.
 */
package com.zalvidor.wave512;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.zalvidor.wave512.settings.ActivityDebug;
import com.zalvidor.wave512.settings.ActivitySettings;
import com.zalvidor.wave512.thinclient.client.WtcClientChannel;
import com.zalvidor.wave512.thinclient.client.WtcClientChannelManager;
import com.zalvidor.wave512.thinclient.data.WSDKDataController;
import com.zalvidor.wave512.thinclient.data.WSDKPreferences;
import com.zalvidor.wave512.thinclient.data.WaveChannelModel;
import com.zalvidor.wave512.thinclient.logging.WtcLog;
import com.zalvidor.wave512.thinclient.session.WaveSessionController;
import com.zalvidor.wave512.thinclient.session.WaveSessionEvent;
import com.zalvidor.wave512.thinclient.session.WtcWeakReferenceHandler;
import com.zalvidor.wave512.thinclient.util.WaveLogCat;
import com.zalvidor.wave512.thinclient.util.WtcInt32;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.inject.Inject;

/**
 * This is the Home Fragment.  It encompasses all the different fragments which
 * make up the Home UI.
 * It contains the View Pager where Recents, Groups and Contacts are located.
 *
 */
public class FragmentHome extends Fragment {
    private static final String TAG = WtcLog.TAG(FragmentHome.class);
    public static final String FRAGMENT_TITLE = "HOME_FRAGMENT_TITLE";
    public static final String EXTRA_NEW_PROFILE_ID = "selected new profile id";
    public static final String EXTRA_NEW_PROFILE_NAME = "selected new profile name";

    public static final int REQUEST_SETTINGS_APP = 114;
    public static final String FRAGMENT_TAG="HOME";

    /**
     * Tab titles are read from string resources in setFragments, each time the view is created,
     * and passed to the page fragments.
     */
    public String GROUPS_FRAGMENT_TITLE;
    public String RECENT_FRAGMENT_TITLE;
    public String CONTACTS_FRAGMENT_TITLE;
    /**
     * Page fragments in tab order, where the list index is the pager position, so onPageSelected
     * and the moveTo and isOn methods all assume groups at 0, recents at 1 and contacts at 2.
     */
    private List<FragmentHomeListParent> mFragments;
    private HomePageAdapter mPageAdapter;

    private View mView;
    /**
     * Stays null until onPrepareOptionsMenu finds the mute-all item, and updateMuteAllIcon does
     * nothing before that.
     */
    private MenuItem mMuteAllButton;
    private ViewPager mViewPager;
    private TabLayout mHomeTabLayout;

    @Inject WaveSessionController mSession;
    @Inject WSDKDataController mData;
    @Inject WSDKPreferences mPreferences;

    /**
     * Receives session messages once it is attached in onCreateView and forwards each one to
     * handleMessage on the referenced fragment; it is detached in onDestroy.
     */
    private final WtcWeakReferenceHandler<FragmentHome> mHandler = new WtcWeakReferenceHandler<FragmentHome>(this) {
        @Override
        protected void handleMessage(FragmentHome reference, Message msg) {
            reference.handleMessage(msg);
        }
    };

    /**
     * Callback invoked by the {@link WtcWeakReferenceHandler} when a message arrives
     */
    private void handleMessage(Message msg) {
        // Message codes are compared as raw numbers; only the listed codes are acted on and every
        // other code is ignored.
        switch (msg.what) {
            case 108:
            case 1101:
                updateMuteAllIcon();
                break;

            // channel mute on
            case 110:

                // msg.obj is cast to the event type that matches the code, so a message with this
                // code but a different payload would throw ClassCastException.
                WaveSessionEvent.WaveSessionEventChannelMuteOn sessionEventMuteOn =
                        (WaveSessionEvent.WaveSessionEventChannelMuteOn)msg.obj;
                onMuteChange(sessionEventMuteOn.mChannel.getIdSession());
                break;

            // channel mute off
            case 111:

                WaveSessionEvent.WaveSessionEventChannelMuteOff sessionEventMuteOff =
                        (WaveSessionEvent.WaveSessionEventChannelMuteOff)msg.obj;
                onMuteChange(sessionEventMuteOff.mChannel.getIdSession());
                break;

            // These codes refresh both the cellular banner and the mute-all button, because both
            // depend on the cellular off-hook preference.
            case 449:
            case 450:
                setupCellularWarning();
                updateMuteAllIcon();
                break;

            default:
                break;
        }
    }

    /**
     * Saves the changed channel's state first, then recomputes the mute-all icon from the
     * session's current channels.
     */
    private void onMuteChange(WtcInt32 idSession) {

        persistChannelMute(idSession);

        updateMuteAllIcon();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Injection has to happen here, before onCreateView, because onCreateView uses mSession
        // and mPreferences right away.
        super.onCreate(savedInstanceState);

        // Dependency injection
        ((ApplicationWave) getActivity().getApplication()).getComponent().inject(this);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_home_container,
                container, false);

        //Set up ViewPager
        mViewPager = (ViewPager) mView.findViewById(R.id.home_view_pager);

        // Scroll position and scroll state are forwarded to the hosting ActivityHome, so this
        // fragment works only inside that activity; any other host fails the cast.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                ((ActivityHome)getActivity()).setViewPagerPosition(position);
            }

            @Override
            public void onPageSelected(int position) {

                // A position outside 0 to 2 leaves screen empty, and that empty name is still
                // logged and sent to analytics; selecting position 1 also notifies the
                // notification manager that Recents was selected.
                String screen="";
                switch (position) {
                    case 0:
                        screen = "Groups";
                        break;

                    case 1:
                        screen = "Recents";
                        ApplicationWave.getInstance().getNotificationManager().onRecentsSelected();
                        break;

                    case 2:
                        screen = "Contacts";
                        break;
                }

                WtcLog.info(TAG, "Screen Selected: " + screen,  WtcLog.LOG_CATEGORIES.DATA);
                mSession.getAnalytics().sendScreenName(screen);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                ((ActivityHome)getActivity()).processScrollStateChanged(state);
            }
        });

        // Set up TabLayout
        mHomeTabLayout = (TabLayout) mView.findViewById(R.id.home_tab_layout);

        // Uses the child fragment manager because the page fragments are nested inside this
        // fragment.
        mPageAdapter = new HomePageAdapter(getChildFragmentManager());

        mSession.attach(mHandler);
        if (null != mSession
                && null != mSession.getEndpointFilterManager()) {
            mSession.getEndpointFilterManager().clearMembersFiltersFromServer();
        }

        // Resets the channel-map state (self button off, world button on, no saved camera
        // location) every time the home view is created.
        loadDefaultChannelMapPreferences();

        // mFragments must be filled before the adapter is set on the pager, because the adapter
        // reads its count and its items from that list.
        setFragments();

        setHasOptionsMenu(true);

        mViewPager.setAdapter(mPageAdapter);
        mHomeTabLayout.setupWithViewPager(mViewPager);

        // Called here, in onResume and on messages, so the banner reflects the preference as soon
        // as the view exists.
        setupCellularWarning();

        return mView;
    }

    @Override
    public void onDestroy() {
        // Detaching here stops the session from delivering messages after the fragment is
        // destroyed.
        if (null != mSession) {
            mSession.detach(mHandler);
        }
        super.onDestroy();
    }

    private void loadDefaultChannelMapPreferences()
    {
        mPreferences.setChannelSelfButtonChecked(false);
        mPreferences.setChannelWorldButtonChecked(true);
        mPreferences.setLastChannelMapCameraLocation(null);
    }

    private void setFragments()
    {
        //Set up tab titles
        GROUPS_FRAGMENT_TITLE = getResources().getString(R.string.home_groups_tab_title);
        RECENT_FRAGMENT_TITLE = getResources().getString(R.string.recents_title);
        CONTACTS_FRAGMENT_TITLE = getResources().getString(R.string.home_contacts_tab_name);

        mFragments = new ArrayList<FragmentHomeListParent>();

        // The index passed to each newInstance call matches the fragment's list position and pager
        // position.
        mFragments.add(FragmentHomeGroups.newInstance(0, GROUPS_FRAGMENT_TITLE));
        mFragments.add(FragmentHomeRecent.newInstance(1, RECENT_FRAGMENT_TITLE));
        mFragments.add(FragmentHomeContacts.newInstance(2, CONTACTS_FRAGMENT_TITLE));
    }

    @Override
    public void onResume() {
        super.onResume();
        // When connected, this sets the app title, clears the unread-text notification and resets
        // push-to-talk unless a private call is in progress; the banner and the mute icon are
        // refreshed in every case.
        if (null != mSession
                && mSession.isConnected()) {
            getActivity().setTitle(getActivity().getString(R.string.app_full_name));

            ((ActivityHome)getActivity()).removeUnreadTextNotification();

            if (!mSession.getPushToTalkManager().isInPrivateCallState()) {
                mSession.getPushToTalkManager().reset();
            }
        }
        setupCellularWarning();
        updateMuteAllIcon();
    }

    /**
     * Walks the session's activated channels and counts those that report muted; a null
     * enumeration counts as zero.
     */
    private int howManyChannelsAreMuted()
    {
        int mutedChannelCount = 0;

        Enumeration<WtcClientChannel> activeChannels =
                mSession.getActivatedChannels();

        if (activeChannels != null) {

            while (activeChannels.hasMoreElements()) {

                WtcClientChannel channel = activeChannels.nextElement();
                if (channel.isMuted()) {
                    mutedChannelCount++;
                }
            }
        }

        return mutedChannelCount;
    }

    /**
     * Counts activated channels the same way, fetching a fresh enumeration on each call because an
     * Enumeration can be walked only once.
     */
    private int howManyChannelsAreActive()
    {
        int activeChannelCount = 0;

        Enumeration<WtcClientChannel> activeChannels =
                mSession.getActivatedChannels();

        if (activeChannels != null) {

            while (activeChannels.hasMoreElements()) {

                WtcClientChannel channel = activeChannels.nextElement();
                activeChannelCount++;
            }
        }

        return activeChannelCount;
    }

    /**
     * Proceeds only when the client and its channel manager exist; it then sends the analytics
     * event and asks the session channel manager to set every activated channel to
     * desiredMuteState.
     */
    private void requestMuteChangeOnActiveChannels(Boolean desiredMuteState) {

        if (null != mSession.getClient()) {
            WtcClientChannelManager clientChannelManager =
                    mSession.getClient().getChannelManager();

            if (clientChannelManager != null) {
                mSession.getAnalytics().sendMuteAllSelected();
                mSession.getChannelManager().muteAllActivatedChannels(desiredMuteState);
            }
        }
    }

    private void updateMuteAllIcon()
    {
        if (null != mMuteAllButton) {
            // Shows the muted icon only when every active channel is muted; with cellular off hook
            // the button is dimmed to the inactive-opacity resource and disabled, otherwise it is
            // shown at active opacity and enabled.
            mMuteAllButton.setIcon(areAllChhannelsMuted() ? R.drawable.ic_speaker_mute : R.drawable.ic_speaker);

            if (null != mPreferences) {
                if (mPreferences.getCellularOffHook()) {
                    mMuteAllButton.getIcon().setAlpha(getResources().getInteger(R.integer.inactive_opacity));
                    mMuteAllButton.setEnabled(false);
                } else {
                    mMuteAllButton.getIcon().setAlpha(getResources().getInteger(R.integer.active_opacity));
                    mMuteAllButton.setEnabled(true);
                }
            } else {
                mMuteAllButton.getIcon().setAlpha(getResources().getInteger(R.integer.active_opacity));
                mMuteAllButton.setEnabled(true);
            }
        }
    }

    private boolean areAllChhannelsMuted()
    {
        // Requires at least one active channel, because with 0 active the check 0 == 0 would
        // otherwise report all muted. For example, 3 active and 3 muted gives true, and 3 active
        // with 2 muted gives false.
        return (howManyChannelsAreActive() != 0 && howManyChannelsAreMuted() == howManyChannelsAreActive());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_home, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // The item is kept here so that later messages and onResume can update it, and its icon is
        // refreshed immediately.
        mMuteAllButton = menu.findItem(R.id.action_mute_all);
        updateMuteAllIcon();

        MenuItem menuSignout = menu.findItem(R.id.menu_sign_out);
        if (menuSignout != null) {
            String signoutText;

            // If Self profile is not populated yet, then we don't have a display name either to show
            // so let's show a generic 'Sign out' on menu.
            if (mSession.getDataController().getSelf() == null) {
                signoutText = getString(R.string.menu_sign_out_row_title);
                // If selfProfile is populated, let's check if we have display name to show.
            } else if (mSession.getDataController().getSelf().getDisplayName() != null) {
                signoutText = getString(R.string.settings_menu_sign_out, mSession.getDataController().getSelf().getDisplayName());
                // display name not found or available in self profile, show generic 'Sign out' on menu.
            } else {
                signoutText = getString(R.string.menu_sign_out_row_title);
            }

            menuSignout.setTitle(signoutText);

            // Settings and About are removed only inside the sign-out branch, so they stay in
            // place when the menu has no sign-out item.
            if(mPreferences.getSettingsLocked())
            {
                // remove the menu options directly
                menu.removeItem(R.id.menu_app_settings);
                menu.removeItem(R.id.settings_about_menu);
            }
        }

        // The three debug entries share one visibility rule, the debug-enabled preference.
        MenuItem debugLog = menu.findItem(R.id.menu_debug_log);
        if(debugLog!=null) {
            debugLog.setVisible(mPreferences.getDebugEnabled());
        }

        MenuItem debugLogClear = menu.findItem(R.id.menu_debug_clear);
        if(debugLogClear!=null) {
            debugLogClear.setVisible(mPreferences.getDebugEnabled());
        }

        MenuItem debugDisable = menu.findItem(R.id.menu_debug_disable);
        if(debugDisable!=null) {
            debugDisable.setVisible(mPreferences.getDebugEnabled());
        }

        MenuItem removePTTV = menu.findItem(R.id.menu_remove_pttv);
        if(removePTTV!=null) {
            // The title reads as adding or removing according to the current RemovePTTV
            // preference, which choosing the item flips.
            if(mPreferences.getRemovePTTV())
                removePTTV.setTitle("Add PTTV");
            else {
                removePTTV.setTitle("Remove PTTV");
            }
            removePTTV.setVisible(mPreferences.getDebugEnabled()&&!"release".equalsIgnoreCase("release"));
        }

        MenuItem sendFeedback = menu.findItem(R.id.menu_send_feedback);
        if(null != sendFeedback) {
            sendFeedback.setVisible(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items handled here return true directly; anything else, mute-all included, is passed to
        // the superclass and its result is returned.
        boolean handled = true;
        int id = item.getItemId();
        if (id == R.id.menu_app_settings) {
            Intent intent = new Intent(getActivity(), ActivitySettings.class);
            // The extra selects which settings screen ActivitySettings opens; app settings go
            // through ActivityHome.startActivitySettings, while About uses startActivity directly.
            intent.putExtra("settings_fragment_key",
                    "fragment_settings_application");
            ((ActivityHome) getActivity()).startActivitySettings(intent);
        } else if (id == R.id.settings_about_menu) {
            mSession.getAnalytics().sendFeedbackSelected();
            Intent intent = new Intent(getActivity(), ActivitySettings.class);
            intent.putExtra("settings_fragment_key",
                    "fragment_settings_about");
            startActivity(intent);
        } else if (id == R.id.menu_debug_disable) {
            // Turning debug off also asks ActivityHome to refresh its title.
            mPreferences.setDebugEnabled(false);

            ((ActivityHome) getActivity()).invalidateTitle();
        } else if (id == R.id.menu_remove_pttv) {
            mPreferences.setRemovePTTV(!mPreferences.getRemovePTTV());
        } else if (id == R.id.menu_debug_log) {
            Intent intent = new Intent(getActivity(), ActivityDebug.class);
            startActivity(intent);
        }else if (id == R.id.menu_debug_clear) {
            WaveLogCat.clear();
        } else {
            if(id == R.id.action_mute_all) {
                // Works as a toggle: if every active channel is muted the request is to unmute,
                // otherwise to mute. For example, 2 of 3 muted gives a request of true, which
                // mutes all three.
                requestMuteChangeOnActiveChannels(!areAllChhannelsMuted());
            }
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Get Channel Preference with Channel ID and save channel state to persistence layer
     */
    public void persistChannelMute(WtcInt32 channelId) {
        // Nothing is saved while a private call is in progress.
        if (!mSession.getPushToTalkManager().getIsInPrivateCall()) {

            // look up the persisted channel preference for this channel ID
              WaveChannelModel channelModel = mPreferences.getChannel(channelId.value);

            // If channel was not already persisted, that is when channelModel doesn't exist,
            // we should persist its current state instead of its defaults.
            if (channelModel == null) {
                // The new model is built from the client channel manager's channel, which is
                // looked up by the WtcInt32 itself, while the update below looks the channel up by
                // its int value.
                channelModel = new WaveChannelModel(mSession.getClient().getChannelManager().getChannel(channelId));
            }

            // Update the channel model with the channel's properties from the channel manager
            channelModel.update(mSession.getChannelManager().getChannel(channelId.value));

            // Pass the updated channel preference to save to preference store
            mSession.getPreferences().saveChannel(channelModel);
        }
    }

    /**
     * These pager helpers rely on mViewPager, which exists only after onCreateView has run.
     */
    public void moveToViewPagerGroupsTab(){
        mViewPager.setCurrentItem(0);
    }

    public void moveToViewPagerRecentsTab(){
        mViewPager.setCurrentItem(1);
    }

    public boolean isOnRecents(){
        return mViewPager.getCurrentItem() == 1;
    }

    public boolean isOnGroups(){
        return mViewPager.getCurrentItem() == 0;
    }

    private void setupCellularWarning() {
        // The banner is shown only when preferences exist and report cellular off hook, and hidden
        // when preferences are null; if the layout lacks the view nothing changes. It needs mView,
        // so onCreateView must have run.
        View cellular = mView.findViewById(R.id.fragmenthome_cellular_notification);
        if(null != cellular) {
            if(null != mPreferences) {
                if (mPreferences.getCellularOffHook()) {
                    cellular.setVisibility(View.VISIBLE);
                } else {
                    cellular.setVisibility(View.GONE);
                }
            } else {
                cellular.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Adapter for the fragment pager in the FragmentHome
     *
     */
    public class HomePageAdapter extends FragmentPagerAdapter {

        /**
         * Declared as an inner class so it reads the enclosing fragment's mFragments, which means
         * setFragments must run before the pager queries it.
         */
        public HomePageAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position){
            // The title comes from each page fragment's arguments under FRAGMENT_TITLE, not from
            // the title fields of this fragment.
            return mFragments.get(position).getArguments().getString(FRAGMENT_TITLE);
        }
    }
}
