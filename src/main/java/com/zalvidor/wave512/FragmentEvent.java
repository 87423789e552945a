/*
 * Drives the event screen for one channel or one person, covering push-to-talk buttons, text
 * composing, the feed or map child fragment and the private-call overlay. Session messages reach
 * handleMessage through a weak-reference handler that is attached in onResume and detached in
 * onDestroy or detachHandler, and they update button images, clickability and the call timer.
 * Touch listeners on the docked and big PTT buttons call the button interpreter, and the shared
 * isPressed flag decides how refreshPTTButtonState and the pulse runnable draw the buttons. The
 * create*View methods must run before the set*Visible/Gone helpers, because those helpers
 * dereference the views they look up.
 */
package com.zalvidor.wave512;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvidor.wave512.thinclient.client.WtcClient;
import com.zalvidor.wave512.thinclient.client.WtcClientChannel;
import com.zalvidor.wave512.thinclient.client.WtcClientChannelManager;
import com.zalvidor.wave512.thinclient.client.WtcClientPhoneCall;
import com.zalvidor.wave512.thinclient.data.WSDKDataController;
import com.zalvidor.wave512.thinclient.data.WSDKPreferences;
import com.zalvidor.wave512.thinclient.data.WaveChannelModel;
import com.zalvidor.wave512.thinclient.data.WaveEndpointModel;
import com.zalvidor.wave512.thinclient.logging.WtcLog;
import com.zalvidor.wave512.thinclient.model.WSDKEndpoint;
import com.zalvidor.wave512.thinclient.model.WSDKEventModel;
import com.zalvidor.wave512.thinclient.model.WSDKGroupModel;
import com.zalvidor.wave512.thinclient.model.WSDKRenderable;
import com.zalvidor.wave512.thinclient.session.ButtonInterpreterCallbacks;
import com.zalvidor.wave512.thinclient.session.PushToTalkManager;
import com.zalvidor.wave512.thinclient.session.WaveEndpointFilterManager;
import com.zalvidor.wave512.thinclient.session.WaveSessionController;
import com.zalvidor.wave512.thinclient.session.WaveSessionEvent;
import com.zalvidor.wave512.thinclient.session.WtcWeakReferenceHandler;
import com.zalvidor.wave512.thinclient.util.WtcInt32;
import com.zalvidor.wave512.util.Utils;

import java.util.ArrayList;

import javax.inject.Inject;

/**
 * Base fragment for an event screen; it holds the view references, the PTT, texting and
 * private-call flags, and the visibility helpers that move the screen between small PTT, big PTT,
 * texting and private-call layouts.
 */
public class FragmentEvent extends Fragment {
    // ================================================================================
    // Fields
    // ================================================================================

    final private static String TAG = WtcLog.TAG(FragmentEvent.class);

    /**
     * Character limit used for the counter; the counter shows only when the remaining count is
     * within TEXT_MSG_MAX_WARNING_BOUNDARY of it.
     */
    private static final int TEXT_MSG_MAX_LENGTH = 500;
    private static final int TEXT_MSG_MAX_WARNING_BOUNDARY = 20;
    /**
     * Counter template whose first three characters are overwritten with the current length, so
     * 485 characters displays as "485 / 500".
     */
    private static final String TEXT_MSG_MAX_DISPLAY_FORMAT = "    / " + TEXT_MSG_MAX_LENGTH;
    /**
     * Static, so one builder is shared by every instance of this fragment and keeps the last
     * length written into it.
     */
    private static StringBuilder mTextMaxDisplay = new StringBuilder(TEXT_MSG_MAX_DISPLAY_FORMAT);

    protected View mView;

    protected TextView mWho;
    protected TextView mTimer;
    private ImageButton mHangup;
    private TextView mHangupText;

    protected ImageButton mPtt;
    protected ImageView mPttPulse;
    protected ImageButton mBigPttBtn;
    private ImageView mBigPttBtnPulse;
    private ImageButton mPttDockButton;
    protected ImageButton mPttUndockButton;
    protected Button mMapButton;
    protected Button mFeedButton;

    protected LinearLayout mComposeBar;
    protected TextView mCancelBtn;
    protected TextView mSendBtn;
    protected EditText mTextMessage;
    private TextView mTextMaxCount;
    private View mTextMaxAccentBar;

    protected TextView mListenOnlyText;
    protected TextView mExtendedBehavior;
    protected LinearLayout mExtendedBehaviorLayout;
    protected View mExtendedBehaviorLine;

    protected ActivityHome mActivityHome;

    private View mPrivateCallBackground;


    protected WaveEndpointFilterManager mEndpointFilterManager;

    /**
     * Posts mMuteButtonRunnable, which refreshes the options menu once an activity is attached and
     * otherwise retries every 1000 ms until one is.
     */
    protected Handler mMuteButtonHandler = new Handler();
    protected Runnable mMuteButtonRunnable = new Runnable() {
        @Override
        public void run() {
            if(getActivity() != null) {
                getActivity().invalidateOptionsMenu();
            } else {
                mMuteButtonHandler.postDelayed(mMuteButtonRunnable, 1000);
            }
        }

    };

    @Inject
    PushToTalkManager mPushToTalkManager;
    @Inject
    WSDKDataController mData;
    @Inject
    WaveSessionController mSession;

    /**
     * The channel or person this screen shows; getRenderableType() 0 is handled as a
     * WSDKGroupModel and 1 as a WSDKEndpoint in the casts below.
     */
    protected WSDKRenderable mRenderable;
    protected AdapterShow mAdapter;
    protected ArrayList mShowContainer;
    protected ImageButton mTextMessageToggleButton;

    /**
     * Private-call event whose start date drives the call timer; getDurationStringForPCOverlay
     * refills it from the data controller when it has no start date.
     */
    public WSDKEventModel mPrivateCallEvent;

    protected String mName;
    protected String mGroupId;
    protected ActionBar mActionBar;
    protected boolean isTXable;
    protected boolean isExtendedBehavior;
    protected boolean isGooglePlayPresent;
    protected boolean isMuted = false;
    protected boolean isTexting;
    /**
     * True while PTT is held on this screen; set by the touch listeners and the PTT success
     * message, cleared on release, pause and one of the cellular messages.
     */
    protected boolean isPressed;
    protected boolean isInOfferedPrivateCall;
    /**
     * Read in onResume to choose the private-call overlay over the normal action bar, and cleared
     * by onHangup.
     */
    protected boolean privateCallConnected;
    protected boolean personGoneWhileInPrivateCall;

    private LinearLayout mFeedMapLayout;
    private RelativeLayout mFeedMapContainer;
    /**
     * Current child fragment in the feed/map container (FragmentMap or FragmentFeed); the
     * map-button and keyboard helpers act only when it has the matching type.
     */
    public Fragment mFragment;

    private DisplayMetrics mMetrics;

