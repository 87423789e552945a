/*
 * Abstract base fragment for a map of endpoints or of one channel; subclasses supply showMe and
 * showTeam. onAttach injects dependencies and reads from the arguments whether a group is shown
 * and which channel. onCreate derives the button alpha values and adds lifecycle observers.
 * onCreateView registers the fragment with the home activity, the PTT manager and the session
 * manager, and onDestroyView undoes each of those registrations. Handler messages, PTT changes and
 * root layout updates become button state changes, back navigation, camera moves or presenter
 * calls. The helper methods keep the find-me and find-team toggles, their stored checked state and
 * their alpha in step.
 */
package com.zalvidor.wave512.mapping

import java.util.concurrent.TimeUnit
import android.content.Context
import android.os.Bundle
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ToggleButton

import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import com.zalvidor.wave512.ApplicationWave
import com.zalvidor.wave512.R
import com.zalvidor.wave512.activities.ActivityHome
import com.zalvidor.wave512.common.HandlerUtils
import com.zalvidor.wave512.preferences.PreferenceProvider
import com.zalvidor.wave512.thinclient.analytics.AnalyticsManager
import com.zalvidor.wave512.thinclient.channel.ChannelManager
import com.zalvidor.wave512.thinclient.data.WSDKDataController
import com.zalvidor.wave512.thinclient.data.WSDKPreferences
import com.zalvidor.wave512.thinclient.emergency.EmergencyManager
import com.zalvidor.wave512.thinclient.location.WSDKLocationManager
import com.zalvidor.wave512.thinclient.model.WSDKEndpoint
import com.zalvidor.wave512.thinclient.model.WSDKGroupModel
import com.zalvidor.wave512.thinclient.protocol.types.WtcpEndpointCountChanged
import com.zalvidor.wave512.thinclient.ptt.PTTManager
import com.zalvidor.wave512.thinclient.ptt.PTTTarget
import com.zalvidor.wave512.thinclient.sdk.logging.Log
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetCredentialsResponse
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager
import com.zalvidor.wave512.thinclient.sdk.session.SignOutReason
import com.zalvidor.wave512.thinclient.session.WSDKEndpointFilterManager
import com.zalvidor.wave512.thinclient.session.WSDKServerConfigurationInfoManager
import com.zalvidor.wave512.thinclient.session.WaveSessionController
import com.zalvidor.wave512.thinclient.session.WtcWeakReferenceHandler
import com.zalvidor.wave512.util.WaveSessionControllerAttacher

import javax.inject.Inject

const val ROOT_LAYOUT_UPDATE_DELAY_MILLIS = 300L
const val FRAGMENT_MAP_TAG = "MAP"
/**
 * Class name, passed as the tag when the weak-reference handler is built.
 */
internal val TAG: String = FragmentWAVEMapView::class.java.name

/**
 * Two seconds, held as 2000 milliseconds.
 */
val EP_FILTER_DELAY: Long =
    TimeUnit.SECONDS.toMillis(2)

const val ADJUST_CAMERA_DELAY_MILLS = 100L

/**
 * Base Fragment class for Fragments displaying an Endpoint/Channel Map
 */
