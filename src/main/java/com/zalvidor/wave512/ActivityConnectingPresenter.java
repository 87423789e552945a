package com.zalvidor.wave512;

import android.os.Message;

/**
 * Presenter for the {@link ActivityConnecting} to aid in the implementation of the MVP pattern.
 */
public interface ActivityConnectingPresenter extends LifecyclePresenter {

    /**
     * Called from ActivityConnecting.onCreate right after injection, before any other presenter
     * call.
     */
    void setView(ActivityConnectingView activityConnectingView);

    /**
     * Process the message result of a response sign in. Typically in this method, the
     * presenter calls methods in the connecting activities view in order to stop the connecting
     * process on the UI layer. Methods like {@link ActivityConnectingView#closeConnectingActivity(int)} and
     * {@link ActivityConnectingView#restartSignOutTimeoutWithInterval(Message, int)} can be called as needed.
     * @param msg Message result from signing in.
     */
    void processResponseSignIn(Message msg);

    /**
     * Process the message result of a response disconnect. Typically in this method, the
     * presenter calls methods in the connecting activities view in order to stop the connecting
     * process on the UI layer. Methods like {@link ActivityConnectingView#closeConnectingActivity(int)} and
     * {@link ActivityConnectingView#restartSignOutTimeoutWithInterval(Message, int)} can be called as needed.
     * @param msg Message result from disconnecting.
     */
    void processResponseDisconnect(Message msg);

    /**
     * Process the message result of channels and endpoints being ready. Typically in this method,
     * the presenter calls methods in the connecting activities view in order to stop the
     * connecting process on the UI layer. Methods like
     * {@link ActivityConnectingView#closeConnectingActivity(int)} and
     * {@link ActivityConnectingView#restartSignOutTimeoutWithInterval(Message, int)} can be called as needed.
     */
    void processChannelsAndEndpointsReady();

    /**
     * Called when the dismiss button on the connecting screen is clicked.
     */
    void onCancelClicked();
}