    /**
     * Drives PTT pulsing: the runnable below reposts itself every 200 ms while connecting,
     * otherwise every 1000 ms, and stops itself when no one is talking and the button is not held.
     */
    private Handler pulseHandler = new Handler();
    private Runnable pulseHandlerRunnable = new Runnable() {
        @Override
        public void run() {
            // run again in 200ms if we're still connecting
            if (mPushToTalkManager.isInConnectingState()) {
                pulseHandler.postDelayed(this, 200);
            } else {
                // otherwise leave it for 1000ms and then try again
                pulseHandler.postDelayed(this, 1000);
                // Chooses which button to update: the docked button when it is visible, otherwise
                // the big one.
                if (mPtt.getVisibility() == View.VISIBLE) {
                    if (mPushToTalkManager.isInTalkingState()) {
                        mPtt.setImageResource(AdapterShow.getPttDrawable(true, true));
                        startPulseWithDockedButton(true);
                    } else if (!isPressed) {
                        mPtt.setImageResource(AdapterShow.getPttDrawable(true, false));
                        // Removing callbacks here also cancels the 1000 ms repost queued just
                        // above, which ends the loop until something posts the runnable again.
                        pulseHandler.removeCallbacks(pulseHandlerRunnable);
                    }

                } else {
                    if (mPushToTalkManager.isInTalkingState()) {
                        mBigPttBtn.setImageResource(AdapterShow.getPttDrawable(true, true));
                        startPulseWithDockedButton(false);
                    } else if (!isPressed) {
                        mBigPttBtn.setImageResource(AdapterShow.getPttDrawable(true, false));
                        pulseHandler.removeCallbacks(pulseHandlerRunnable);
                    }

                }
            }
        }
    };

    protected static final int PRIVATE_CALL_FAILED = 1;

    protected static final int PRIVATE_CALL_NOT_FAILED = 0;

    /*
     * The following are for keyboard handling
     */
    boolean mIsKeyboardOpen = false;
    /**
     * Consulted for the cellular off-hook state, which blocks PTT input, and for the big-PTT
     * preference used by showPTT.
     */
    WSDKPreferences mPreferences;

    private ButtonInterpreterCallbacks mButtonInterpreter;

    /**
     * Observer and listener saved by setupKeyboardListener so removeKeyboardListener can
     * unregister that exact pair.
     */
    private ViewTreeObserver mKeyboardObserver;
    private ViewTreeObserver.OnGlobalLayoutListener mKeyboardListener;

    /*
     * Creates a new Handler which holds a weak reference to this instance
     * of FragmentEvent, and delegates to that Object's handleMessage
     * method.
     */
    private final WtcWeakReferenceHandler<FragmentEvent> mHandler = new WtcWeakReferenceHandler<FragmentEvent>(FragmentEvent.this) {
        // Handler messages are forwarded to the instance only through the weak reference, so a
        // queued message does not by itself keep the fragment alive.
        @Override
        protected void handleMessage(FragmentEvent reference, Message msg) {
            reference.handleMessage(msg);
        }
    };

    /**
     * Dispatches session events by msg.what; msg.obj carries a typed WaveSessionEvent for the mute
     * and call-connected cases, and arg1 carries extra data for the error, success and sound
     * cases.
     */
    private void handleMessage(Message msg) {
        switch (msg.what) {
            case 110:
                WtcLog.debug(TAG, "handleMessage(CHANNEL_MUTE_ON)", WtcLog.LOG_CATEGORIES.CHANNELS);
                getActivity().invalidateOptionsMenu();
                // Mute state is saved through the fragment tagged "HOME", and the options menu is
                // invalidated first so the mute item is redrawn.
                FragmentHome fragmentHome = (FragmentHome) getFragmentManager().findFragmentByTag("HOME");
                WaveSessionEvent.WaveSessionEventChannelMuteOn sessionEventOn =
                        (WaveSessionEvent.WaveSessionEventChannelMuteOn) msg.obj;
                fragmentHome.persistChannelMute(sessionEventOn.mChannel.getIdSession());
                break;
            case 111:
                WtcLog.debug(TAG, "handleMessage(CHANNEL_MUTE_OFF)", WtcLog.LOG_CATEGORIES.CHANNELS);
                getActivity().invalidateOptionsMenu();
                FragmentHome fragmentHomeOff = (FragmentHome) getFragmentManager().findFragmentByTag("HOME");
                WaveSessionEvent.WaveSessionEventChannelMuteOff sessionEventOff =
                        (WaveSessionEvent.WaveSessionEventChannelMuteOff) msg.obj;
                fragmentHomeOff.persistChannelMute(sessionEventOff.mChannel.getIdSession());
                break;
            case 109:
                // Re-runs the whole onResume sequence, including setupFragment and attaching the
                // handler again.
                onResume();
                break;
            case 123:
                WtcLog.debug(TAG, "handleMessage(PRIVATE_CALL_HANGUP)");
                // Clears the offered-call flag and restores the PTT layout that matches the
                // big-PTT preference.
                isInOfferedPrivateCall = false;
                showPTT();
                break;
            case 121:
                WtcLog.debug(TAG, "handleMessage(PRIVATE_CALL_CONNECTED)");
                mPushToTalkManager.disablePTTForTexting(false);
                WaveSessionEvent.WaveSessionEventPhoneCallConnected sessionEvent = (WaveSessionEvent.WaveSessionEventPhoneCallConnected) msg.obj;
                // Marks the call as offered only when it is incoming, i.e. not outgoing.
                isInOfferedPrivateCall = !sessionEvent.mPhoneCall.getIsOutgoingCall();
                break;
            case 449:
                // release the PTT button, then refresh like the other cellular state change
                mButtonInterpreter.onButtonRelease(1);
                // Clears the pressed flag after releasing, then falls into the next case so the
                // button image and cellular banner are refreshed as well.
                isPressed = false;
                // fall through
            case 450:
                WtcLog.debug(TAG, "handleMessage(CELLULAR_IDLE || CELLULAR_OFF_HOOK)");
                refreshPTTButtonState();
                setupCellularWarning();
                break;
            case 444:
                // Because && binds tighter than ||, the first branch runs when (not in error state
                // and arg1 is not 3) or the Bluetooth-disconnected flag is set; the else branch
                // always shows the error image.
                WtcLog.debug(TAG, "handleMessage(PTT_ERROR)");
                // This is a very foreboding state and therefore should only be shown
                // if the user is actively pressing the PTT button.
                if (!mPushToTalkManager.isInErrorState() && msg.arg1 != 3 || mSession.getBluetoothWasDisconnected()) {
                    // Cannot trust every PTT error to show red triangle on the button
                    if (mRenderable.getRenderableType() == 1) {
                        // Only person screens (type 1) react in this branch: looping sounds stop
                        // and the button shows the error image if held, or the normal image if
                        // not.
                        WtcLog.info("PTT_ERROR", "isPressed=false && ExternalPress=false", WtcLog.LOG_CATEGORIES.DATA);
                        mSession.getPlatformManager().stopAllLoopingSoundAndVibration();
                        // if the button is not being pressed, resume the gray button
                        if (isPressed)
                            setPttButtonsToErrorState();
                        else
                            refreshPTTButtonState();  //set back to normal ptt button(gray button)

                    }
                } else {
                    setPttButtonsToErrorState();
                }
                // Runs on every PTT error path, so buttons stay unclickable until a release
                // message calls enableAllButtons.
                disableAllButtons();
                break;
            case 445:
                WtcLog.debug(TAG, "handleMessage(PTT_SUCCESS), PushToTalkInputSource=" + msg.arg1);
                // A zero input source leaves the UI untouched; any other source locks the buttons
                // and shows both PTT buttons pressed.
                if (msg.arg1 != 0) {
                    WtcLog.debug(TAG, "SUCCESS - disableAllButtons() - set PTT button pressed", WtcLog.LOG_CATEGORIES.DATA);
                    disableAllButtons();

                    mPtt.setImageResource(AdapterShow.getPttDrawable(true, true));
                    mBigPttBtn.setImageResource(AdapterShow.getPttDrawable(true, true));
                    isPressed = true;
                }
                break;
            case 446:
                WtcLog.debug(TAG, "handleMessage(PTT_RELEASE)");
                enableAllButtons();
                isPressed = false;
                // Stops the pulse before redrawing, so refreshPTTButtonState starts from a stopped
                // loop.
                pulseHandler.removeCallbacks(pulseHandlerRunnable);
                refreshPTTButtonState();
                break;
            case 447:
                /*******
                 * Always correlates to Private Call Timer
                 */
                if (mPushToTalkManager.getIsInConnectedPrivateCall()) {
                    // When connected, shows the elapsed time; while the private call is still
                    // being set up, shows the connecting label; in other states the timer text is
                    // left as it is.
                    mTimer.setText(getDurationStringForPCOverlay());
                } else if (mPushToTalkManager.isInPrivateCallState()) {
                    mTimer.setText(getConnectingStringForPCOverlay());
                }
                break;
            case 619:
                // arg1 is compared with a sound resource id; the pulse starts only when that grant
                // sound plays and PTT is still held.
                if (msg.arg1 == R.raw.ptt_grant) {
                    // If the user is not pushing the button, we should not start pulsing
                    if (isPressed) {
                        pulseHandler.post(pulseHandlerRunnable);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows the error image on both PTT buttons, stops the pulse loop and turns the microphone
     * off; clickability is left for the caller to handle.
     */
    private void setPttButtonsToErrorState() {
        WtcLog.info(TAG, "setPttButtonsToErrorState", WtcLog.LOG_CATEGORIES.DATA);
        mPtt.setImageDrawable(getResources().getDrawable(R.drawable.ic_ptt_button_error));
        mBigPttBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_ptt_button_error));
        // stop the pulse and turn off the mic
        pulseHandler.removeCallbacks(pulseHandlerRunnable);
        mPushToTalkManager.turnOffMicrophone();
    }

    // ================================================================================
    // Life Cycle
    // ================================================================================
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        ((ApplicationWave) getActivity().getApplication()).getComponent().inject(this);

        // Dependency injection must already have filled mPushToTalkManager, since the button
        // interpreter is that same manager object.
        mButtonInterpreter = mPushToTalkManager;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_event, container, false);
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the action bar before the mName title is applied below; the handler is then
        // attached so session messages reach this instance.
        setupFragment(getArguments());
        if (mSession != null && mSession != null) {
            mSession.attach(mHandler);
        }
        // A connected private call reopens the overlay with an empty timer, which the timer
        // messages then fill; otherwise the normal titled action bar is shown.
        if (privateCallConnected) {
            mTimer.setText("");
            setPrivateCallVisible();
        } else {
            mActionBar.setTitle(mName);
            showActionbar();
        }
        if (mActivityHome == null) {
            mActivityHome = (ActivityHome) getActivity();
        }
        // If talking is already under way, buttons are locked and pulsing resumes right away
        // instead of waiting for a grant message.
        if (mPushToTalkManager.isInTalkingState()) {
            disableAllButtons();
            pulseHandler.post(pulseHandlerRunnable);
        } else {
            enableAllButtons();
        }
        setupCellularWarning();
        refreshPTTButtonState();
    }

