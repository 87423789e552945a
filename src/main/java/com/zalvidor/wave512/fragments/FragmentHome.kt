/*
 * Runs the home screen: a ViewPager holding Groups, an optional Messages tab, Contacts and Recent,
 * plus a toolbar with a mute-all button and a popup menu, and a banner area. Tab indexes come from
 * the proxy version and are stored in companion positions. The inner adapter builds its child
 * fragments from those positions, so setTabIndexes must run before setFragments and before
 * setTabIcons. Listeners are added in onAttach, onCreateView and onViewCreated and removed in
 * onDetach or onDestroyView. Channel mute and activation events, sign-in, and handler messages all
 * lead to refreshing the mute icon, the banners, the unseen-message dot or the tab set.
 */
package com.zalvidor.wave512.fragments

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Message
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.zalvidor.wave512.ApplicationWave
import com.zalvidor.wave512.BuildConfig
import com.zalvidor.wave512.R
import com.zalvidor.wave512.activities.ActivityHome
import com.zalvidor.wave512.interfaces.WAVEToolbarContainer
import com.zalvidor.wave512.notifications.WaveNotificationManager
import com.zalvidor.wave512.settings.ActivityDebug
import com.zalvidor.wave512.settings.ActivitySettings
import com.zalvidor.wave512.thinclient.analytics.AnalyticsManager
import com.zalvidor.wave512.thinclient.channel.Channel
import com.zalvidor.wave512.thinclient.channel.ChannelManager
import com.zalvidor.wave512.thinclient.client.WtcClient
import com.zalvidor.wave512.thinclient.data.WSDKDataController
import com.zalvidor.wave512.thinclient.data.WSDKPreferences
import com.zalvidor.wave512.thinclient.ptt.PTTManager
import com.zalvidor.wave512.thinclient.sdk.logging.Log
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.VersionString
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager
import com.zalvidor.wave512.thinclient.sdk.session.doOnSignedIn
import com.zalvidor.wave512.thinclient.session.HardPTTButton.PTTButtonReceiverFactory
import com.zalvidor.wave512.thinclient.session.WSDKEndpointFilterManager
import com.zalvidor.wave512.thinclient.session.WSDKServerConfigurationInfoManager
import com.zalvidor.wave512.thinclient.session.WaveSessionController
import com.zalvidor.wave512.thinclient.session.WtcWeakReferenceHandler
import com.zalvidor.wave512.thinclient.util.WaveLogCat
import com.zalvidor.wave512.thinclient.util.WaveUtils
import com.zalvidor.wave512.util.FileLogger
import com.zalvidor.wave512.util.attachSessionController
import com.zalvidor.wave512.views.BannerManager

import java.util.Locale

import javax.inject.Inject

/**
 * Acts as its own toolbar container, handler target and ChannelManager listener. Both channel
 * callbacks only refresh the mute-all icon.
 */