abstract class FragmentWAVEMapView : Fragment(), ActivityHome.OnRootLayoutUpdatedListener,
    WtcWeakReferenceHandler.WeakReferenceHandlerTarget,
    PTTManager.PTTStateListener, SessionManager.SessionManagerListener {

    /**
     * Only subclasses can assign it. Reading it before they do throws
     * UninitializedPropertyAccessException.
     */
    lateinit var presenter: FragmentWAVEMapContract.Presenter
        protected set

    /**
     * Set to null in onDestroy. Every use goes through a safe call, so while it is null those
     * calls do nothing.
     */
    protected var activityHome: ActivityHome? = null
    /**
     * Read from the arguments in onAttach. It picks which pair of preferences the map buttons use,
     * and whether onPause clears map filters.
     */
    protected var isGroup = false

    protected var rootView: View? = null
    protected var findMe: ToggleButton? = null
    protected var findTeam: ToggleButton? = null
    /**
     * Falls back to the SPC channel id when the arguments carry no group parcel.
     */
    protected var groupId: ChannelId = ChannelId.SPC()

    /**
     * Fractions computed in onCreate. They stay 0 until then, so a button dimmed earlier would be
     * fully transparent.
     */
    private var activeAlpha = 0f
    private var inactiveAlpha = 0f

    @Inject
    lateinit var channelManager: ChannelManager

    @Inject
    lateinit var preferences: WSDKPreferences

    @Inject
    lateinit var preferenceProvider: PreferenceProvider

    @Inject
    lateinit var emergencyManager: EmergencyManager

    @Inject
    lateinit var pttManager: PTTManager

    @Inject
    lateinit var serverConfigurationInfoManager: WSDKServerConfigurationInfoManager

    @Inject
    lateinit var dataController: WSDKDataController

    @Inject
    lateinit var locationManager: WSDKLocationManager

    @Inject
    lateinit var session: WaveSessionController

    @Inject
    lateinit var sessionManager: SessionManager

    @Inject
    lateinit var endpointFilterManager: WSDKEndpointFilterManager

    @Inject
    lateinit var analyticsManager: AnalyticsManager

    /**
     * Delivers messages to handleMessage. onCreate passes it, together with the session, to
     * WaveSessionControllerAttacher.
     */
    val handler: WtcWeakReferenceHandler = WtcWeakReferenceHandler(this, TAG)

    override fun onAttach(context: Context) {
        // Injection runs before super.onAttach, so the injected fields are ready for every later
        // lifecycle step. The cast throws ClassCastException if the application is not an
        // ApplicationWave.
        DaggerFragmentWAVEMapComponent.builder()
            .applicationComponent((context.applicationContext as ApplicationWave).component)
            .build()
            .inject(this)

        // With no arguments, isGroup is false and groupId stays SPC.
        isGroup = arguments?.getBoolean("group or endpoint") ?: false
        groupId = arguments?.getParcelable<WSDKGroupModel>("group_parcel_key")?.identifier
            ?: ChannelId.SPC()
        super.onAttach(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Each alpha is a resource integer divided by max_alpha. For example, 128 over 255 gives
        // about 0.5.
        activeAlpha = resources.getInteger(R.integer.active_alpha)
            .toFloat() / (resources.getInteger(R.integer.max_alpha)).toFloat()
        inactiveAlpha = resources.getInteger(R.integer.inactive_alpha)
            .toFloat() / (resources.getInteger(R.integer.max_alpha)).toFloat()
        lifecycle.addObserver(WaveSessionControllerAttacher(session, handler))
        // Registers the private listener only between start and stop, so a session restore reaches
        // processClientDisconnected only while the fragment is started.
        this.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onStart(owner: LifecycleOwner) {
                Log.d("On Start")
                sessionManager.addListener(listener)
            }

            override fun onStop(owner: LifecycleOwner) {
                sessionManager.removeListener(listener)
                Log.d("OnStop")
            }
        })
    }

    /**
     * A second session listener, separate from this fragment's own registration in onCreateView.
     * Only onRestoringSession does anything here.
     */
    private val listener: SessionManager.SessionManagerListener = object : SessionManager.SessionManagerListener {
        override fun onSignedIn(setCredentialsResponse: SetCredentialsResponse) {
        }

        override fun onRestoringSession() {
            processClientDisconnected()
        }

        override fun onSigningOut() {
        }

        override fun onSignedOut(
            signOutReason: SignOutReason,
            administrativeContact: String?,
            deviceId: String?
        ) {
        }

        override fun onSigningIn() {
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Each registration here is removed in onDestroyView.
        activityHome?.addRootLayoutUpdatedListener(this)
        pttManager.addPttStateListener(this)
        sessionManager.addListener(this)
        return rootView
    }

    /**
     * Messages are matched by their what value. Any code not listed is ignored.
     */
    override fun handleMessage(msg: Message) {
        when (msg.what) {
            123 -> {
                setupMapButtons()
            }
            621 -> {
                val endpointCountChanged = msg.obj as WtcpEndpointCountChanged
                // The isAdded check keeps a detached fragment from popping the back stack. This
                // only happens for endpoint maps, not group maps.
                if (!isGroup && isAdded && endpointCountChanged.endpointCountExceedsServerLimit()) {
                    activityHome?.onBackPressed()
                    Log.d("Messages.ENDPOINT_FILTER_COUNT_CHANGED - onBackPressed")
                }
            }
            624, 625 -> {
                if (!isGroup && isAdded) {
                    activityHome?.onBackPressed()
                    Log.d("Messages.what=" + msg.what + "  - onBackPressed")
                }
            }
            915 -> {
                // A null object is dropped. Any other object is cast to WSDKEndpoint, and a
                // different type would throw ClassCastException.
                if (msg.obj != null) {
                    presenter.onDataControllerLocationChanged(msg.obj as WSDKEndpoint)
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // For group maps, only the map filter (the third flag) is cleared before the presenter is
        // told it is backgrounded.
        if (isGroup) presenter.clearAndDeleteFilters(false, false, true, false)
        presenter.onBackgrounded()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The comparison with false means a null preference value skips this shutdown.
        if (preferenceProvider.locationSharingEnabled.value == false) {
            locationManager.removeLocationUpdates()
            dataController.processLocationShutoff()
        }
        presenter.onDestroy()
        activityHome = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        sessionManager.removeListener(this)
        activityHome?.removeRootLayoutUpdatedListener(this)
        pttManager.removePttStateListener(this)
    }

    override fun onSignedIn(setCredentialsResponse: SetCredentialsResponse) {
        // The sign-in callback is moved onto the UI thread before location updates start.
        HandlerUtils.runOnUiThread {
            startLocationUpdates()
        }
    }

    /**
     * Reads the stored checked state for the current map kind. Find-me is clickable only when the
     * self endpoint has a location and no PTT is active. Find-team is clickable whenever no PTT is
     * active. For example, during PTT both buttons end up unclickable at the inactive alpha.
     */
    fun setupMapButtons() {
        val ptting = pttManager.isPTTing()
        val findMeChecked = if (isGroup) {
            preferences.isChannelFindMeMapButtonChecked
        } else {
            preferences.isEndpointFindMeMapButtonChecked
        }
        val findTeamChecked = if (isGroup) {
            preferences.isChannelFindTeamMapButtonChecked
        } else {
            preferences.isEndpointFindTeamMapButtonChecked
        }
        val selfEndpoint = dataController.getSelfEndpoint()

        setMapButtonsClickable(selfEndpoint?.location != null && !ptting, !ptting)
        setMapButtonsChecked(findMeChecked, findTeamChecked)
    }

    protected open fun processClientDisconnected() {
        presenter.onDisconnect()
    }

    protected open fun startLocationUpdates() {
        // Starts updates only when the preference is explicitly false; a null value does nothing.
        if (preferenceProvider.locationSharingEnabled.value == false) {
            locationManager.startLocationUpdates()
        }
    }

    abstract fun showMe()

    abstract fun showTeam()

    fun enableMapButtons() {
        findMe?.isClickable = true
        findTeam?.isClickable = true
    }

    protected fun disableMapButtons() {
        findMe?.isClickable = false
        findTeam?.isClickable = false
    }

    /**
     * Alpha follows clickability, so an unclickable button is always drawn at the inactive alpha.
     */
    private fun setMapButtonsClickable(findMeClickable: Boolean, findTeamClickable: Boolean) {
        findMe?.isClickable = findMeClickable
        findMe?.alpha = if (findMeClickable) activeAlpha else inactiveAlpha
        findTeam?.isClickable = findTeamClickable
        findTeam?.alpha = if (findTeamClickable) activeAlpha else inactiveAlpha
    }

    fun setMapButtonsChecked(findMeChecked: Boolean, findTeamChecked: Boolean) {
        findMe?.isChecked = findMeChecked
        findTeam?.isChecked = findTeamChecked
    }

    /**
     * Writes the same preference pair that setupMapButtons reads, chosen by isGroup.
     */
    protected fun setPreferencesButtonsChecked(findMeChecked: Boolean, findTeamChecked: Boolean) {
        if (isGroup) {
            preferences.isChannelFindTeamMapButtonChecked = findTeamChecked
            preferences.isChannelFindMeMapButtonChecked = findMeChecked
        } else {
            preferences.isEndpointFindTeamMapButtonChecked = findTeamChecked
            preferences.isEndpointFindMeMapButtonChecked = findMeChecked
        }
    }

    protected fun sendGroupFilter() {
        // The buttons stay unclickable until something calls enableMapButtons or resets them.
        disableMapButtons()
        presenter.createAndSendGroupMapFilter(groupId)
    }

    /**
     * An unknown endpoint id gives false. Otherwise the result is true if any channel in remote
     * emergency reports this endpoint in emergency.
     */
    protected fun isEndpointEmergency(endpointId: String): Boolean {
        dataController.getEndpointByIdentifier(endpointId)?.let {
            return emergencyManager.getChannelsInRemoteEmergencyState().any { id ->
                emergencyManager.isInEmergency(id, it)
            }
        }
        return false
    }

    open fun processPTT(ptting: Boolean) {
        // Unlike setupMapButtons, this does not check the self location. When PTT ends, find-me
        // becomes clickable even if no location is known.
        setMapButtonsClickable(!ptting, !ptting)
    }

    // Callback from Activity when the root layout has been updated
    override fun onRootLayoutUpdated() {
        // Removing the pending runnable first debounces the updates. Several layout updates within
        // 300 ms lead to one camera adjustment, 300 ms after the last one.
        handler.removeCallbacks(adjustCameraAsNeededRunnable)
        handler.postDelayed(adjustCameraAsNeededRunnable, 300L)
    }

    val adjustCameraAsNeededRunnable = Runnable { adjustCameraAsNeeded() }

    /**
     * Find-team takes priority over find-me. If neither is checked, the camera is left as it is.
     */
    open fun adjustCameraAsNeeded() {
        activityHome?.runOnUiThread {
            if (findTeam?.isChecked == true) {
                showTeam()
            } else if (findMe?.isChecked == true) {
                showMe()
            }
        }
    }

    override fun onPttStateChanged(pttState: PTTManager.PTTState, pttTarget: PTTTarget?) {
        // Any state other than NotPressed counts as PTT active.
        activityHome?.runOnUiThread { processPTT(pttState != PTTManager.PTTState.NotPressed) }
    }

    /**
     * Checks run in a fixed order: self, then emergency, then speaking, then the plain pin.
     * timedOut only matters outside emergency. For example, an endpoint that is speaking and timed
     * out but not in emergency gets ic_map_speaking_old. In emergency, the same endpoint gets
     * ic_map_speaking_emergency.
     */
    protected fun getDrawableResIdForEndpointState(
        getSelf: Boolean,
        speaking: Boolean,
        timedOut: Boolean,
        inEmergency: Boolean
    ): Int {
        return when {
            getSelf -> {
                R.drawable.ic_map_me
            }
            inEmergency -> {
                if (speaking) R.drawable.ic_map_speaking_emergency
                else R.drawable.ic_map_pin_emergency
            }
            speaking -> {
                if (timedOut) R.drawable.ic_map_speaking_old
                else R.drawable.ic_map_speaking
            }
            else -> {
                if (timedOut) R.drawable.ic_map_pin_old
                else R.drawable.ic_map_pin
            }
        }
    }
}
