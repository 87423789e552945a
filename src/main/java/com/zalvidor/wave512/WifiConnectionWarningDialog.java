/*
 * Shows a dialog that warns about the Wi-Fi connection and offers up to four actions: turn Wi-Fi
 * off, allow Wi-Fi and sign in again, sign out, or cancel. The session and its preferences come
 * from the application singleton in onCreate, before onCreateView builds the view and wires the
 * buttons. Optional arguments set which buttons show and the sign-out button's label. The message
 * can be set before or after the view exists. An optional ActionListener is told before, and in
 * one case after, each action.
 */
package com.zalvidor.wave512;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zalvidor.wave512.thinclient.data.WSDKPreferences;
import com.zalvidor.wave512.thinclient.logging.WtcLog;
import com.zalvidor.wave512.thinclient.session.WaveSessionController;

public class WifiConnectionWarningDialog extends DialogFragment {

    public static final String TAG = WtcLog.TAG(WifiConnectionWarningDialog.class);

    public static final String FRAGMENT_TAG = WifiConnectionWarningDialog.class.getSimpleName();

    /**
     * Argument keys read in onCreateView. A missing cancel or use-Wi-Fi key means the button is
     * shown; a missing sign-out key counts as false.
     */
    public static final String SHOW_CANCEL_BUTTON = "SHOW_CANCEL_BUTTON";
    public static final String SHOW_USE_WIFI_BUTTON = "SHOW_USE_WIFI_BUTTON";
    public static final String SHOW_SIGN_OUT_BUTTON = "SHOW_SIGN_OUT_BUTTON";

    /**
     * Set in onCreate, which runs before onCreateView, so the click handlers can use these without
     * a null check.
     */
    private WaveSessionController mSession;

    private TextView mMessageBodyTextView;
    private Button mCancelButton;
    private Button mAllowWifiButton;
    private Button mTurnOffWifiButton;
    private Button mSignOutButton;


    /**
     * Kept so that text passed to setMessage before the view exists can still be shown when
     * onCreateView calls updateMessage.
     */
    private String mMessage;
    private ActionListener mActionListener;

    private WSDKPreferences mPreferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSession = ApplicationWave.getInstance().getSession();
        mPreferences = mSession.getPreferences();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Drops the dialog title bar. This has to happen before DialogFragment sets the dialog's
        // content, which it does after onCreateView returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View mLayout = inflater.inflate(R.layout.wifi_connection_warning_dialog, container, false);

        // message body
        mMessageBodyTextView = (TextView) mLayout.findViewById(R.id.wifi_connection_message_body);
        mCancelButton = (Button) mLayout.findViewById(R.id.wifi_connection_warning_cancel);
        mAllowWifiButton = (Button) mLayout.findViewById(R.id.wifi_connection_warning_allow_wifi);
        mTurnOffWifiButton = (Button) mLayout.findViewById(R.id.wifi_connection_warning_turn_off_wifi);
        mSignOutButton = (Button) mLayout.findViewById(R.id.wifi_connection_warning_sign_out);

        // logic to implement the optionality of buttons we want at any given display of this dialog
        if (getArguments() != null) {
            Bundle args = getArguments();
            boolean showCancelButton = args.getBoolean(SHOW_CANCEL_BUTTON, true);
            boolean showUseWifiButton = args.getBoolean(SHOW_USE_WIFI_BUTTON, true);
            mAllowWifiButton.setVisibility(showUseWifiButton ? View.VISIBLE : View.GONE);
            mCancelButton.setVisibility(showCancelButton ? View.VISIBLE : View.GONE);

            // This flag only changes the label, not the visibility or the click action. A missing
            // key gives false, so the button reads as the OK label but still signs out when
            // pressed.
            boolean showSignOutButton = args.getBoolean(SHOW_SIGN_OUT_BUTTON, false);
            if( showSignOutButton )
            {
                mSignOutButton.setText(getString(R.string.menu_sign_out_row_title));
            } else {
                mSignOutButton.setText(getString(R.string.login_error_ok_button));
            }
        }

        // Shows any message stored by an earlier setMessage call, now that the text view exists.
        updateMessage();

        // The listener gets willTurnOffWifi before the system call and didTurnOffWifi after it.
        // The dialog then closes whatever the result.
        mTurnOffWifiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mActionListener != null)
                {
                    mActionListener.willTurnOffWifi();
                }

                WifiManager wifi = (WifiManager) ApplicationWave.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                wifi.setWifiEnabled(false);

                if (mActionListener != null)
                {
                    mActionListener.didTurnOffWifi();
                }
                // Close the dialog regardless of the outcome
                WifiConnectionWarningDialog.this.dismiss();
            }
        });

        // The preference is saved before sign-in is requested again with the session's last
        // connection info.
        mAllowWifiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mActionListener != null)
                {
                    mActionListener.willAllowWifiPreference();
                }

                // set user preference to permit wifi (assuming it is available)
                mPreferences.setUseWifiWhenAvailable(true);
                mSession.requestSignin(mSession.getLastStartConnectInfo());

                // Close the dialog regardless of the outcome
                WifiConnectionWarningDialog.this.dismiss();
            }
        });

        // Unlike the other handlers, this one does not dismiss the dialog itself.
        mSignOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mActionListener != null)
                {
                    mActionListener.willSignOut();
                }

                WaveParentActivity.setPreferencesAndSignout(mSession, new Intent(), getActivity());
            }
        });

        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WifiConnectionWarningDialog.this.dismiss();
            }
        });
        return mLayout;
    }

    public void setActionListener(ActionListener actionListener)
    {
        mActionListener = actionListener;
    }

    /**
     * Safe to call before the view is created: the text is stored and applied later in
     * onCreateView.
     */
    public void setMessage(String message)
    {
        mMessage = message;
        updateMessage();
    }

    private void updateMessage()
    {
        // The text view is null until onCreateView has run.
        if (mMessageBodyTextView != null) {
            mMessageBodyTextView.setText(mMessage);
        }
    }

    /**
     * Callbacks fired from the button handlers. Cancel fires none, and every call is skipped when
     * no listener is set.
     */
    public interface ActionListener
    {
        void willAllowWifiPreference();
        void willTurnOffWifi();
        void didTurnOffWifi();
        void willSignOut();
    }
}
