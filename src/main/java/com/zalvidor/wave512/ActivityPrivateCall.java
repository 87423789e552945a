/*
 * Full-screen view of an ongoing private call: it shows the other party's name, a call timer, a
 * push-to-talk button and a hangup button. Touches on the PTT button go to the PushToTalkManager
 * as button 2. The session sends messages back through mHandler to handleMessage, which updates
 * the button image, the pulse animation and the timer, or ends the call. Every exit path goes
 * through onHangup, which picks the activity result (10, 11, 12 or 13), hangs up the phone call,
 * stops looping sounds and finishes. The handler is attached to the session in setUpApplication
 * and onResume and detached in onDestroy.
 */
package com.zalvidor.wave512;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvidor.wave512.thinclient.client.WtcClientPhoneCall;
import com.zalvidor.wave512.thinclient.data.WSDKDataController;
import com.zalvidor.wave512.thinclient.data.WSDKPreferences;
import com.zalvidor.wave512.thinclient.data.WaveEndpointModel;
import com.zalvidor.wave512.thinclient.logging.WtcLog;
import com.zalvidor.wave512.thinclient.model.WSDKEndpoint;
import com.zalvidor.wave512.thinclient.model.WSDKEventModel;
import com.zalvidor.wave512.thinclient.session.ButtonInterpreterCallbacks;
import com.zalvidor.wave512.thinclient.session.PushToTalkManager;
import com.zalvidor.wave512.thinclient.session.WaveSessionController;
import com.zalvidor.wave512.thinclient.session.WtcWeakReferenceHandler;
import com.zalvidor.wave512.util.Utils;

import org.joda.time.DateTime;

import javax.inject.Inject;

public class ActivityPrivateCall extends Activity 
{
  private static final String TAG = WtcLog.TAG(ActivityConnecting.class);

  @Inject WaveSessionController mSession;
  @Inject WSDKDataController mData;
  @Inject WSDKPreferences mPreferences;

  @Inject PushToTalkManager mPushToTalkManager;
  /**
   * Set by the first onHangup call; the result chosen then is kept, and later calls do not change
   * it.
   */
  private boolean resultSet;
  private ImageButton mPtt;
  private ImageButton mHangup;
  private TextView mTimer;
  private TextView mWho;

  private String mName;
  private ImageView mPttPulse;
  private Animation mSmallPulseAnimation;

  /**
   * The private call event with no end date, read from the data controller; its start date drives
   * the timer, and it is read again while it is null.
   */
  private WSDKEventModel mPrivateCallEvent;
  /**
   * Set, together with mGonePerson and mGroupId, when a PERSON_GONE message names this call's
   * endpoint; it makes onHangup answer with result 11 and that person's details.
   */
  private boolean personGoneWhileInPrivateCall;
  private WSDKEndpoint mGonePerson;
  private String mGroupId;
  private boolean receiverDisconnected;
  private Handler pulseHandler = new Handler();
  /**
   * While the manager is in the talking state, this re-posts itself every 1000 ms and refreshes
   * the talking PTT image and the pulse animation. PTT_SUCCESS starts it; release, error, hangup
   * and destroy remove it.
   */
  private Runnable pulseHandlerRunnable = new Runnable()
  {
    @Override
    public void run()
    {
      if (mPushToTalkManager.isInTalkingState()) // Talking
      {
        pulseHandler.postDelayed(this, 1000);

        if (mPushToTalkManager.isInTalkingState())
        {
          mPtt.setImageResource(AdapterShow.getPttDrawable(true, true));
          startPulseWithDockedButton(true);
        }
      }
      else if (mPushToTalkManager.getIsInPrivateCall()) // Not talking
      {
        pulseHandler.post(this);
      }
    }
  };
  private ButtonInterpreterCallbacks mButtonInterpreter;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    ((ApplicationWave) getApplication()).getComponent().inject(this);
    // The interpreter must be set before setUpApplication, because that may call onHangup, which
    // releases button 2 through it.
    mButtonInterpreter = mPushToTalkManager;
    setContentView(R.layout.activity_private_call);
    getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

    setUpApplication();
    mSmallPulseAnimation = AnimationUtils.loadAnimation(this, R.anim.small_pulse);