class FragmentHome : Fragment(),
        WAVEToolbarContainer,
        WtcWeakReferenceHandler.WeakReferenceHandlerTarget,
        ChannelManager.OnMuteListener,
        ChannelManager.OnChannelActivationStateUpdatedListener {

    /**
     * The handler's target is this fragment, so any message it delivers is passed to
     * handleMessage. It is passed to attachSessionController once in onCreate, so the link lasts
     * across view recreation.
     */
    private val handler = WtcWeakReferenceHandler(this, "FragmentHome")

    /**
     * Holds the listener returned by doOnSignedIn so onDestroyView can remove it and set this to
     * null. Without that, each new view would add another sign-in listener.
     */
    private var sessionListener: SessionManager.SessionManagerListener? = null

    // region Dependency Injection lateinit variables
    @Inject
    lateinit var dataController: WSDKDataController

    @Inject
    lateinit var channelManager: ChannelManager

    @Inject
    lateinit var preferences: WSDKPreferences

    @Inject
    lateinit var client: WtcClient

    @Inject
    lateinit var bannerManager: BannerManager

    @Inject
    lateinit var session: WaveSessionController

    @Inject
    lateinit var waveNotificationManager: WaveNotificationManager

    @Inject
    lateinit var endpointFilterManager: WSDKEndpointFilterManager

    @Inject
    lateinit var serverConfigurationInfoManager: WSDKServerConfigurationInfoManager

    @Inject
    lateinit var pttManager: PTTManager

    @Inject
    lateinit var analyticsManager: AnalyticsManager

    @Inject
    lateinit var sessionManager: SessionManager
    // endregion

    // region fragment state

    internal var activityHome: ActivityHome? = null

    /**
     * Assigned in onAttach and removed in onDestroyView. Because it is lateinit, onDestroyView
     * depends on onAttach having run first.
     */
    private lateinit var backstackChangedListener: FragmentManager.OnBackStackChangedListener

    /**
     * Rebuilt by setupToolbar for each new view and shown from the toolbar menu button. It is
     * dismissed by back-stack changes and dropped in onDestroyView.
     */
    internal var popupMenu: PopupMenu? = null

    // endregion

    private val rateAppIntent: Intent?
        get() {
            // Builds a new intent on every read. It tries the market scheme first, then the web
            // store page, and gives null when no activity is attached or neither intent resolves.
            // setupToolbar hides the Rate App item in that null case.
            val activity = activityHome
            if (activity != null) {
                val context = activity.applicationContext
                context?.let {
                    val rateAppIntent = Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + context.packageName))
                    // NO_HISTORY keeps the store out of the back stack once the user leaves it.
                    // NEW_DOCUMENT together with MULTIPLE_TASK opens it in a separate task.
                    rateAppIntent.addFlags(
                            Intent.FLAG_ACTIVITY_NO_HISTORY or
                                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT or
                                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK)

                    // Does the market app exist ?
                    if (rateAppIntent.resolveActivity(context.packageManager) != null) {
                        return rateAppIntent
                    }

                    // If not, open a web browser
                    val weblink = Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + context.packageName))
                    return if (weblink.resolveActivity(context.packageManager) != null) weblink
                    else null
                }
            }

            return null
        }

    /**
     * Created in onViewCreated and set to null in onDestroyView. Every use goes through a safe
     * call, so calls made while no view exists do nothing.
     */
    private var homePageAdapter: HomePageAdapter? = null

    /**
     * Is the Messages tab in the view pager enabled?
     *
     * @return is enabled, or false if proxy version isn't available, which results in
     * disabling feature.
     */
    private val messagesTabEnabled: Boolean
        get() {
            // The version check is re-run on each read and nothing is cached. While the proxy
            // version is null the result is false, which is why the sign-in listener recomputes
            // the tabs once the version can be read.
            val proxyVersion: VersionString? = sessionManager.getProxyVersion()
            return proxyVersion?.isAtLeast(VersionString.create("5.13.0.0")) ?: false
        }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Grab the main activity that this fragment is tied to.
        activityHome = activity as ActivityHome

        // Injection has to happen before the ChannelManager calls below. All @Inject fields stay
        // unset until this line runs. The cast above throws if the host activity is not
        // ActivityHome.
        ApplicationWave.instance.component.inject(this)

        // watch for pop backstacks and dismiss the popups
        parentFragmentManager.run {
            // Runs on every back stack change and dismisses the popup whenever the parent back
            // stack is non-empty, for example after another screen is pushed over home.
            backstackChangedListener = FragmentManager.OnBackStackChangedListener {
                if (backStackEntryCount > 0) {
                    popupMenu?.dismiss()
                }
            }
            addOnBackStackChangedListener(backstackChangedListener)
        }

        // These two registrations are paired with the removals in onDetach.
        channelManager.addMuteListener(this)
        channelManager.addChannelsActivatedListener(this)
    }

    override fun onDetach() {
        super.onDetach()

        channelManager.removeMuteListener(this)
        channelManager.removeChannelsActivatedListener(this)

        // The view may already be gone at detach; in that case null is passed to clear.
        bannerManager.clear(view?.findViewById<LinearLayout>(R.id.banner_holder))

        // Only empties the adapter's list. The adapter field itself is set to null in
        // onDestroyView.
        homePageAdapter?.clear()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        attachSessionController(session, handler)
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Registered once per view. addOrRemoveMessageTab switches to the UI thread itself,
        // because it touches tab views and the adapter.
        sessionListener = sessionManager.doOnSignedIn {
            Log.d("Signed in")
            // add or remove the Messages tab based on proxy support
            addOrRemoveMessageTab()
        }
        return inflater.inflate(R.layout.fragment_home_container, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Uses childFragmentManager, so the tab fragments belong to this fragment rather than to
        // the activity.
        homePageAdapter = HomePageAdapter(childFragmentManager)

        setupToolbar()

        // onPageScrolled writes the pager position into the activity on every scroll frame.
        // moveToPreviouslyOpenedTab reads that value back when the view is rebuilt.
        requireView().findViewById<ViewPager>(R.id.home_view_pager).addOnPageChangeListener(
                object : ViewPager.OnPageChangeListener {
                    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                        // tell the activity the pager position changed
                        activityHome?.viewPagerPosition = position
                    }

                    override fun onPageSelected(position: Int) {
                        homePageAdapter?.onPageSelected(position)
                    }

                    override fun onPageScrollStateChanged(state: Int) {
                        activityHome?.processScrollStateChanged(state)
                    }
                })

        // clear and delete all endpoint filters
        endpointFilterManager.clearAndDeleteAllFilters()

        // Runs on each view creation: Find Me is turned off, Find Team is turned on, and the saved
        // camera location is cleared.
        loadDefaultChannelMapPreferences()

        // Must come before setFragments, because each child fragment is created with its own tab
        // index.
        setTabIndexes()

        homePageAdapter?.setFragments()

        // no options menu in this screen
        setHasOptionsMenu(false)

        if (isAdded) {
            requireView().findViewById<ViewPager>(R.id.home_view_pager).adapter = homePageAdapter

            // setupWithViewPager creates the tabs from the adapter. That is why setTabIcons
            // further down can only run after it.
            requireView().findViewById<TabLayout>(R.id.home_tab_layout)
                    .setupWithViewPager(requireView().findViewById(R.id.home_view_pager))
        }

        // The banner holder becomes the banner target here, and onResume rebinds it in case the
        // view changed.
        bannerManager.setTargetView(requireView().findViewById<LinearLayout>(R.id.banner_holder) as ViewGroup)
        bannerManager.handle()

        // setup the icons and accessibility message
        setTabIcons()

        // move to recents if the arguments ask for it
        if (arguments?.getBoolean(NAVIGATE_TO_RECENTS, false) == true) {
            moveToViewPagerRecentsTab()
        } else {
            moveToPreviouslyOpenedTab()
        }
    }

    override fun onResume() {
        super.onResume()
        // The activity title is set only while the session reports it is connected.
        if (session.isConnected) {
            activityHome?.title = getString(R.string.app_full_name)
        }
        preferences.esriPortalItemModifiedDate = 0

        // Points banners at this view's holder again, since the view may have been recreated since
        // the last binding.
        requireView().findViewById<LinearLayout>(R.id.banner_holder)?.let {
            bannerManager.setTargetView(it as ViewGroup)
        }
        bannerManager.handle()

        // Also refreshes the mute icon and the unseen dot for any changes that happened while the
        // screen was paused.
        updateMuteAllIcon()
        showUnseenMessageIndicator()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Removing the listener here stops it from calling addOrRemoveMessageTab after the view
        // and the adapter are gone.
        sessionListener?.let {
            sessionManager.removeListener(it)
            sessionListener = null
        }

        bannerManager.clear(requireView().findViewById<LinearLayout>(R.id.banner_holder))

        popupMenu = null

        //remove listener
        parentFragmentManager.removeOnBackStackChangedListener(backstackChangedListener)

        //remove listener
        requireView().findViewById<ViewPager>(R.id.home_view_pager).clearOnPageChangeListeners()

        // remove the adapter
        requireView().findViewById<ViewPager>(R.id.home_view_pager).adapter = null
        // The pager drops its reference to the adapter before the field is cleared, so no stale
        // adapter stays attached to a discarded view.
        homePageAdapter = null

        activityHome?.clearActivityFindViewByIdCache()
    }

    private fun loadDefaultChannelMapPreferences() {
        preferences.isChannelFindMeMapButtonChecked = false
        preferences.isChannelFindTeamMapButtonChecked = true
        preferences.setLastChannelMapCameraLocation(null)
    }

    /**
     * Codes 449 and 450 refresh the banners and the mute icon. Code 906 refreshes the
     * unseen-message dot. Any other code is ignored.
     */
    override fun handleMessage(msg: Message) {
        when (msg.what) {
            449, 450 -> {
                bannerManager.handle()
                updateMuteAllIcon()
            }
            906 -> {
                showUnseenMessageIndicator()
            }
        }
    }

    /**
     * Is the recents tab on screen
     *
     * @return true if on screen
     */
    val isOnRecents: Boolean
        get() = requireView().findViewById<ViewPager>(R.id.home_view_pager).currentItem == pagerPositionRecent

    /**
     * Each of these compares the pager's current item with a companion position. isOnMessages is
     * false when Messages is disabled, because its position is -1 and pager items start at 0.
     */
    val isOnGroups: Boolean
        get() = requireView().findViewById<ViewPager>(R.id.home_view_pager).currentItem == pagerPositionGroups

    val isOnMessages: Boolean
        get() = requireView().findViewById<ViewPager>(R.id.home_view_pager).currentItem == pagerPositionMessages

    override fun onChannelMuteStateUpdate(mutedChannels: List<ChannelId>, unmutedChannels: List<ChannelId>) {
        updateMuteAllIcon()
    }

    override fun onChannelActivationStateUpdate(activatedChannels: List<Channel>, deactivatedChannels: List<Channel>) {
        updateMuteAllIcon()
    }

    /**
     * Example: with Messages supported the order is Groups 0, Messages 1, Contacts 2, Recent 3.
     * Without it, Messages is -1 and Contacts and Recent move down to 1 and 2. Recent is always
     * the last index.
     */
    private fun setTabIndexes() {
        // check if the proxy supports the messages tab to know which tab index we should be at.
        if (messagesTabEnabled) {
            pagerPositionGroups = 0
            pagerPositionMessages = 1
            pagerPositionContacts = 2
            pagerPositionRecent = 3
        } else {
            pagerPositionGroups = 0
            pagerPositionMessages = -1 // disabled
            pagerPositionContacts = 1
            pagerPositionRecent = 2
        }
    }

    /**
     * Adds or removes the 'Messages' tab to the right of Groups,
     * depending on proxy support.
     */
    private fun addOrRemoveMessageTab() : Unit? {
        // runOnUiThread runs at once if already on the UI thread and posts otherwise. With no
        // activity it returns null and nothing is rebuilt.
        return activity?.runOnUiThread(object : Runnable {
            override fun run() {
                setTabIndexes()

                // setup adapter to add/remove the tab
                homePageAdapter?.setFragments()

                // setup the icons and accessibility messages again
                setTabIcons()
            }
        })
    }

    /**
     * Each tab is looked up by its current position. With Messages disabled, getTabAt(-1) gives
     * null and the safe calls skip it.
     */
    private fun setTabIcons() {
        // groups tab
        requireView().findViewById<TabLayout>(R.id.home_tab_layout)?.getTabAt(pagerPositionGroups)?.setIcon(R.drawable.ic_contacts_groups)
        // The arguments are the tab name, its 1-based number, and the tab count. The count is
        // pagerPositionRecent + 1 because Recent is last. Example: Contacts with Messages enabled
        // passes 3 and 4.
        requireView().findViewById<TabLayout>(R.id.home_tab_layout)?.getTabAt(pagerPositionGroups)?.contentDescription = resources.getString(R.string.tab, resources.getString(R.string.talk_groups), (pagerPositionGroups + 1), (pagerPositionRecent+1))

        // contacts tab
        requireView().findViewById<TabLayout>(R.id.home_tab_layout)?.getTabAt(pagerPositionContacts)?.setIcon(R.drawable.ic_contacts_people)
        requireView().findViewById<TabLayout>(R.id.home_tab_layout)?.getTabAt(pagerPositionContacts)?.contentDescription = resources.getString(R.string.tab, resources.getString(R.string.contacts), (pagerPositionContacts + 1), (pagerPositionRecent+1))

        // recents tab
        requireView().findViewById<TabLayout>(R.id.home_tab_layout)?.getTabAt(pagerPositionRecent)?.setIcon(R.drawable.ic_history)
        requireView().findViewById<TabLayout>(R.id.home_tab_layout)?.getTabAt(pagerPositionRecent)?.contentDescription = resources.getString(R.string.tab, resources.getString(R.string.recent_events), (pagerPositionRecent + 1), (pagerPositionRecent+1))

        // messages tab
        if (messagesTabEnabled) {
            // The Messages tab gets a custom layout instead of a plain icon.
            // showUnseenMessageIndicator then finds messages_tab_indicator through the activity.
            requireView().findViewById<TabLayout>(R.id.home_tab_layout)?.getTabAt(pagerPositionMessages)?.setCustomView(R.layout.view_messages_tab_icon)
            requireView().findViewById<TabLayout>(R.id.home_tab_layout)?.getTabAt(pagerPositionMessages)?.contentDescription = resources.getString(R.string.tab, resources.getString(R.string.missed_private_msgs), (pagerPositionMessages + 1), (pagerPositionRecent+1))
        }
    }

    /**
     * BEHAVIOR_SET_USER_VISIBLE_HINT keeps the setUserVisibleHint calls on child fragments,
     * instead of resuming only the current page.
     */
    private inner class HomePageAdapter(fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager, FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
        /**
         * The list order is the tab order and must match the positions from setTabIndexes.
         */
        private val fragments: MutableList<Fragment> = arrayListOf()

        /**
         * Starts at -1 so the first setFragments makes it 0.
         */
        private var generation = -1L

        fun setFragments() {
            // Each rebuild increments generation so getItemId returns new ids.
            // FragmentPagerAdapter finds existing fragments by item id, so without this it would
            // reuse the old instances instead of calling getItem for the new list.
            generation++
            fragments.clear()
            fragments.add(FragmentHomeGroups.newInstance(pagerPositionGroups))

            if (messagesTabEnabled) {
                fragments.add(FragmentHomeMessages.newInstance(pagerPositionMessages))
            }

            fragments.add(FragmentHomeContacts.newInstance(pagerPositionContacts))
            fragments.add(FragmentHomeRecent.newInstance(pagerPositionRecent))
            // The pager then calls getItemPosition for each old fragment. None of them are in the
            // new list, so all get POSITION_NONE and are removed.
            notifyDataSetChanged()
        }

        override fun getCount(): Int {
            return fragments.size
        }

        override fun getItemId(position: Int): Long {
            // Example: generation 1, position 2 gives 256 + 2 = 258. Positions stay below 256, so
            // ids from different generations never collide.
            return (generation shl 8) + position
        }

        override fun getItemPosition(obj: Any): Int {
            val index = fragments.indexOf(obj)
            // A fragment missing from the current list is reported as gone, so the pager destroys
            // it rather than keeping it at an old index.
            return if (index >= 0) index else PagerAdapter.POSITION_NONE
        }

        override fun getItem(position: Int): Fragment {
            // The position must be below the list size. The pager only asks for indexes under
            // getCount.
            return fragments[position]
        }

        /**
         * Call to bubble up a onPageSelected() to fragments
         * that need to know they are selected.
         * @param position of selected page
         */
        fun onPageSelected(position: Int) {
            // Skips fragments that are not yet added. Only FragmentHomeListParent and
            // FragmentHomeGroups report a screen name; other types send nothing.
            fragments[position].takeIf { it.isAdded }?.let {
                if (it is FragmentHomeListParent) {
                    Log.i("Screen Selected: " + it.getName())
                    analyticsManager.sendScreenName(it.getName())
                } else if (it is FragmentHomeGroups) {
                    Log.i("Screen Selected: " + it.name)
                    analyticsManager.sendScreenName(it.name)
                }
            }
        }

        /**
         * Called from onDetach. notifyDataSetChanged makes the pager see zero pages.
         */
        fun clear() {
            fragments.clear()
            notifyDataSetChanged()
        }
    }

    /**
     * Sets up the debug label, the title, the popup menu and the two toolbar buttons, then sets
     * item visibility and click handling. It runs once per view, from onViewCreated.
     */
    override fun setupToolbar() {
        requireView().findViewById<TextView>(R.id.toolbar_debug)?.let {
            it.visibility = if (preferences.debugEnabled) View.VISIBLE else View.GONE
        }
        requireView().findViewById<TextView>(R.id.toolbar_title)?.let {
            it.setText(R.string.app_full_name)
        }

        activityHome?.let { activity ->
            requireView().findViewById<View>(R.id.toolbar_menu_anchor)?.let { anchorView ->
                // popup menu off the toolbar
                popupMenu = PopupMenu(activity, anchorView, Gravity.END).also {
                    it.inflate(R.menu.menu_home)
                }
            }
        }

        // pop up the menu.
        requireView().findViewById<ImageView?>(R.id.toolbar_menu)?.let {
            it.setOnClickListener {
                popupMenu?.show()
            }
            it.contentDescription = it.resources.getString(R.string.settings_alert_button)
        }

        // mute all talkgroups button
        requireView().findViewById<ImageView?>(R.id.toolbar_mute)?.let {
            it.setOnClickListener {
                // send analytics
                requestMuteChangeOnActiveChannels()
            }
            it.contentDescription = it.resources.getString(R.string.accessibility_muteall_talkgroups)
        }

        // Sets the mute icon right away instead of waiting for the first channel event.
        updateMuteAllIcon()

        // Item visibility is decided once when the menu is built. Later preference changes only
        // show up after setupToolbar runs again, except that Disable Debug hides its own item.
        popupMenu?.menu?.let {
            val menuItemSignOut = it.findItem(R.id.menu_sign_out)
            val menuItemDebugViewLog = it.findItem(R.id.menu_debug_log)
            val menuItemDebugClearLog = it.findItem(R.id.menu_debug_clear)
            val menuItemDebugDisable = it.findItem(R.id.menu_debug_disable)
            val menuItemRemovePTTV = it.findItem(R.id.menu_remove_pttv)
            val menuItemEmailAppLogs = it.findItem(R.id.menu_send_feedback)
            val menuItemRateApp = it.findItem(R.id.menu_rate_app)

            // The three debug items follow the debugEnabled preference.
            menuItemDebugViewLog?.isVisible = preferences.debugEnabled
            menuItemDebugClearLog?.isVisible = preferences.debugEnabled
            menuItemDebugDisable?.isVisible = preferences.debugEnabled
            menuItemEmailAppLogs?.isVisible = analyticsManager.isEnabled()
            // The && stops rateAppIntent from being built when analytics is disabled.
            menuItemRateApp?.isVisible = analyticsManager.isEnabled() && rateAppIntent != null

            // setup entry for Add/Remove PTTV
            menuItemRemovePTTV?.setTitle(if (preferences.removePTTV) "Add PTTV" else "Remove PTTV")
            // Only visible in debug mode and only when the build type is not "release", compared
            // ignoring case.
            menuItemRemovePTTV?.isVisible = preferences.debugEnabled && !BuildConfig.BUILD_TYPE.equals("release", ignoreCase = true)

            // setup entry for Sign Out, based on user.
            val userSelfEndpoint = dataController.selfEndpoint
            val signOutString: String
            // Uses the signed-in endpoint's display name when there is one. Otherwise it falls
            // back to the generic sign-out title.
            if (userSelfEndpoint != null) {
                signOutString = getString(R.string.settings_menu_sign_out, userSelfEndpoint.getDisplayName())
            } else {
                signOutString = getString(R.string.menu_sign_out_row_title)
            }
            menuItemSignOut?.setTitle(signOutString)

            // Removing these items when settings are locked means their click branches below can
            // never run.
            if (preferences.settingsLocked) {
                it.removeItem(R.id.menu_app_settings)
                it.removeItem(R.id.settings_about_menu)
            }

            // Returning true marks the click as handled. The else branch returns false for any id
            // this listener does not handle.
            popupMenu?.setOnMenuItemClickListener { item ->
                when(item.itemId) {
                    R.id.menu_sign_out -> {
                        handleSignout()
                        true
                    }
                    R.id.settings_about_menu -> {
                        // send analytics
                        analyticsManager.sendFeedbackSelected()

                        // Opens ActivitySettings on the About screen through the
                        // settings_fragment_key extra, with request code 0.
                        val intentSettings = Intent(activityHome as Context, ActivitySettings::class.java)
                        intentSettings.putExtra("settings_fragment_key",
                                "fragment_settings_about")
                        startActivityForResult(intentSettings, 0)
                        true
                    }
                    R.id.menu_app_settings -> {
                        val intentSettings = Intent(activityHome as Context, ActivitySettings::class.java)
                        intentSettings.putExtra("settings_fragment_key",
                                "fragment_settings_application")

                        // Application settings are started through the activity's
                        // startActivitySettings rather than from this fragment.
                        activityHome?.startActivitySettings(intentSettings)
                        true
                    }
                    R.id.menu_debug_disable -> {
                        // Turns off debug in four places at once: the preference, file logging
                        // (its logs are also cleared), the toolbar label and this menu item.
                        preferences.debugEnabled = false

                        FileLogger.setEnabled(false) // turn off logging
                        FileLogger.clearLogs() // clear logs

                        requireView().findViewById<TextView>(R.id.toolbar_debug).visibility = View.GONE
                        menuItemDebugDisable?.isVisible = false
                        true
                    }
                    R.id.menu_debug_log -> {
                        // start debug
                        if (activityHome != null) {
                            val debugIntent = Intent(activityHome as Context, ActivityDebug::class.java)
                            startActivityForResult(debugIntent, 0)
                            true
                        } else {
                            false
                        }
                    }
                    R.id.menu_debug_clear -> {
                        // clear the log
                        WaveLogCat.clear()
                        true
                    }
                    R.id.menu_remove_pttv -> {
                        // Only toggles the preference. The item title reflects the new value the
                        // next time setupToolbar runs.
                        preferences.removePTTV = !preferences.removePTTV
                        true
                    }
                    R.id.menu_send_feedback -> {
                        activityHome?.let { ami ->
                            // send analytics
                            analyticsManager.sendFeedbackSelected()

                            val emailIntent = Intent(
                                    Intent.ACTION_SEND)
                            // Falls back to an empty string while the proxy version is unknown.
                            val proxyVersion = sessionManager.getProxyVersion()?.asString() ?: ""
                            // Builds lines for app version and build, proxy version, OS release,
                            // device manufacturer and model, and the default locale's language
                            // named in English. A blank line follows so the user's text starts
                            // below.
                            val emailMessageHeader = (
                                    "App Version: "
                                            + WaveUtils.getSimpleVersionName(ami)
                                            + "  "
                                            + "Build: "
                                            + WaveUtils.getVersionCode(ami)
                                            + "\n"
                                            + "Proxy Version: "
                                            + proxyVersion
                                            + "\n"
                                            + " OS: "
                                            + android.os.Build.VERSION.RELEASE
                                            + "\n"
                                            + "Device: "
                                            + android.os.Build.MANUFACTURER
                                            + " "
                                            + android.os.Build.MODEL
                                            + "\n"
                                            + "Language: "
                                            + Locale.getDefault().getDisplayLanguage(Locale.ENGLISH)
                                            + "\n\n")

                            // set the email intent with to, subject, message
                            emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf("feedback@company.example"))
                            emailIntent.putExtra(Intent.EXTRA_SUBJECT,
                                    resources.getString(R.string.feedback_subject))
                            emailIntent.putExtra(Intent.EXTRA_TEXT, emailMessageHeader)
                            // The message/rfc822 type narrows the chooser to apps that handle
                            // email.
                            emailIntent.type = "message/rfc822"

                            // check that there is an email client capable intent.
                            if (emailIntent.resolveActivity(ami.packageManager) != null) {
                                // Started from the activity with request code 115, so the result
                                // goes to the activity and not to this fragment.
                                ami.startActivityForResult(
                                        Intent.createChooser(emailIntent,
                                                "Select Email Client :"), 115)
                            } else {
                                Toast.makeText(ami.applicationContext,
                                        R.string.settings_email_not_supported, Toast.LENGTH_LONG).show()
                            }

                        }
                        true
                    }
                    R.id.menu_rate_app -> {
                        // send analytics
                        analyticsManager.sendRateThisAppSelected()

                        // Resolves the intent again at click time. If nothing resolves by then,
                        // nothing is started.
                        rateAppIntent?.let {
                            startActivity(it)
                        }
                        true
                    }
                    else -> {
                        false
                    }
                }
            }
        }
    }

    /**
     * Resets the server configuration first. The password is cleared only when settings are
     * unlocked and remember-me is off. Sign-out and unregistering the hardware PTT receiver happen
     * only while an activity is attached.
     */
    internal fun handleSignout() {
        Log.i("handleSignout()")
        serverConfigurationInfoManager.reset()
        if (!preferences.settingsLocked) {
            if (!preferences.rememberMe) {
                // settings are not locked and remember me is not checked, clear the password
                preferences.password = ""
            }
        }

        activityHome?.let { ami ->
            // request the sign out
            session.requestSignout()
            // unregister the hard PTT button receiver
            PTTButtonReceiverFactory.unregisterHardPTTReceiver(ami.baseContext)
        }
    }

    /**
     * muteOrUnmuteAllActiveChannels decides the direction. The icon updates later through the
     * onChannelMuteStateUpdate callback.
     */
    private fun requestMuteChangeOnActiveChannels() {
        // send analytics
        analyticsManager.sendMuteAllSelected()

        // request current mute/mute change
        channelManager.muteOrUnmuteAllActiveChannels()
    }

    // get all of the channels and determine if any are unmuted
    private fun updateMuteAllIcon() : Unit? {
        // Returns null and does nothing when not attached. Otherwise the UI work is run on the UI
        // thread, because channel callbacks can trigger it.
        return activityHome?.let { activity ->
            Log.d("Updating mute all icon")
            activity.runOnUiThread(object : Runnable {
                override fun run() {
                    // Call for the menu to re-create and apply listeners/labels/visibility etc.
                    activity.invalidateOptionsMenu()

                    // Reads channelManager and preferences from the activity rather than from this
                    // fragment's injected fields. The speaker-muted icon is shown only when every
                    // active channel is muted.
                    activity.findViewById<ImageView?>(R.id.toolbar_mute)?.let {
                        it.setImageDrawable(
                                ResourcesCompat.getDrawable(
                                        activity.resources,
                                        if (activity.channelManager.areAllActiveChannelsMuted())
                                            R.drawable.ic_audio_speaker_mute
                                        else
                                            R.drawable.ic_audio_speaker,
                                        null))
                    }

                    // The mute-all button is disabled while cellularOffHook is set.
                    activity.findViewById<ImageView?>(R.id.toolbar_mute)?.isEnabled = !activity.preferences.cellularOffHook
                }
            })
        }
    }

    /**
     * Shows the unseen messages indicator on the Messages tab when there are unseen messages.
     */
    private fun showUnseenMessageIndicator() {
        // Does nothing when Messages is disabled. INVISIBLE keeps the dot's space in the tab
        // layout when there are no unseen messages.
        val hasUnseenMessages = dataController.hasUnseenMessages()
        if (messagesTabEnabled) {
            activityHome?.findViewById<View?>(R.id.messages_tab_indicator)?.visibility =
                    if (hasUnseenMessages) View.VISIBLE else View.INVISIBLE
        }
    }

    /**
     * Manually calls the view pager to go to groups tab.
     */
    fun moveToViewPagerGroupsTab() {
        // setCurrentItem with no smooth-scroll argument animates the move. onPageScrolled then
        // records the new position in the activity.
        requireView().findViewById<ViewPager?>(R.id.home_view_pager)?.let {
            it.setCurrentItem(pagerPositionGroups)
        }
    }

    /**
     * Manually calls the view pager to go to recents tab.
     */
    fun moveToViewPagerRecentsTab() {
        requireView().findViewById<ViewPager?>(R.id.home_view_pager)?.let {
            it.setCurrentItem(pagerPositionRecent)
        }
    }

    /**
     * Restores the tab position stored in the activity.
     */
    private fun moveToPreviouslyOpenedTab() {
        // Restores whatever position onPageScrolled last wrote into the activity. Nothing is
        // restored while no activity is attached.
        activityHome?.let { ami ->
            val tab = ami.viewPagerPosition
            requireView().findViewById<ViewPager?>(R.id.home_view_pager)?.let {
                it.setCurrentItem(tab)
            }
        }
    }

    /**
     * The positions are static, so they are shared by every FragmentHome instance and readable
     * from Java. They are -1 until setTabIndexes first runs, and only this class can change them.
     */
    companion object {

        const val FRAGMENT_TAG = "HOME"

        @JvmStatic
        var pagerPositionGroups: Int = -1
            private set
        @JvmStatic
        var pagerPositionMessages: Int = -1
            private set
        @JvmStatic
        var pagerPositionContacts: Int = -1
            private set
        @JvmStatic
        var pagerPositionRecent: Int = -1
            private set
        /**
         * Argument key read in onViewCreated to open the Recent tab directly.
         */
        const val NAVIGATE_TO_RECENTS = "NAVIGATE_TO_RECENTS"
        const val EXTRA_NEW_PROFILE_NAME = "selected new profile name"
        const val EXTRA_NEW_PROFILE_ID = "selected new profile id"
    }
}