    @Override
    public void onPause() {
        super.onPause();
        // release the PTT button when leaving this fragment
        mButtonInterpreter.onButtonRelease(2);
        // Clears the pressed flag after the forced release so the redraw shows the idle image, and
        // the keyboard is hidden as the screen leaves.
        isPressed = false;
        refreshPTTButtonState();
        updateTextMessageLengthDisplay();
        Utils.hideSoftInput(getActivity(), mTextMessage);
    }

    @Override
    public void onDestroy() {
        // release the PTT button before this fragment goes away
        mButtonInterpreter.onButtonRelease(1);
        // Cleanup before super.onDestroy: stop keyboard tracking, detach from session messages and
        // end any private call as the initiator.
        removeKeyboardListener();
        if (mSession != null) {
            mSession.detach(mHandler);
        }
        if (mPushToTalkManager != null && mPushToTalkManager.getIsInPrivateCall()) {
            onHangup(true, PRIVATE_CALL_NOT_FAILED);
        }
        super.onDestroy();

        // After cleanup, a group screen (type 0) marks its events as viewed; person screens skip
        // this.
        if (mData != null && mRenderable.getRenderableType() == 0)
                mData.setEventsAsViewedForGroup(((WSDKGroupModel) mRenderable).getIdentifier());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_feed, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts as consumed; only the default branch replaces it with the superclass result.
        boolean consumed = true;
        int selectedItemId = item.getItemId();
        String chan;
        ActivityHome activityHome;
        int in;
        switch (selectedItemId) {

            case R.id.event_options_menu_feed_mute:
                // Mute toggles only while PTT is not held; the group identifier is parsed as a
                // decimal int, and Integer.valueOf throws NumberFormatException for any other
                // text.
                if (!isPressed) {
                    chan = ((WSDKGroupModel) mRenderable).getIdentifier();
                    in = Integer.valueOf(chan);
                    activityHome = (ActivityHome) getActivity();
                    activityHome.muteChannel(in, !isMuted);
                    break;
                }
                // fall through
            case R.id.event_options_menu_feed_show_members:
                // Reached directly or by fall-through from the mute case while PTT is held; the id
                // check keeps that fall-through from opening members, so it goes on to default.
                if (!isPressed && selectedItemId == R.id.event_options_menu_feed_show_members) {
                    if (mEndpointFilterManager != null)
                        mEndpointFilterManager.clearMembersMapFilterFromServer();
                    /*
                     * Pass in pertinent group info to determine which
                     * persons will be shown in
                     * FragmentGroupMembers (WSDKEndpoints that are part
                     * of the WSDKGroupModel with the provided
                     * identifier)
                     */
                    Bundle args = new Bundle();
                    // Opens the member list only when the group, its identifier and its name are
                    // all present; otherwise control falls into default.
                    WSDKGroupModel groupModel = (WSDKGroupModel) mRenderable;
                    if (groupModel != null && groupModel.getIdentifier() != null && groupModel.getGroupName() != null) {
                        args.putString("group id", groupModel.getIdentifier());
                        args.putString("name", groupModel.getGroupName());

                        Fragment fragment = new FragmentGroupMembers();
                        fragment.setArguments(args);
                        // Replaces the whole activity container and adds a back-stack entry, so
                        // Back returns to this screen.
                        addFragment(fragment, "MEMBERS");
                        break;
                    }
                }
            default:
                consumed = super.onOptionsItemSelected(item);
                break;

        }
        return consumed;
    }

