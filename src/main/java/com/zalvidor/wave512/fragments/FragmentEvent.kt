/*
 * Hosts an event screen: a child container that switches between a feed fragment and a map
 * fragment, with a bottom bar holding a push-to-talk button, a texting mode and an emergency
 * button. Dependencies are injected in onAttach, and onCreate builds the constraint sets and pulse
 * animations. onResume registers the touch, tab, map-configuration, PTT-state and emergency
 * listeners, and onStop removes them again. PTT touches go to PTTManager, and its state changes
 * come back through onPttStateChanged to the subclass's refreshPTTButtonState, which can draw each
 * state with setPTTEnabled or setPTTDisabled. A global layout listener infers whether the soft
 * keyboard is open.
 */
package com.zalvidor.wave512.fragments

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Parcelable
import android.provider.Settings
import android.transition.AutoTransition
import android.transition.TransitionManager
import android.util.SparseArray
import android.view.Display
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.google.android.material.snackbar.Snackbar
import com.zalvidor.wave512.ApplicationWave
import com.zalvidor.wave512.R
import com.zalvidor.wave512.activities.ActivityHome
import com.zalvidor.wave512.feed.FeedMapTabView
import com.zalvidor.wave512.feed.PttTextView
import com.zalvidor.wave512.interfaces.WAVEToolbarContainer
import com.zalvidor.wave512.mapping.WAVEMapFactory
import com.zalvidor.wave512.mapping.esri.FragmentESRIMapView
import com.zalvidor.wave512.thinclient.analytics.AnalyticsManager
import com.zalvidor.wave512.thinclient.channel.ChannelManager
import com.zalvidor.wave512.thinclient.client.EndpointManager
import com.zalvidor.wave512.thinclient.client.WtcClient
import com.zalvidor.wave512.thinclient.client.WtcClientPhoneCallManager
import com.zalvidor.wave512.thinclient.data.WSDKDataController
import com.zalvidor.wave512.thinclient.data.WSDKPreferences
import com.zalvidor.wave512.thinclient.emergency.EmergencyButtonPressManager
import com.zalvidor.wave512.thinclient.emergency.EmergencyManager
import com.zalvidor.wave512.thinclient.media.WavePlatformManager
import com.zalvidor.wave512.thinclient.model.WSDKEndpoint
import com.zalvidor.wave512.thinclient.model.WSDKRenderable
import com.zalvidor.wave512.thinclient.ptt.AudioSource
import com.zalvidor.wave512.thinclient.ptt.PTTManager
import com.zalvidor.wave512.thinclient.ptt.PTTManager.InputSource
import com.zalvidor.wave512.thinclient.ptt.PTTManager.PTTState
import com.zalvidor.wave512.thinclient.ptt.PTTTarget
import com.zalvidor.wave512.thinclient.sdk.logging.Log
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.VersionString
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager
import com.zalvidor.wave512.thinclient.session.WSDKEndpointFilterManager
import com.zalvidor.wave512.thinclient.session.WSDKServerConfigurationInfoManager
import com.zalvidor.wave512.thinclient.session.WaveSessionController
import com.zalvidor.wave512.thinclient.session.WtcWeakReferenceHandler
import com.zalvidor.wave512.thinclient.util.DeviceConstants
import com.zalvidor.wave512.util.PermissionHelper
import com.zalvidor.wave512.util.SnackbarHelper
import com.zalvidor.wave512.util.Utils
import com.zalvidor.wave512.util.WaveSessionControllerAttacher
import com.zalvidor.wave512.views.BannerManager

import javax.inject.Inject

/**
 * Base fragment for event screens.
 * It wraps the Map and Feed Fragments, and provides the PTT and Text Button for the channel
 */