    // A missing or empty "name" extra falls back to the remote party's name from the manager.
    mName = getIntent().getStringExtra("name");
    if (mName == null || mName.equals(""))
    {
      mName = mPushToTalkManager.getRemoteName();
    }

    mHangup = ((ImageButton) findViewById(R.id.eventfragment_privatecall_hangup));
    mHangup.setImageResource(R.drawable.hangup);
    mHangup.setBackground(null);
    mHangup.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // A tap on hangup ends the call with result 12, the same code the back key uses.
        onHangup((short) 12);
      }
    });

    mWho = ((TextView) findViewById(R.id.eventfragment_privatecall_who));
    mWho.setText(mName);

    mTimer = (TextView) findViewById(R.id.eventfragment_privatecall_call_timer);
    mTimer.setText("");

    mPtt = (ImageButton) findViewById(R.id.button_privatecall_activity_ptt_button);
    mPtt.setOnTouchListener(new View.OnTouchListener()
    {
      @Override
      public boolean onTouch(View v, MotionEvent event)
      {
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
          WtcLog.debug(TAG, "ACTION_DOWN", WtcLog.LOG_CATEGORIES.DATA);

          // Button 2 is passed to the interpreter; the talking image is shown only if the press
          // was accepted.
          boolean success = mButtonInterpreter.onButtonPress(2);
          if (success)
          {
            mPtt.setImageResource(AdapterShow.getPttDrawable(true, true));
          }

          // On devices whose manufacturer is not samsung (in any letter case), hangup stays
          // disabled while PTT is held and is enabled again on release or cancel.
          if (!Build.MANUFACTURER.equalsIgnoreCase("samsung"))
          {
            mHangup.setEnabled(false);
          }
        }
        else if (event.getAction() == MotionEvent.ACTION_UP
            || event.getAction() == MotionEvent.ACTION_CANCEL)
        {
          WtcLog.debug(TAG, "ACTION_UP", WtcLog.LOG_CATEGORIES.DATA);

          mButtonInterpreter.onButtonRelease(2);

          if (!Build.MANUFACTURER.equalsIgnoreCase("samsung"))
          {
            mHangup.setEnabled(true);
          }
        }

        // Returning true consumes every touch event, so the button gets no click handling of its
        // own.
        return true;
      }
    });

    mPttPulse = (ImageView) findViewById(R.id.button_privatecall_activity_ptt_button_pulse);
    mPrivateCallEvent = mSession.getDataController().getNullEndDatePrivateCallEvent();
  }

  @Override
  public void onPause()
  {
    super.onPause();
    // Marks the app as backgrounded; onResume sets this back to false.
    mPreferences.setAppIsBackgrounded(true);
    ApplicationWave.getInstance().clearActivityReference(this);
  }

  @Override
  public void onResume()
  {
    mSession.getAnalytics().sendPrivateCallVisible();
    super.onResume();

    if (mSession != null)
    {
      // The handler is attached again on each resume so that session messages reach this screen.
      mSession.attach(mHandler);
      mPreferences.setAppIsBackgrounded(false);
      ActivityHome.setVolumeControl(mPreferences.getAudioRouting(), this);
      if (mPrivateCallEvent != null)
      {
        // With a known call event, the call's phone number is passed to the notification manager's
        // onEndpointSelected.
        ApplicationWave.getInstance().getNotificationManager().onEndpointSelected(mPrivateCallEvent.getPhoneNumber());
      }
    }

    ApplicationWave.getInstance().setCurrentActivity(this);
  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    // Removing the pulse runnable stops it from re-posting itself after the activity is gone.
    pulseHandler.removeCallbacks(pulseHandlerRunnable);

    if (mSession != null)
    {
      mSession.detach(mHandler);
    }
    ApplicationWave.getInstance().clearActivityReference(this);
  }

  private void setUpApplication()
  {
    mSession.attach(mHandler);

    if (mPushToTalkManager != null)
    {
      // Clears the manager's channel; if the manager is not in a private call state, the screen
      // closes at once with result 12.
      mPushToTalkManager.setChannel(null);

      if (!mPushToTalkManager.isInPrivateCallState())
      {
        onHangup((short) 12);
      }
    }
  }

  private void startPulseWithDockedButton(boolean isDockedButton) {
    mPttPulse.startAnimation(mSmallPulseAnimation);
  }

  @Override
  public void onBackPressed()
  {
    onHangup((short) 12);
  }

  /**
   * Ends the private call, sets the activity result and finishes the activity. Invoked by the Hangup
   * ImageButton, the back key and by messages from the session.
   *
   * @param resultType the result code to send back (10, 12 or 13). If the other party is gone, result 11
   *          with the gone person's data is sent instead.
   */
  public void onHangup(short resultType)
  {
    WtcLog.debug(TAG, "onHangup(" + resultType + ")", WtcLog.LOG_CATEGORIES.DATA);
    // Releases button 2 and stops the pulse loop on every call, even when the result was already
    // set.
    mButtonInterpreter.onButtonRelease(2);
    pulseHandler.removeCallbacks(pulseHandlerRunnable);
    // With no gone person, the codes 10, 12 and 13 are passed straight to setResult; any other
    // code marks the result as set without calling setResult. Example: a PRIVATE_CALL_HANGUP
    // message calls onHangup(13), and the result is 13.
    if (!resultSet && !personGoneWhileInPrivateCall)
    {
      resultSet = true;
      switch (resultType)
      {
        case 10:
          setResult(10);
          break;
        case 12:
          setResult(12);
          break;
        case 13:
          setResult(13);
          break;
      }
    }
    else if (!resultSet && personGoneWhileInPrivateCall)
    {
      resultSet = true;
      Intent intent = new Intent();
      intent.putExtra("name", mGonePerson.getDisplayName());
      intent.putExtra("home group or person id", mGonePerson.getIdentifier());
      intent.putExtra("username", mGonePerson.getUsername());
      intent.putExtra("phone number", mGonePerson.getPhoneNumber());
      intent.putExtra("group id", mGroupId);
      setResult(11, intent);
    }
    // resultSet is true after either branch, so this also runs on repeat calls. The manager's
    // private call, if any, is hung up, looping sound and vibration stop, and the activity
    // finishes with no transition animation.
    if (resultSet)
    {
      WtcClientPhoneCall privateCall = mPushToTalkManager.getPrivateCall();
      if (privateCall != null)
      {
        privateCall.hangup();
      }

      mSession.getPlatformManager().stopAllLoopingSoundAndVibration();
      finish();
      overridePendingTransition(0, 0);
    }
  }

  /**
   * Retrieves the current time and converts the elapsed time of the private call to a duration string
   * for display by the PrivateCall Overlay.
   * 
   * @return a string representing the duration of a (private) call, or "00:00" if no duration can be
   *             determined (example: the private call event is null).
   */
  public String getDurationStringForPCOverlay()
  {
    String duration;
    if (mPrivateCallEvent != null && mPrivateCallEvent.getStartDate() != null)
    {
      DateTime start = new DateTime();
      // Elapsed time is the current time minus the event start, in milliseconds; example: a start
      // 65,000 ms ago passes 65000 to the formatter.
      duration = Utils.convertMSToDurationForPrivateCalls(start.getMillis() - mPrivateCallEvent.getStartDate().getTime());
    }
    else
    {
      // With no usable event yet, the event is fetched again so a later timer tick can compute a
      // duration, and 00:00 is shown for now.
      mPrivateCallEvent = mSession.getDataController().getNullEndDatePrivateCallEvent();
      duration = "00:00";
    }
    return duration;
  }

  protected boolean isPersonInThisPrivateCall(WSDKEndpoint personModel)
  {
    WaveEndpointModel selectedEndpoint = mPushToTalkManager.getSelectedEndpoint();
    // Matches when the selected endpoint has the same username or the same phone number, ignoring
    // case; with no selected endpoint the result is false.
    return ((selectedEndpoint != null && selectedEndpoint.getUsername().equalsIgnoreCase(personModel.getUsername())) || (selectedEndpoint != null && selectedEndpoint.getPhoneNumber().equalsIgnoreCase(
        personModel.getPhoneNumber())));
  }

  /**
   * Sets the PushToTalkManager used by this activity.
   *
   * @param pushToTalkManager to be set.
   */
  protected void setPushToTalkManager(PushToTalkManager pushToTalkManager)
  {
    mPushToTalkManager = pushToTalkManager;
  }

  /**
   * Forwards each session message to handleMessage on the referenced activity.
   */
  private final WtcWeakReferenceHandler<ActivityPrivateCall> mHandler = new WtcWeakReferenceHandler<ActivityPrivateCall>(
      this)
  {
    @Override
    protected void
    handleMessage(ActivityPrivateCall reference, Message msg)
    {
      reference.handleMessage(msg);
    }
  };

  private void handleMessage(Message msg)
  {
    switch (msg.what)
    {
      case 123: // PRIVATE_CALL_HANGUP
        WtcLog.debug(TAG, "handleMessage(PRIVATE_CALL_HANGUP)");
        onHangup((short) 13);
        break;
      case 916: // PERSON_GONE
        WtcLog.debug(TAG, "handleMessage(PERSON_GONE)");
        // Only a PERSON_GONE for this call's endpoint is recorded; the call is not ended here, and
        // the stored details are used by the next onHangup.
        receiverDisconnected = isPersonInThisPrivateCall((WSDKEndpoint) msg.obj);
        if (receiverDisconnected)
        {
          // arg1 carries the group id, which is kept as its decimal string; for example, 42
          // becomes "42".
          mGroupId = Integer.toString(msg.arg1);
          mGonePerson = (WSDKEndpoint) msg.obj;
          personGoneWhileInPrivateCall = true;
        }
        break;
      case 101:
      // Both connection messages end the call with result 10.
      case 300: // DEVICE_CONNECTION_STATE_CHANGE, CLIENT_DISCONNECTED
        WtcLog.debug(TAG, "handleMessage(DEVICE_CONNECTION_STATE_CHANGE || CLIENT_DISCONNECTED)");
        onHangup((short) 10);
        break;
      case 444: // PTT_ERROR
      {
        WtcLog.debug(TAG, "handleMessage(PTT_ERROR)");
        boolean isInPrivateCall = mPushToTalkManager.getIsInPrivateCall();

        mPtt.setImageResource(R.drawable.ic_ptt_button_error);
        pulseHandler.removeCallbacks(pulseHandlerRunnable);

        // The error sound and vibration play only while still in a private call; otherwise looping
        // sounds are stopped.
        if (isInPrivateCall)
        {
          mSession.getPlatformManager().soundPlayPttErrorAndVibrate();
        } else
        {
          mSession.getPlatformManager().stopAllLoopingSoundAndVibration();
        }

        break;
      }
      case 446: // PTT_RELEASE
        WtcLog.debug(TAG, "handleMessage(PTT_RELEASE)");

        // Restores the idle PTT image, stops the pulse loop and enables hangup again.
        mPtt.setImageResource(AdapterShow.getPttDrawable(true, false));
        pulseHandler.removeCallbacks(pulseHandlerRunnable);
        mHangup.setEnabled(true);

        break;
      // Each timer message recomputes the elapsed time text from the call event.
      case 447:
        // Display pretty timer
        mTimer.setText(getDurationStringForPCOverlay());
        break;

      case 445: // PTT_SUCCESS
        WtcLog.debug(TAG, "handleMessage(PTT_SUCCESS)");
        // A zero arg1 leaves the screen unchanged. Otherwise hangup is disabled and the pulse loop
        // restarts after 50 ms, with any pending post removed first so the loop is not scheduled
        // twice.
        if (msg.arg1 != 0)
        {
          mHangup.setEnabled(false);
          mPtt.setImageResource(AdapterShow.getPttDrawable(true, true));
          pulseHandler.removeCallbacks(pulseHandlerRunnable);
          pulseHandler.postDelayed(pulseHandlerRunnable, 50);
        }

        break;
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // The session gets each key first; only keys it does not consume reach the default handling.
    boolean keyCodeConsumed = mSession.onKeyDown(keyCode);

    if (!keyCodeConsumed)
    {
      keyCodeConsumed = super.onKeyDown(keyCode, event);
    }

    return keyCodeConsumed;
  }
}