    /**
     * Installs a feed child using the same arguments Bundle object, which also carries the "group
     * texting" flag if showMap wrote it earlier.
     */
    public void replaceMapFragmentWithFeed() {
        mFragment = new FragmentFeed();
        mFragment.setArguments(getArguments());
        replaceFragment(mFragment, "FEED");
    }

    protected void showMap() {
        mSession.getAnalytics().sendMapVisible();
        showMapButtonSelected();
        Bundle args = getArguments();
        // Writes into the fragment's own arguments Bundle, so the flag stays there for later
        // children built from getArguments().
        args.putBoolean("group texting", isTexting);
        mFragment = new FragmentMap();
        mFragment.setArguments(args);
        replaceFragment(mFragment, "MAP");
    }

    /**
     * Marks Map as the current tab: Map stops taking clicks and uses the primary colour, while
     * Feed becomes clickable with the secondary colour.
     */
    protected void showMapButtonSelected() {
        mMapButton.setClickable(false);
        mFeedButton.setClickable(true);
        mMapButton.setTextColor(getResources().getColor(R.color.fragmentevent_button_primary_color));
        mFeedButton.setTextColor(getResources().getColor(R.color.fragmentevent_button_secondary_color));
    }

    // ================================================================================
    // Private
    // ================================================================================