abstract class FragmentEvent : Fragment(),
    WSDKServerConfigurationInfoManager.OnArcGISMapURIInformationChangedListener,
    WSDKServerConfigurationInfoManager.OnEmergencyAlarmConfigurationListener,
    PTTManager.PTTStateListener,
    WAVEToolbarContainer,
    PttTextView.OnTextPTTClickListener,
    FeedMapTabView.OnTabClickListener,
    EmergencyManager.EmergencyListener {

    @JvmField
    var isFilterTruncatedOrDisabled = false
    /**
     * All injected fields are filled by the component in onAttach, so none of them may be read
     * before that point.
     */
    @Inject
    lateinit var bannerManager: BannerManager
    @Inject
    lateinit var channelManager: ChannelManager
    @Inject
    lateinit var analyticsManager: AnalyticsManager
    @Inject
    lateinit var dataController: WSDKDataController
    @Inject
    lateinit var emergencyManager: EmergencyManager
    @Inject
    lateinit var endpointManager: EndpointManager
    @Inject
    lateinit var endpointFilterManager: WSDKEndpointFilterManager
    @Inject
    lateinit var client: WtcClient
    @Inject
    lateinit var serverConfigurationInfoManager: WSDKServerConfigurationInfoManager
    @Inject
    lateinit var phoneCallManager: WtcClientPhoneCallManager
    @Inject
    lateinit var pttManager: PTTManager
    @Inject
    lateinit var permissionHelper: PermissionHelper
    @Inject
    lateinit var preferences: WSDKPreferences
    @Inject
    lateinit var sessionManager : SessionManager
    @Inject
    lateinit var wavePlatformManager : WavePlatformManager
    @Inject
    lateinit var emergencyButtonPressManager: EmergencyButtonPressManager
    @Inject
    lateinit var session: WaveSessionController

    /**
     * True while the bottom bar shows the texting layout; onCreateView resets it for every new
     * view, and navigateBack reads it to decide whether to hide the soft keyboard.
     */
    @JvmField
    var isTexting = false
    /**
     * Last keyboard state seen by the global layout listener, compared on each layout pass so the
     * feed only scrolls on the change from closed to open.
     */
    private var isKeyboardOpen = false
    /**
     * Cloned from the PTT layout in onCreate and applied to event_layout to return the bottom bar
     * from texting to PTT mode.
     */
    @JvmField
    val pttConstraintSet = ConstraintSet()
    /**
     * Cloned from the texting layout in onCreate and applied by onKeyboardClicked to switch the
     * bottom bar into texting mode.
     */
    @JvmField
    val textConstraintSet = ConstraintSet()
    /**
     * Holds the view hierarchy state between onDestroyView and the next onCreateView, in memory
     * only; it is never written to the saved-instance Bundle.
     */
    private val savedHierarchyState = SparseArray<Parcelable>()
    /**
     * Only this first pulse has a listener: when it ends it calls startPulse again, which keeps
     * all three pulses looping while the state stays Transmitting.
     */
    private lateinit var pulse1Animation : Animation
    private lateinit var pulse2Animation : Animation
    private lateinit var pulse3Animation : Animation
    /**
     * Cleared every time loadMapFragment runs.
     */
    @JvmField
    var shouldReloadESRIMap = false
    protected lateinit var rootView: View
    lateinit var renderable: WSDKRenderable
    /**
     * Kept so that onDestroyView can remove exactly the listener that setupKeyboardListener added.
     */
    private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    protected lateinit var handler: WtcWeakReferenceHandler
    protected lateinit var activityHome: ActivityHome
    /**
     * Kept so that shouldShowGPSDialog can tell whether the Play Services dialog is already on
     * screen, which stops a second copy from stacking on the first.
     */
    private var googleErrorDialog: Dialog? = null

    companion object {
        private const val PULSE_ANIM_DURATION = 1400L
        private const val BOTTOM_BAR_ANIMATION_DURATION = 125L
        /**
         * Shared by every instance through the companion object; onCreate sets its duration to 125
         * ms each time, and it animates both bottom-bar layout switches.
         */
        @JvmField
        val QUICK_TRANSITION = AutoTransition()
        /**
         * Delay before onKeyboardClicked switches to the texting layout.
         */
        private const val BOTTOM_BAR_TRANSITION_DELAY = 300L
        /**
         * Request code passed to requestPermissions and checked again in
         * onRequestPermissionsResult; the two must match.
         */
        private const val PERMISSIONS_REQUEST_RECORD_AUDIO = 1
    }

    /**
     * Open so that subclasses can extend it. Message 449 forces a PTT release through the
     * programmatic override source. Message 450 refreshes the PTT button and banners, and its log
     * text names the cellular idle and off-hook cases. Any other message code is ignored here.
     */
    open fun handleMessage(msg : Message)
    {
        when (msg.what)
        {
            449 -> {
                Log.d(WaveSessionController.Messages.getName(msg.what))
                pttManager.onButtonRelease(InputSource.PROGRAMMATIC_OVERRIDE)
            }
            450 -> {
                Log.d("handleMessage(CELLULAR_IDLE || CELLULAR_OFF_HOOK)")
                refreshPTTButtonState()
                bannerManager.handle()
            }
        }
    }

    override fun onAttach(context: Context)
    {
        // The host must be an ActivityHome, or this cast throws. Injection runs before
        // super.onAttach, so the fields are ready for every later callback.
        activityHome = requireActivity() as ActivityHome
        (activityHome.application as ApplicationWave).component.inject(this)
        super.onAttach(context)
    }

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)

        setHasOptionsMenu(false)

        // Both constraint sets need activityHome, which onAttach has already set.
        pttConstraintSet.clone(activityHome, R.layout.fragment_event_ptt)
        textConstraintSet.clone(activityHome, R.layout.fragment_event_text)
        QUICK_TRANSITION.duration = BOTTOM_BAR_ANIMATION_DURATION

        pulse1Animation = AnimationUtils.loadAnimation(activityHome, R.anim.small_pulse)
        pulse2Animation = AnimationUtils.loadAnimation(activityHome, R.anim.small_pulse)
        pulse3Animation = AnimationUtils.loadAnimation(activityHome, R.anim.small_pulse)
        // Restarting from the end of pulse one keeps a 1400 ms cycle going, and startPulse itself
        // stops the loop once transmission ends.
        pulse1Animation.setAnimationListener(object: Animation.AnimationListener
        {
            override fun onAnimationStart(animation: Animation)
            {
            }
            override fun onAnimationEnd(animation: Animation)
            {
                startPulse()
            }
            override fun onAnimationRepeat(animation: Animation)
            {
            }
        })

        // Relies on handler having been initialized before super.onCreate returns; the observer
        // ties the session's attachment of this handler to the fragment lifecycle.
        lifecycle.addObserver(WaveSessionControllerAttacher(session, handler))
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
    {

        isTexting = false

        // Always inflates the PTT layout, which matches isTexting being reset to false just above.
        rootView = inflater.inflate(R.layout.fragment_event_ptt, container, false)

        // Puts back the widget state that onDestroyView saved, so returning from the back stack
        // restores the previous view state; on first creation the array is empty and nothing
        // changes.
        rootView.restoreHierarchyState(savedHierarchyState)

        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        // Must run after the view exists, because the listener is attached to view.rootView's
        // observer.
        setupKeyboardListener(view)

    }

    override fun onStart()
    {
        super.onStart()
        val bundle = arguments
        if (bundle != null)
        {
            // When the "feed or map" argument is true, the tab selector animates over to the map
            // tab; if it is missing or false, the feed stays selected.
            if (bundle.getBoolean("feed or map", false))
            {
                requireView().findViewById<FeedMapTabView>(R.id.event_tab_bar).animateSelectorToMap()
            }
        }
    }

    override fun onResume()
    {
        super.onResume()

        // onTouch(...) lets us handle press, release and cancel of the PTT button separately.
        requireView().findViewById<ImageButton>(R.id.event_ptt).setOnTouchListener(object: View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent): Boolean
            {
                // A touch listener is used instead of a click listener so that press and release
                // can reach PTTManager as separate events.
                val action = event.action
                if (action == MotionEvent.ACTION_DOWN) {
                    Log.d("ACTION_DOWN")
                    pttManager.onButtonPress(InputSource.UI)
                }
                else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    Log.d((if (action == MotionEvent.ACTION_UP) "ACTION_UP" else "ACTION_CANCEL"))
                    pttManager.onButtonRelease(InputSource.UI)
                    // A cancel while the default display reads STATE_OFF is treated as the
                    // proximity sensor cutting the touch short, so the user gets the PTT error
                    // sound and a vibration.
                    if (action == MotionEvent.ACTION_CANCEL)
                    {
                        activityHome.windowManager?.defaultDisplay?.let{
                            if (it.state == Display.STATE_OFF)
                            {
                                Log.d("PTT canceled due to Proximity Sensor being covered")
                                wavePlatformManager.soundPlayPttErrorAndVibrate()
                            }
                        }
                    }
                }
                // Returning true so that the system knows the event has been handled.
                return true

            }
        })

        requireView().findViewById<PttTextView>(R.id.event_bottom_bar).setEmergencyFeatureAvailable(
            (sessionManager.getProxyVersion()?.isAtLeast(VersionString.create("5.15.0.0")) ?: false) &&
            emergencyManager.isEmergencyAlarmSendEnabled
        )
        // Syncs the emergency button with the current emergency state, because onEmergency and
        // onEmergencyExpired events that arrived while stopped were not delivered here.
        if (emergencyManager.isInLocalEmergency()) {
            requireView().findViewById<PttTextView>(R.id.event_bottom_bar).activateEmergency()
        } else {
            requireView().findViewById<PttTextView>(R.id.event_bottom_bar).deactivateEmergency()
        }
        requireView().findViewById<PttTextView>(R.id.event_bottom_bar).addOnTextPTTClickListener(this)
        requireView().findViewById<FeedMapTabView>(R.id.event_tab_bar).addOnTabClickListener(this)

        // We want to reload the map whenever the ArcGIS map settings change
        serverConfigurationInfoManager.addListener(this as WSDKServerConfigurationInfoManager.OnArcGISMapURIInformationChangedListener)


        // We want to know if the PTT button is touched / PTT is granted, denied, released, etc
        pttManager.addPttStateListener(this)

        emergencyManager.addEmergencyListener(this)

        // Runs after the listeners are registered, so a PTT change between registering and drawing
        // still reaches refreshPTTButtonState.
        handleBanners()
        refreshPTTButtonState()

    }

    override fun onStop()
    {
        super.onStop()

        requireView().findViewById<FeedMapTabView>(R.id.event_tab_bar).removeOnTabClickListener(this)
        requireView().findViewById<PttTextView>(R.id.event_bottom_bar).removeOnTextPTTClickListener(this)
        // Clearing the touch listener stops a stopped screen from starting transmissions.
        requireView().findViewById<ImageButton>(R.id.event_ptt).setOnTouchListener(null)

        serverConfigurationInfoManager.removeListener(this as WSDKServerConfigurationInfoManager.OnArcGISMapURIInformationChangedListener)
        emergencyManager.removeEmergencyListener(this)
        // Stop listening to changes in PTT State to animate accordingly
        pttManager.onButtonRelease(InputSource.UI)
        refreshPTTButtonState()
        pttManager.removePttStateListener(this)
    }

    override fun onDestroy()
    {
        super.onDestroy()
        // Uses the programmatic override source so that a transmission still held from any input
        // ends together with the screen.
        pttManager.onButtonRelease(InputSource.PROGRAMMATIC_OVERRIDE)
        resetMapPreferences()
        // Detaches the handler explicitly, in addition to the lifecycle observer added in
        // onCreate.
        session.detach(handler)
    }

    override fun onDestroyView()
    {
        val v = view
        // The view may already be out of the window here, so its rootView is no longer the window's:
        // the listener is removed from the window's observer, into which attaching merged it.
        val root = activity?.window?.decorView ?: v?.rootView
        layoutListener?.let { listener -> root?.viewTreeObserver?.removeOnGlobalLayoutListener(listener) }
        layoutListener = null
        // Saved before super.onDestroyView, while rootView still holds the live widgets, so
        // onCreateView can restore them.
        rootView.saveHierarchyState(savedHierarchyState)
        // Passes the banner holder to bannerManager.clear while the view still exists.
        bannerManager.clear(requireView().findViewById(R.id.event_banner_holder))
        super.onDestroyView()
    }

    override fun setupToolbar()
    {
        // The close button pops the back stack through navigateBack rather than calling the
        // activity's back handling.
        requireView().findViewById<Toolbar>(R.id.event_toolbar).findViewById<View>(R.id.toolbar_close)
            .setOnClickListener {navigateBack(false)}
        // The debug item is shown only when the debug preference is on and is removed from the
        // layout otherwise.
        requireView().findViewById<Toolbar>(R.id.event_toolbar).findViewById<View>(R.id.toolbar_debug).visibility =
            if (preferences.debugEnabled) View.VISIBLE else View.GONE

    }

    /*****  Fragment Transactions and Navigation **********/

    fun loadFeedFragment()
    {
        val feedFragment = FragmentFeed()
        // The feed receives this fragment's own arguments.
        feedFragment.arguments = arguments
        replaceChildFragmentInFragmentEvent(feedFragment, "FEED")
    }

    /**
     * Loads the map into the event container.
     * FragmentEventGroup also sends its map emergency analytics here.
     */
    protected fun loadMapFragment()
    {
        analyticsManager.sendMapVisible()
        // Only group event screens send the extra map emergency analytics.
        if (this is FragmentEventGroup) {
            sendAnalyticEventForMapEmergency()
        }
        
        shouldReloadESRIMap = false
        // The texting flag is written into the arguments before they are handed to the map, so the
        // map can read whether texting was active when it loaded.
        arguments?.putBoolean("group texting", isTexting)
        // The factory picks the map implementation from the server configuration.
        val fragment = WAVEMapFactory.getMap(serverConfigurationInfoManager)
        fragment.arguments = arguments
        replaceChildFragmentInFragmentEvent(fragment, "MAP")

        // Checked after the map is requested, so the dialog appears over the newly loaded map.
        if (shouldShowGPSDialog())
        {
            googleErrorDialog = Utils.getGPSErrorDialog(activityHome)
            googleErrorDialog?.show()
        }
    }

    /**
     * Whether or not we should show the GPS requirement dialog.
     * The requirement is to show the dialog IFF the dialog is not already showing
     * AND the map type is 1
     * AND the device is lacking the required Google Play Services
     */
    private fun shouldShowGPSDialog(): Boolean
    {
        // A dialog that exists but has been dismissed counts as not showing, so a later map load
        // can show it again.
        val gpsDialogIsNotShowing = googleErrorDialog == null || googleErrorDialog?.isShowing == false
        return gpsDialogIsNotShowing &&
                serverConfigurationInfoManager.mapType == 1 &&
                Utils.ifDeviceHasGooglePlayServices(activityHome).not()
    }

    private fun replaceChildFragmentInFragmentEvent (fragment: Fragment, tag: String)
    {
        // Skipped when the fragment is not attached, because childFragmentManager cannot be used
        // then. commitAllowingStateLoss lets the swap run even after state has been saved, at the
        // risk of the change being lost if the state is restored.
        if (isAdded) {
            childFragmentManager.beginTransaction().replace(R.id.event_container, fragment, tag).commitAllowingStateLoss()
        }
    }

    protected fun navigateBack(shouldCallActivityDirectly: Boolean) {
        // Hides the soft keyboard first when in texting mode, so it does not remain over the
        // screen being returned to.
        if (isTexting) {
            Utils.hideSoftInput(activityHome)
        }
        if (shouldCallActivityDirectly) {
            activityHome.onBackPressed()
        } else {
            activityHome.popBackStack(null, false)
        }
    }

    /**
     * The PTT Button has a set of pulses radiating from it while transmitting.
     * Three pulses are started one after another, each a third of the pulse duration apart,
     * as long as the PTT state is still transmitting.
     */
    private fun startPulse()
    {
        // Each step checks the state again, so if transmission stops, the pulses not yet started
        // are skipped. Pulse two starts at 1400/3 = 466 ms and pulse three at 466*2 = 932 ms,
        // because the integer division is done before the multiplication.
        if (pttManager.pttState == PTTState.Transmitting)
        {
            requireView().findViewById<ImageView>(R.id.event_pulse_one).clearAnimation()
            requireView().findViewById<ImageView>(R.id.event_pulse_one).startAnimation(pulse1Animation)
            // The Handler posts to the looper of the calling thread, which here is the main
            // thread, whether startPulse is called from setPTTEnabled or from the animation
            // callback.
            Handler().postDelayed({
                if (pttManager.pttState == PTTState.Transmitting)
                {
                    requireView().findViewById<ImageView>(R.id.event_pulse_two).clearAnimation()
                    requireView().findViewById<ImageView>(R.id.event_pulse_two).startAnimation(pulse2Animation)
                } }, PULSE_ANIM_DURATION/3)

            Handler().postDelayed({
                if (pttManager.pttState == PTTState.Transmitting)
                {
                    requireView().findViewById<ImageView>(R.id.event_pulse_three).clearAnimation()
                    requireView().findViewById<ImageView>(R.id.event_pulse_three).startAnimation(pulse3Animation)

                } }, PULSE_ANIM_DURATION/3*2)
        }
    }

    /**
     * Set up a listener on the parent layout for whenever the layout changes
     * This is how we get notified when the keyboard opens or closes
     */
    private fun setupKeyboardListener(eventContainer: View?)
    {
        if (eventContainer != null) {
            layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
                val r = Rect()
                var isKeyboardOpen: Boolean
                var isNewVisibilityState: Boolean

                eventContainer.getWindowVisibleDisplayFrame(r)
                // The keyboard counts as open when the hidden part of the window is more than 15%
                // of the root height. For example, with a 2000 px root and a visible frame ending
                // at 1200, the difference is 800 > 300, so it is open; a frame ending at 1900
                // gives 100, so it is closed.
                val height = eventContainer.rootView.height
                val heightDiff = height - r.bottom
                isKeyboardOpen = heightDiff > height * 0.15
                isNewVisibilityState = isKeyboardOpen != this.isKeyboardOpen

                // Only the change from closed to open scrolls the feed, and only if the fragment
                // is attached and the feed is the visible child.
                if (isNewVisibilityState && isKeyboardOpen && isAdded) {
                    // Keyboard is opening. Scroll the feed to the bottom of the list
                    val fragment = childFragmentManager.findFragmentByTag("FEED") as? FragmentFeed?
                    if (fragment != null && fragment.isVisible) {
                        fragment.scrollListToBottom()
                    }
                }
                this.isKeyboardOpen = isKeyboardOpen // We set the new visibility state to the member field for next time
                // The bottom bar is told the keyboard state on every layout pass, even when the
                // state has not changed.
                requireView().findViewById<PttTextView>(R.id.event_bottom_bar)?.isKeyboardVisible = isKeyboardOpen
            }

            // Added to the observer of the view's root; onDestroyView removes it from the window's
            // decor view observer.
            view?.rootView?.viewTreeObserver?.addOnGlobalLayoutListener(layoutListener)
        }
    }

    /**
     * Tears down and rebuilds the map when the ArcGis cloud settings change
     */
    override fun onArcGISMapURIInformationChanged() {
        // Nothing happens unless a visible ESRI map is showing; a hidden map or another map type
        // picks up the new settings the next time it loads.
        if (isAdded) {
            val mapFragment = childFragmentManager.findFragmentByTag("MAP")
            if (mapFragment is FragmentESRIMapView && mapFragment.isVisible) {
                // We are listening for ArcGIS server configs, and if the MAP is currently displayed, we must refresh it
                Log.i("New ArcGIS Portal URI or ItemId. Reloading Map")

                // The old map is removed before loadMapFragment replaces it, so the new one is
                // built from scratch; the reload also sends the map analytics again and may show
                // the GPS dialog.
                childFragmentManager.beginTransaction().remove(mapFragment).commitAllowingStateLoss()
                loadMapFragment()
            }
        }
    }

    /**
     * User has clicked the Feed Tab Button
     */
    override fun onFeedClicked() {
        if (isAdded) {
            val feedFrag = childFragmentManager.findFragmentByTag("FEED")
            // A feed that is already visible is left alone, so a repeated tab click does not
            // rebuild it and lose its scroll position.
            if (feedFrag == null || !feedFrag.isVisible) {
                loadFeedFragment()
            }
        }
    }

    /**
     * User has clicked the Map Tab Button
     */
    override fun onMapClicked() {
        if (isAdded) {
            val mapFrag = childFragmentManager.findFragmentByTag("MAP")
            // Same rule as the feed tab: a visible map is kept, so a repeated tab click does not
            // send the map analytics again.
            if (mapFrag == null || !mapFrag.isVisible) {
                loadMapFragment()
            }
        }
    }

    /**
     * Switches the bottom bar to the texting layout when the keyboard button is clicked
     */
    override fun onKeyboardClicked() {
        // The switch waits 300 ms and then checks that the fragment is still attached, because it
        // may have been detached while the post was pending.
        requireView().findViewById<ConstraintLayout>(R.id.event_layout)?.postDelayed ({
            // Animate to the texting layout
            if (isAdded && requireView().findViewById<ConstraintLayout>(R.id.event_layout) != null) {
                isTexting = true
                TransitionManager.beginDelayedTransition(requireView().findViewById<ConstraintLayout>(R.id.event_layout), QUICK_TRANSITION)
                textConstraintSet.applyTo(requireView().findViewById<ConstraintLayout>(R.id.event_layout))
                requireView().findViewById<PttTextView>(R.id.event_bottom_bar).showText()
                // On devices that DeviceConstants.isXP5orXP6 matches, the tab bar is hidden while
                // texting.
                if (requireView().findViewById<FeedMapTabView>(R.id.event_tab_bar).visibility != View.GONE && DeviceConstants.isXP5orXP6(Build.MANUFACTURER, Build.MODEL)) {
                    requireView().findViewById<FeedMapTabView>(R.id.event_tab_bar).visibility = View.GONE
                }
            }
        }, BOTTOM_BAR_TRANSITION_DELAY)
    }

    /**
     * Called from onDestroy so each subclass can reset its own map settings.
     */
    abstract fun resetMapPreferences()

    abstract val isGroup: Boolean

    /**
     * Returns the bottom bar to the PTT layout when the user closes texting
     */
    override fun onCloseTextingClicked(view: View) {
        // Reverses onKeyboardClicked with no delay, using the same shared transition.
        TransitionManager.beginDelayedTransition(requireView().findViewById<ConstraintLayout>(R.id.event_layout), QUICK_TRANSITION)
        pttConstraintSet.applyTo(requireView().findViewById<ConstraintLayout>(R.id.event_layout))
        isTexting = false
        // On the same devices, closing texting also sets the tab bar to GONE.
        if (requireView().findViewById<FeedMapTabView>(R.id.event_tab_bar).visibility != View.GONE && DeviceConstants.isXP5orXP6(Build.MANUFACTURER, Build.MODEL)) {
            requireView().findViewById<FeedMapTabView>(R.id.event_tab_bar).visibility = View.GONE
        }
    }

    /**
     * This listener informs us of the status of this button
     */
    override fun onPttStateChanged(state: PTTState, pttTarget: PTTTarget?)
    {
        // PTTManager may call from any thread, so calls from other threads are posted to the UI
        // thread and re-enter this method there before any view is touched.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            activityHome.runOnUiThread { onPttStateChanged(state, pttTarget) }
            return
        }

        if (isAdded) {
            val packageName = activityHome.packageName

            refreshPTTButtonState()

            // On an error, a missing microphone permission is handled first; "microphone in use"
            // is shown only when the permission is granted and the audio source reports
            // NOT_AVAILABLE.
            if (state is PTTState.Error) {
                // if necessary, prompt for permission
                if (!permissionHelper.isRecordAudioPermissionGranted) {
                    // The system prompt is shown until the user has denied it once; after that the
                    // Snackbar's action opens this app's system settings page.
                    if (!preferences.isRecordAudioPermissionDenied) {
                        requestPermissions(
                            arrayOf(
                                Manifest.permission.RECORD_AUDIO
                            ),
                            PERMISSIONS_REQUEST_RECORD_AUDIO
                        )
                    } else {
                        Snackbar.make(
                            requireView().findViewById<FrameLayout>(R.id.event_container), R.string.permission_record_audio_request,
                            Snackbar.LENGTH_LONG
                        ).setAction(
                            R.string.permission_request_settings,
                            object : View.OnClickListener {
                                override fun onClick(v: View) {
                                    // The Snackbar can outlive the fragment, so the click is
                                    // ignored if the fragment is no longer attached.
                                    if (!isAdded) {
                                        return
                                    }
                                    val intent = Intent().setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                        .setData(Uri.fromParts("package", packageName, null))
                                    startActivity(intent)
                                }
                            }).let { SnackbarHelper.configureForMaterial(it) }.show()
                    }
                } else if (state.error == AudioSource.Error.NOT_AVAILABLE) {
                    Toast.makeText(context, R.string.microphone_in_use, Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<String>,
                                            grantResults: IntArray) {
        if (requestCode == PERMISSIONS_REQUEST_RECORD_AUDIO) {
            // An empty result array, from an interrupted request, is also recorded as a denial, so
            // the next error shows the settings Snackbar instead of prompting again.
            if (grantResults.isEmpty() || grantResults[0] == PackageManager.PERMISSION_DENIED) {
                preferences.setRecordAudioPermissionDenied()
            }
        }
    }

    override fun onEmergencyAlarmReceiveEnabled(enabled: Boolean) {
        //do nothing
    }

    override fun onEmergency(channelID: ChannelId, endpoint: WSDKEndpoint, startedByPTT: Boolean) {
        // The event's own fields are not read; the button is activated only if the manager reports
        // that the local device is in emergency.
        if (emergencyManager.isInLocalEmergency()) {
            requireView().findViewById<PttTextView>(R.id.event_bottom_bar).activateEmergency()
        }
    }

    override fun onEmergencyExpired(channelID: ChannelId, endpoint: WSDKEndpoint) {
        // Only the expiry of this device's own emergency deactivates the button; other endpoints'
        // expiries are ignored.
        if (endpoint.isSelf()) {
            requireView().findViewById<PttTextView>(R.id.event_bottom_bar).deactivateEmergency()
        }
    }

    override fun onEmergencyClick() {
        emergencyButtonPressManager.onEmergencyPressed(InputSource.UI)
    }

    override fun onEmergencyAlarmSendEnabled(enabled: Boolean) {
        // A configuration change updates the button straight away, using only the enabled flag,
        // without the proxy version check from onResume.
        requireView().findViewById<PttTextView>(R.id.event_bottom_bar).setEmergencyFeatureAvailable(enabled)
    }

    protected abstract fun handleBanners()

    /**
     * Subclasses decide whether PTT is usable and draw it with setPTTEnabled or setPTTDisabled; it
     * runs on resume, on stop, after message 450 and after each PTT state change.
     */
    abstract fun refreshPTTButtonState()

    protected fun setPTTEnabled()
    {
        requireView().findViewById<ImageButton>(R.id.event_ptt).isEnabled = true
        // Only NotPressed and Pressed change the other buttons and the emergency button: pressing
        // disables them and NotPressed turns them back on. FloorGranted, ReadyToTransmit,
        // Transmitting and Error only change the PTT icon, and Transmitting also starts the pulse
        // loop.
        when (pttManager.pttState)
        {
            PTTState.NotPressed -> {
                requireView().findViewById<ImageButton>(R.id.event_ptt).setImageResource(R.drawable.ic_ptt_button_stateful)
                setButtonsEnabled(true)
                requireView().findViewById<PttTextView>(R.id.event_bottom_bar).enableEmergencyButton()
            }
            PTTState.Pressed -> {
                requireView().findViewById<ImageButton>(R.id.event_ptt).setImageResource(R.drawable.ic_ptt_button_pressed)
                setButtonsEnabled(false)
                requireView().findViewById<PttTextView>(R.id.event_bottom_bar).disableEmergencyButton()
            }
            PTTState.FloorGranted, PTTState.ReadyToTransmit -> {
                requireView().findViewById<ImageButton>(R.id.event_ptt).setImageResource(R.drawable.ic_ptt_button_pressed)
            }
            PTTState.Transmitting -> {
                requireView().findViewById<ImageButton>(R.id.event_ptt).setImageResource(R.drawable.ic_ptt_button_pressed)
                startPulse()
            }
            is PTTState.Error -> {
                requireView().findViewById<ImageButton>(R.id.event_ptt).setImageResource(R.drawable.ic_ptt_button_error)
            }
            else -> {
            }
        }
    }

    protected abstract fun setButtonsEnabled(enabled: Boolean)

    protected fun setPTTDisabled()
    {
        // Disabling the button does not clear its touch listener, so the view stays registered for
        // touches while it shows the inactive image.
        requireView().findViewById<ImageButton>(R.id.event_ptt).isEnabled = false
        requireView().findViewById<ImageButton>(R.id.event_ptt)
            .setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_ptt_button_inactive))
    }
}
