/*
 * Actions the login screen passes to its presenter: welcome and user-type choices, server and
 * domain edits, remember-me and text changes, sign-in and auto-login, activity results, and
 * restoring saved login data. These come on top of the LifecyclePresenter calls.
 */
package com.zalvidor.wave512;

import android.content.Intent;
import android.os.Bundle;

public interface ActivityLoginPresenter extends LifecyclePresenter {
    boolean onServerAddressEdited();
    void setView(ActivityLoginView view);
    void onChangeUserTypeViewClick();
    void onChangeServerAddressViewClick();
    void checkExtras( Bundle extras);

    void onCloudConnectDomainSelected(int domainSelectedIndex);

    void onNextWelcomeButtonClick();

    void onWelcomeOnCloudSelected();

    void onWelcomeEnterpriseSelected();

    void onWelcomeScreenInitialized();

    void onWAVEClick(String clickCount);

    void onResetUserType();

    void onRememberMeCheckClick(boolean checked);

    void onAfterTextChanged();

    void attemptAutoLogin();

    void processResponseSignIn(int result);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onSignInClicked();

    void onUnlock();



    void onLoginDataLoaded(Bundle savedInstanceState);
}