    protected void createTextMessageView(View v) {
        mCancelBtn = (TextView) v.findViewById(R.id.button_eventfragment_cancel_btn);
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving compose clears the texting flag, restores the PTT layout and shows map
                // buttons again on low-density screens.
                isTexting = false;
                showPTT();
                toggleMapButtons(true);
            }
        });
        mSendBtn = (TextView) v.findViewById(R.id.button_eventfragment_send_btn);
        mTextMessage = (EditText) v.findViewById(R.id.edittext_eventfragment_text_message);
        // Each edit recomputes the length counter through updateTextMessageLengthDisplay.
        mTextMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable textMessage) {
                updateTextMessageLengthDisplay(textMessage);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        mTextMaxAccentBar = v.findViewById(R.id.view_eventfragment_compose_text_message_max_accent_bar);
        mTextMaxCount = (TextView) v.findViewById(R.id.textview_eventfragment_compose_text_message_max_count);
    }

    protected void createPrivateCallView(View v) {
        // Looks up the overlay views and hides its pulse view, sets a bare hangup button that
        // hangs up as the initiator with no failure flag, and presets the name and a "00:00"
        // timer.
        mPrivateCallBackground = v.findViewById(R.id.eventfragment_privatecall_bg);

        // The pulse in the private call should not be visible.
        View pttPulse = mPrivateCallBackground.findViewById(R.id.eventfragment_privatecall_ptt_overlay);
        pttPulse.setVisibility(View.INVISIBLE);

        mHangupText = (TextView) v.findViewById(R.id.eventfragment_privatecall_hangup_text);

        mHangup = (ImageButton) v.findViewById(R.id.eventfragment_privatecall_hangup);
        mHangup.setImageResource(R.drawable.hangup);
        // Hide button background
        mHangup.setBackground(null);
        mHangup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onHangup(true, PRIVATE_CALL_NOT_FAILED);
            }
        });

        mWho = (TextView) v.findViewById(R.id.eventfragment_privatecall_who);
        mWho.setText(mName);

        mTimer = (TextView) v.findViewById(R.id.eventfragment_privatecall_call_timer);
        mTimer.setText("00:00");
    }

    protected void createUndockedPttView(View v) {
        mPttDockButton = (ImageButton) v.findViewById(R.id.button_eventfragment_dock_big_ptt);
        mPttDockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Docking returns to the small-button layout, redraws the button and shows the map
                // buttons again.
                setPttVisible();
                setFeedVisible();
                setBigPttGone();
                setTextMessageGone();
                refreshPTTButtonState();
                if (mFragment != null && mFragment instanceof FragmentMap) {
                    ((FragmentMap) mFragment).showMapButtons();
                }
            }
        });

        mBigPttBtn = (ImageButton) v.findViewById(R.id.imagebutton_eventfragment_big_ptt_btn);
        mBigPttBtnPulse = (ImageView) v.findViewById(R.id.imageview_eventfragment_big_ptt_btn_pulse);


        // isTXable is read when this method runs; on non-transmitting screens the big button gets
        // the inactive drawable and no touch listener.
        if (isTXable) {
            mBigPttBtn.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent motionEvent) {
                    // Ignore Button Press/Release if the user is in a cell call
                    if (!mPreferences.getCellularOffHook()) {
                        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                            WtcLog.debug(TAG, "ACTION_DOWN", WtcLog.LOG_CATEGORIES.DATA);
                            // The pressed flag, button lock and pressed image change only when the
                            // interpreter accepts the press.
                            boolean success = mButtonInterpreter.onButtonPress(2);
                            if (success) {
                                WtcLog.info(TAG, "ACTION_DOWN: success");
                                isPressed = true;
                                disableAllButtons();
                                mBigPttBtn.setImageResource(AdapterShow.getPttDrawable(true, true));
                            }
                        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP
                                || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                            WtcLog.debug(TAG, "ACTION_UP", WtcLog.LOG_CATEGORIES.DATA);
                            boolean success = mButtonInterpreter.onButtonRelease(2);
                            if (success) {
                                WtcLog.info(TAG, "ACTION_UP: success");
                                isPressed = false;
                                enableAllButtons();
                            }
                        }
                    } else {
                        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                            WtcLog.debug(TAG, "Ignoring Button Press/Release, User in Cell Call");
                        }
                    }
                    // Returns true for every event so the button keeps receiving the rest of the
                    // gesture.
                    return true;
                }
            });
        } else {
            mBigPttBtn.setImageResource(AdapterShow.getPttDrawable(false, false));
        }

    }

    protected void createDockedPttView(View v) {
        mTextMessageToggleButton = (ImageButton) v.findViewById(R.id.button_eventfragment_text_toggle);
        mTextMessageToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isTexting = true;
                showTextMessaging();
            }
        });
        // The texting toggle starts invisible; the layout helpers decide later whether it is
        // shown.
        mTextMessageToggleButton.setVisibility(View.INVISIBLE);

        // MARK: PTT button handler section
        mPtt = (ImageButton) v.findViewById(R.id.button_eventfragment_ptt_button);
        mPttPulse = (ImageView) v.findViewById(R.id.button_eventfragment_ptt_button_pulse);
        mPttUndockButton = (ImageButton) v.findViewById(R.id.button_eventfragment_expand_big_ptt);
        mPtt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                // Read before the branches: while connecting, a new press is not sent to the
                // interpreter, but a release still is.
                boolean isTrying = mPushToTalkManager.isInConnectingState();
                //check if data is still null here. If it is, then get bundle and setup fragment before resolving PPT
                if ((mPushToTalkManager.getSelectedChannel() == null) && (mPushToTalkManager.getSelectedEndpoint() == null)) {
                    //retry setup! Data is not ready yet
                    setupFragment(getArguments());
                }
                else if (!mPreferences.getCellularOffHook()) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        WtcLog.debug(TAG, "ACTION_DOWN", WtcLog.LOG_CATEGORIES.DATA);
                        if (!isTrying) {
                            boolean success = mButtonInterpreter.onButtonPress(2);
                            if (success) {
                                WtcLog.info(TAG, "ACTION_DOWN: success");
                                isPressed = true;
                                disableAllButtons();
                                mPtt.setImageResource(AdapterShow.getPttDrawable(true, true));
                            }
                        }
                        // Map buttons become unclickable on every ACTION_DOWN, even if the press
                        // was skipped or refused; they come back only after a successful release.
                        setMapButtonClickability(false);
                    } else if (motionEvent.getAction() == MotionEvent.ACTION_UP
                            || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                        WtcLog.debug(TAG, "ACTION_UP", WtcLog.LOG_CATEGORIES.DATA);
                        boolean success = mButtonInterpreter.onButtonRelease(2);
                        if (success) {
                                WtcLog.info(TAG, "ACTION_UP: success");
                                isPressed = false;
                                enableAllButtons();
                                setMapButtonClickability(true);
                        }

                    }
                } else {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        WtcLog.debug(TAG, "Ignoring Button Press/Release, User in Cell Call");
                    }
                }
                // Every touch event is consumed, so the press/release sequence stays with this
                // button.
                return true;
            }

        });
    }

    protected void createFeedMapView(View v) {
        mFeedMapContainer = (RelativeLayout) v.findViewById(R.id.relativelayout_eventfragment_feed_map_container);
        mFeedMapLayout = (LinearLayout) v.findViewById(R.id.linearlayout_eventfragment_feedmap_layout);
        mFeedButton = (Button) v.findViewById(R.id.button_eventfragment_feedbutton);
        // Feed starts as the selected tab (not clickable, primary colour) and Map as the clickable
        // secondary tab.
        mFeedButton.setClickable(false);
        mFeedButton.setTextColor(getResources().getColor(R.color.fragmentevent_button_primary_color));
        mMapButton = (Button) v.findViewById(R.id.button_eventfragment_mapbutton);
        mMapButton.setClickable(true);
        mMapButton.setTextColor(getResources().getColor(R.color.fragmentevent_button_secondary_color));
        mMapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping Map again while the map is already shown does nothing.
                if (!(mFragment instanceof FragmentMap))
                    showMap();
            }
        });
        // hide the whole button layout if Google Play or the right hardware is not available
        if (!isGooglePlayPresent || isSonim5or6()) {
            // The feed/map switch is hidden when isGooglePlayPresent is false or isSonim5or6 is
            // true.
            mFeedMapLayout.setVisibility(View.GONE);
        }
    }

    protected void setPrivateCallGone() {

        // Undoes setPrivateCallVisible: shows the action bar and compose bar, shrinks the PTT back
        // to docked size, hides the overlay parts and resets the timer to "00:00".
        mActionBar.show();
        mComposeBar.setVisibility(View.VISIBLE);

        // getResources needs the fragment attached, so resizing is skipped after detach, which can
        // happen when onHangup runs late.
        if (isAdded())
            setPTTButtonSize((int) getResources().getDimension(R.dimen.event_button_docked_size));
        mPrivateCallBackground.setVisibility(View.GONE);

        mHangup.setVisibility(View.GONE);
        mHangupText.setVisibility(View.GONE);
        mWho.setVisibility(View.GONE);
        mTimer.setText("00:00");
        mTimer.setVisibility(View.GONE);
        renderMapButtons();
    }

    protected void setPttGone() {
        mPtt.setVisibility(View.GONE);
        mPttPulse.setVisibility(View.GONE);
        mPttUndockButton.setVisibility(View.GONE);
        mTextMessageToggleButton.setVisibility(View.GONE);
    }

    protected void setBigPttGone() {
        mBigPttBtn.setVisibility(View.GONE);
        mBigPttBtnPulse.setVisibility(View.GONE);
        mPttDockButton.setVisibility(View.GONE);
        // Lets the map child redraw its buttons now that the big button no longer covers them.
        renderMapButtons();
    }

    protected void setTextMessageGone() {
        toggleMapButtons(true);
        mCancelBtn.setVisibility(View.GONE);
        mSendBtn.setVisibility(View.GONE);
        mTextMessage.setVisibility(View.GONE);
        mTextMaxAccentBar.setVisibility(View.GONE);
        mTextMaxCount.setVisibility(View.GONE);
        // Hiding the compose views also lifts the PTT block set while texting.
        mPushToTalkManager.disablePTTForTexting(false);
    }

    protected void setFeedGone() {
        mFeedMapContainer.setVisibility(View.GONE);
        mFeedMapLayout.setVisibility(View.GONE);
    }

    protected void setTextableGone() {
        mPttDockButton.setVisibility(View.GONE);
        mPttUndockButton.setVisibility(View.GONE);
        mTextMessageToggleButton.setVisibility(View.GONE);
    }

    /**
     * Locks navigation and docking while PTT is active; enableAllButtons is its mirror.
     */
    private void disableAllButtons() {
        mMapButton.setClickable(false);
        mFeedButton.setClickable(false);
        mTextMessageToggleButton.setClickable(false);
        mPttDockButton.setClickable(false);
        // The hangup button is disabled too, except on devices whose manufacturer matches the
        // string below, compared ignoring case.
        mPttUndockButton.setClickable(false);
        // The HangUp button stays enabled on Samsung devices
        if (!Build.MANUFACTURER.equalsIgnoreCase("samsung"))
            mHangup.setEnabled(false);
    }

    private void enableAllButtons() {
        mMapButton.setClickable(true);
        mFeedButton.setClickable(true);
        mTextMessageToggleButton.setClickable(true);
        mPttDockButton.setClickable(true);
        mPttUndockButton.setClickable(true);
        if (!Build.MANUFACTURER.equalsIgnoreCase("samsung"))
            mHangup.setEnabled(true);
    }

    // ================================================================================
    // Protected
    // ================================================================================
    protected void setPttVisible() {
        showActionbar();
        refreshPTTButtonState();
        renderMapButtons();
    }

    protected void setBigPttVisible() {
        showActionbar();
        // Transmitting screens show the big button with its pulse and dock control; listen-only
        // screens fall back to the feed with the listen-only label and every PTT control hidden.
        if (isTXable) {
            mBigPttBtn.setVisibility(View.VISIBLE);
            mBigPttBtnPulse.setVisibility(View.VISIBLE);
            mPttDockButton.setVisibility(View.VISIBLE);
            refreshPTTButtonState();
        } else {
            setBigPttGone();
            setPttGone();
            setTextMessageGone();
            setFeedVisible();
            mListenOnlyText.setVisibility(View.VISIBLE);
        }
        // Map buttons are hidden so they do not sit over the big button.
        if (mFragment != null && mFragment instanceof FragmentMap) {
            ((FragmentMap) mFragment).hideMapButtons();
        }
    }

    protected void setPrivateCallVisible() {
        mSession.getAnalytics().sendPrivateCallVisible();
        // Hides the action bar without animation, clears every other layout, then brings back only
        // the docked PTT and its pulse, enlarged to the private-call size.
        mActionBar.setShowHideAnimationEnabled(false);
        mActionBar.hide();
        mComposeBar.setVisibility(View.GONE);

        setFeedGone();
        setPttGone();
        setBigPttGone();
        setTextMessageGone();

        mPtt.setVisibility(View.VISIBLE);
        mPttPulse.setVisibility(View.VISIBLE);

        setPTTButtonSize((int) getResources().getDimension(R.dimen.event_private_call_button_size));

        mPrivateCallBackground.setVisibility(View.VISIBLE);
        mWho.setVisibility(View.VISIBLE);
        mTimer.setVisibility(View.VISIBLE);
        mHangup.setVisibility(View.VISIBLE);
        mHangupText.setVisibility(View.VISIBLE);
        renderMapButtons();
    }

    protected void setTextMessageVisible() {
        showActionbar();
        mCancelBtn.setVisibility(View.VISIBLE);
        mSendBtn.setVisibility(View.VISIBLE);
        mTextMessage.setVisibility(View.VISIBLE);

        // Runs the length check right away, so a draft already near the limit shows its counter as
        // soon as compose opens.
        updateTextMessageLengthDisplay();
    }

    protected void setFeedVisible() {
        mSession.getAnalytics().sendFeedVisible();
        showActionbar();

        mFeedMapContainer.setVisibility(View.VISIBLE);
        // With the switch available the layout is shown; otherwise extended-behavior screens keep
        // Map visible but disabled and dimmed to the inactive_opacity dimension, read as a float.
        if (isGooglePlayPresent && !isSonim5or6()) {
            mFeedMapLayout.setVisibility(View.VISIBLE);
        } else if (isExtendedBehavior) {

            mMapButton.setEnabled(false);
            TypedValue outValue = new TypedValue();
            getResources().getValue(R.dimen.inactive_opacity, outValue, true);
            mMapButton.setAlpha(outValue.getFloat());

        }
    }

    protected void setViewForSmallPTT() {
        setPttVisible();
        setBigPttGone();
        setFeedVisible();
        setTextMessageGone();
    }

    /**
     * Gives the button and its pulse the same square size so the pulse stays centred over the
     * button.
     */
    private void setPTTButtonSize(int sizePixels) {
        ViewGroup.LayoutParams params = mPtt.getLayoutParams();
        params.height = sizePixels;
        params.width = sizePixels;
        mPtt.setLayoutParams(params);
        params = mPttPulse.getLayoutParams();
        params.height = sizePixels;
        params.width = sizePixels;
        mPttPulse.setLayoutParams(params);
        mPtt.requestLayout();
        mPttPulse.requestLayout();
    }

    private void showActionbar() {
        // The action bar is shown only while the session is connected; otherwise its current
        // visibility is kept.
        if (mSession != null && mSession.isConnected()	) {
            mActionBar.show();
        }
    }

    /**
     * true runs the small pulse animation on the docked button's pulse view, false runs the big
     * pulse on the big button's pulse view.
     */
    private void startPulseWithDockedButton(boolean startDockedAnim) {
        if (startDockedAnim) {
            Animation pulse = AnimationUtils.loadAnimation(getActivity(), R.anim.small_pulse);
            mPttPulse.startAnimation(pulse);
        } else {
            Animation pulse = AnimationUtils.loadAnimation(getActivity(), R.anim.big_pulse);
            mBigPttBtnPulse.startAnimation(pulse);
        }
    }

    /**
     * Ends the private-call UI; initiator true hangs up the call and, except on person screens,
     * clears the PTT endpoint, while initiator false reports a failure when the flag says so or
     * the manager is still connecting.
     */
    public void onHangup(boolean initiator, int isPrivateCallFailed) {
        WtcLog.debug(TAG, "onHangup(" + initiator + ")", WtcLog.LOG_CATEGORIES.DATA);

        privateCallConnected = false;
        // Tells the activity the client no longer has a private call it started, if the fragment
        // is still attached.
        if (getActivity() != null) {
            ((ActivityHome) getActivity()).privateCallInitiatedByClient(false);
        }

        setPrivateCallGone();
        pulseHandler.removeCallbacks(pulseHandlerRunnable);

        if (initiator) {
            // If the user pushed the hang up, we leave the Private Call controller
            WtcClientPhoneCall call = mPushToTalkManager.getPrivateCall();
            if (call != null)
                call.hangup();
            if (mRenderable.getRenderableType() != 1)
                mPushToTalkManager.setEndpoint(null);
        }

        // Example: a remote hangup with PRIVATE_CALL_NOT_FAILED while still connecting goes to
        // onPrivateCallFailed, which calls onHangup(true, ...), so the failure path runs only
        // once.
        if (!initiator) {
            if ((isPrivateCallFailed == PRIVATE_CALL_FAILED) || (mPushToTalkManager.isInConnectingState()))
                onPrivateCallFailed();
        }

    }

    /**
     * Plays the error sound with vibration, shows a dismiss-only dialog, reports analytics, then
     * hangs up as the initiator to clear the call state.
     */
    private void onPrivateCallFailed() {
        mSession.getPlatformManager().soundPlayPttErrorAndVibrate();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.private_call_failed_title)
                .setMessage(R.string.login_error_try_again)
                .setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        android.app.AlertDialog dialog = builder.create();
        dialog.show();
        mSession.getAnalytics().sendPrivateCallFailed();

        onHangup(true, PRIVATE_CALL_FAILED);
    }

    /**
     * Returns false here; the layout code reads the isTXable field, not this method.
     */
    public boolean isTXable() {
        return false;
    }


    /**
     * For person screens, selects the endpoint in both preferences and the PTT manager and clears
     * the channel; returns true on success and false for other screen types or when any exception
     * is caught.
     */
    protected boolean setPTTPerson() {
        try {
            if ((mRenderable.getRenderableType() == 1) &&
                    (mSession != null && mSession.getDataController() != null)) {
                WSDKEndpoint person = mSession.getDataController().getEndpointByIdentifier(((WSDKEndpoint) mRenderable).getIdentifier());
                // A stored endpoint with a phone number is used as is; otherwise an offline copy
                // of the shown contact with an empty identifier is selected instead.
                if ((person != null) && (person.getPhoneNumber() != null)) {
                    //We have an up to date person object. Use it!
                    WaveEndpointModel wavePerson = new WaveEndpointModel(person);
                    mPreferences.setSelectedEndpoint(wavePerson);
                    mPushToTalkManager.setChannel(null);
                    mPushToTalkManager.setEndpoint(wavePerson);

                    return true;
                } else {
                    WSDKEndpoint newEndpoint = getEndpointFromOfflineContact();
                    WaveEndpointModel wEndpoint = new WaveEndpointModel(newEndpoint);
                    mPreferences.setSelectedEndpoint(wEndpoint);
                    mPushToTalkManager.setChannel(null);
                    mPushToTalkManager.setEndpoint(wEndpoint);

                    return true;
                }

            }
        } catch (Exception e) {
            e.printStackTrace();

        }


        return false;
    }


    private WSDKEndpoint getEndpointFromOfflineContact(){
        // Copy of the contact with an empty identifier
        WSDKEndpoint newClient = new WSDKEndpoint((WSDKEndpoint) mRenderable);
        newClient.setIdentifier("");

        return newClient;
    }

    /**
     * For group screens, turns the numeric group identifier into a WtcInt32 and finds the live
     * channel; a null client, manager or channel returns false and leaves the selection unchanged.
     */
    protected boolean setPTTGroup() {
        if (mRenderable.getRenderableType() == 0) {
            String chanId = ((WSDKGroupModel) mRenderable).getIdentifier();
            if ((chanId != null)) {
                WtcInt32 chanId32 = new WtcInt32(Integer.valueOf(chanId));
                WtcClient client = mSession.getClient();
		                    /* FIND THE CHANNEL BY CHANID */
                if (client != null) {
                    WtcClientChannelManager channelManager = client.getChannelManager();
                    if (channelManager != null) {
                        WtcClientChannel clientChannel = channelManager.getChannel(chanId32);
                        if (clientChannel != null) {
                            WaveChannelModel channel = new WaveChannelModel(clientChannel);
                            // Selecting a channel clears the selected endpoint in both preferences
                            // and the PTT manager, so only one target is active.
                            mPreferences.setSelectedEndpoint(null);
                            mPreferences.setSelectedChannel(channel);
                            mPushToTalkManager.setEndpoint(null);
                            mPushToTalkManager.setChannel(channel);
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }


    protected void setupFragment(Bundle args) {
        // Invalidates the menu and sets up the activity's support action bar with Up navigation,
        // no show/hide animation and the current mName as title.
        getActivity().invalidateOptionsMenu();

        mActionBar = ((ActivityHome) getActivity()).getSupportActionBar();
        if (mActionBar != null) {
            mActionBar.setShowHideAnimationEnabled(false);
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setTitle(mName);
        }
    }

    protected void showTextMessaging() {
        // Switches to compose: hides both PTT layouts, keeps the feed, opens the keyboard on the
        // text box and blocks PTT while typing.
        setPttGone();
        setBigPttGone();
        setFeedVisible();
        setTextMessageVisible();
        Utils.showSoftInput(getActivity(), mTextMessage);
        mPushToTalkManager.disablePTTForTexting(true);
        //prevent map buttons from rendering underneath text fragment and covering send text button
        toggleMapButtons(false);
    }

    /**
     * Acts only when the map child is showing and the screen density is DENSITY_HIGH or lower;
     * denser screens leave the map buttons alone.
     */
    private void toggleMapButtons(boolean shouldShow) {
        if (mFragment != null && mFragment instanceof FragmentMap) {
            if (mMetrics == null) {
                mMetrics = new DisplayMetrics();
            }
            // Refills the reused DisplayMetrics on every call, so a changed display is picked up.
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
            if (mMetrics != null && mMetrics.densityDpi <= DisplayMetrics.DENSITY_HIGH) {
                if (shouldShow)
                    ((FragmentMap) mFragment).showMapButtons();
                else
                    ((FragmentMap) mFragment).hideMapButtons();
            }
        }
    }

    private void showPTT() {
        Utils.hideSoftInput(getActivity(), mTextMessage);
        // The big-PTT preference chooses between the big-button layout and the small-button
        // layout, which also hides compose and lifts the texting PTT block.
        if (mPreferences.getBigPTT()) {
            setPttGone();
            setBigPttVisible();
        } else {
            setPttVisible();
            setBigPttGone();
            setTextMessageGone();
            setFeedVisible();
            mPushToTalkManager.disablePTTForTexting(false);
        }
    }

    protected void setupApplication() {

        // Caches the host activity and the session's endpoint filter manager, which the
        // show-members menu item clears before opening the member list.
        mActivityHome = (ActivityHome) getActivity();

        mEndpointFilterManager = mSession.getEndpointFilterManager();
    }

    private void addFragment(Fragment fragment, String tag) {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.activityhome_container_view, fragment, tag);
        ft.addToBackStack(tag);
        ft.commit();
    }

    private void replaceFragment(Fragment fragment, String tag) {
        // Swaps the feed/map child inside this fragment's container without a back-stack entry, so
        // Back does not step between feed and map.
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(R.id.relativelayout_eventfragment_feed_map_container, fragment, tag);
        ft.commit();
    }


    /**
     * Update the text message length indicator based on current length of
     * text in compose box.
     */
    protected void updateTextMessageLengthDisplay() {
        updateTextMessageLengthDisplay(mTextMessage.getText());
    }

    /**
     * Update the text message length indicator based on length of given
     * text message string.
     *
     * @param textMessage used to display content in text compose box,
     *                    can be editable
     */
    private void updateTextMessageLengthDisplay(Editable textMessage) {
        // Example: 485 characters leaves 15, which is at most 20, so with the box visible the
        // counter reads "485 / 500" in the hint colour; at exactly 500 both counter and bar turn
        // red.
        int textMessageLength = textMessage.length();
        int remainingCharacters = (TEXT_MSG_MAX_LENGTH - textMessageLength);

        if (remainingCharacters <= TEXT_MSG_MAX_WARNING_BOUNDARY &&
                mTextMessage.getVisibility() == View.VISIBLE) {
            // Only the first three characters of the shared builder are overwritten, so the " /
            // 500" suffix stays in place.
            mTextMaxDisplay.replace(0, 3, Integer.toString(textMessageLength));
            mTextMaxCount.setText(mTextMaxDisplay);
            mTextMaxCount.setVisibility(View.VISIBLE);
            mTextMaxAccentBar.setVisibility(View.VISIBLE);

            if (remainingCharacters == 0) {
                mTextMaxCount.setTextColor(0xFFFF0000);
                mTextMaxAccentBar.setBackgroundColor(0xFFFF0000);
            } else {
                @SuppressWarnings("deprecation")
                int color = getResources().getColor(R.color.fragmentevent_SIP_text_message_hint) ;
                mTextMaxCount.setTextColor(color);
                mTextMaxAccentBar.setBackgroundColor(color);
            }
        } else {
            // Below the warning zone, or with the box hidden, the counter and bar are hidden if
            // the bar is currently showing.
            if (mTextMaxAccentBar.getVisibility() == View.VISIBLE) {
                mTextMaxAccentBar.setVisibility(View.GONE);
                mTextMaxCount.setVisibility(View.GONE);
            }
        }
    }

    private String getDurationStringForPCOverlay(){
        String duration="";

        // Elapsed time is now minus the event start in milliseconds, e.g. a start 65,000 ms ago
        // passes 65000 to the formatter.
        if(mPrivateCallEvent!=null && mPrivateCallEvent.getStartDate()!=null) {
            long startTime = mPrivateCallEvent.getStartDate().getTime();
            long currentTime=System.currentTimeMillis();

            long mTotalTime=currentTime-startTime;

            duration=Utils.convertMSToDurationForPrivateCalls(mTotalTime);
        }
        else{
            //retrieve the last PC with null
            mPrivateCallEvent=mSession.getDataController().getNullEndDatePrivateCallEvent();
            duration="00:00";

        }


        return duration;
    }

    private String getConnectingStringForPCOverlay(){

        String connectingString="";

        connectingString=getResources().getString(R.string.login_overlay_connecting_label);


        return connectingString;
    }

    /**
     * True only when groupID matches mGroupId ignoring case and the person is either not found or
     * found with a null username.
     */
    public boolean isEventPersonGone(String personID, String groupID) {
        WSDKEndpoint person = mSession.getDataController().getEndpointByIdentifier(personID);
        return (person == null
                && mGroupId.equalsIgnoreCase(groupID)
                || person != null
                && mGroupId.equalsIgnoreCase(groupID)
                && person.getUsername() == null);
    }

    /**
     * Lets other code stop this fragment's session messages before onDestroy would detach them.
     */
    public void detachHandler() {
        if (mSession != null) {
            mSession.detach(mHandler);
        }
    }

    private void setMapButtonClickability(boolean clickable) {
        if (mFragment != null && mFragment instanceof FragmentMap) {
            ((FragmentMap) mFragment).setMapButtonClickability(clickable);
        }
    }

    private void renderMapButtons() {
        if (mFragment != null && mFragment instanceof FragmentMap) {
            ((FragmentMap) mFragment).renderMapButtons();
        }
    }

    /**
     * In the case of a Sonim 5 or 6 is used, we don't use the Google Map or feed list.
     */
    private boolean isSonim5or6() {
        // Matches one exact manufacturer string and either of two exact model strings, all
        // case-sensitive.
        return Build.MANUFACTURER.equals("Sonimtech") &&
                (Build.MODEL.equals("XP6700") || Build.MODEL.equals("XP5700") );
    }

    /**
     * Attaches a Keyboard Listener for calculating the total screen size and
     * the keyboard open screen size. The algorithm determines that if Keyboard
     * is OPEN, it will scroll to the bottom of the list.
     *
     * @param eventContainer - The View (Frame Layout) for detecting the root view
     *                       coordinates.
     */
    public void setupKeyboardListener(final View eventContainer) {
        if (eventContainer == null)
            return;
        // Any earlier listener is removed first, so at most one is registered at a time.
        removeKeyboardListener();
        final ViewTreeObserver mainView = eventContainer.getViewTreeObserver();
        final ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                Rect r = new Rect();
                eventContainer.getWindowVisibleDisplayFrame(r);

                int total = eventContainer.getRootView().getHeight();
                // Keyboard height is the root height minus the visible frame bottom, e.g. root
                // 2000 and bottom 1400 give 600, which is over 15% (300), so the keyboard counts
                // as open.
                int keyboardHeight = total - r.bottom;
                boolean originalKeyboardOpeState = mIsKeyboardOpen;
                // In this case, 15%
                boolean newKeyboardOpeState = (keyboardHeight > total * .15);
                boolean areStatesEqual = (newKeyboardOpeState == originalKeyboardOpeState);

                // The feed scrolls to the bottom only on a closed-to-open change, not on every
                // layout pass while the keyboard stays open.
                if (!areStatesEqual) {
                    if (newKeyboardOpeState) {
                        if (mFragment instanceof FragmentFeed) {
                            ((FragmentFeed) mFragment).scrollListToBottom();
                        }
                    }
                }
                mIsKeyboardOpen = newKeyboardOpeState;
            }
        };
        // Any listener from an earlier call is removed first, so only one is active at a time.
        mainView.addOnGlobalLayoutListener(globalLayoutListener);
        // Saved so onDestroy can remove this listener through removeKeyboardListener.
        mKeyboardObserver = mainView;
        mKeyboardListener = globalLayoutListener;
    }

    private void removeKeyboardListener() {
        // Removal is attempted only while the saved observer is alive; both references are cleared
        // either way.
        if (mKeyboardObserver != null && mKeyboardListener != null && mKeyboardObserver.isAlive()) {
            mKeyboardObserver.removeGlobalOnLayoutListener(mKeyboardListener);
        }
        mKeyboardObserver = null;
        mKeyboardListener = null;
    }

    protected void setupCellularWarning () {
        // Both views are looked up in mView each call; if either is missing, nothing changes.
        View cellularNotificationBar = mView.findViewById(R.id.fragmenthome_cellular_notification);
        View topAccentBar = mView.findViewById(R.id.eventfragment_top_accent_bar);

        if (cellularNotificationBar != null && topAccentBar != null) {
            // Cellular is Off Hook
            if (mPreferences != null && mPreferences.getCellularOffHook()) {
                cellularNotificationBar.setVisibility(View.VISIBLE);
                topAccentBar.setVisibility(View.GONE);
            } else { // Cellular is Idle
                cellularNotificationBar.setVisibility(View.GONE);
                topAccentBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Checks in priority order: an off-hook cell call shows the inactive image, a held button the
     * pressed image, otherwise the normal image; the pulse stops in the first and last cases and
     * keeps running while held.
     */
    public void refreshPTTButtonState() {
        // The User is in a Cell Call
        if (mPreferences.getCellularOffHook()) {
            WtcLog.info(TAG, "refreshPTTButtonState(): Cellular Off Hook", WtcLog.LOG_CATEGORIES.DATA);
            mPtt.setImageDrawable(getResources().getDrawable(R.drawable.ic_ptt_button_inactive));
            mBigPttBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_ptt_button_inactive));
            // stop the pulse
            pulseHandler.removeCallbacks(pulseHandlerRunnable);
        }
        else if (isPressed){ // Button is Pressed
            WtcLog.info(TAG, "refreshPTTButtonState(): isPressed TRUE", WtcLog.LOG_CATEGORIES.DATA);
            mPtt.setImageDrawable(getResources().getDrawable(R.drawable.ic_ptt_button_pressed));
            mBigPttBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_ptt_button_pressed));
        }
        else {// User is NOT in a Cell Call
            WtcLog.info(TAG, "refreshPTTButtonState(): isPressed FALSE", WtcLog.LOG_CATEGORIES.DATA);
            mPtt.setImageDrawable(getResources().getDrawable(R.drawable.ic_ptt_button));
            mBigPttBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_ptt_button));
            // stop the pulse
            pulseHandler.removeCallbacks(pulseHandlerRunnable);
        }
    }
}
