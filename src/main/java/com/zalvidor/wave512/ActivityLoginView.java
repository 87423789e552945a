/*
 * Operations a login presenter can ask of its screen: switching between the welcome and sign-in
 * layouts, marking fields red, shaking buttons, showing failure, unlock and doze dialogs, starting
 * the home or connecting activity, and reading or writing the username, password and server
 * address.
 */
package com.zalvidor.wave512;

public interface ActivityLoginView {
    void setUserTypeTitleTextView(int userTypeTitle);
    void setChangeUserTypeVisibility(int visibility);
    void setServerViewLayoutVisibility(int visibility);
    void showWelcomeScreen();
    void initializeSigninScreen();
    void setupWAVESplash();
    void startActivityHome();

    /**
     * Takes one flag per underline, in the order username, password, server; true draws that line
     * red.
     */
    void setLineColors(boolean isUsernameLineRed, boolean isPasswordLineRed, boolean isServerLineRed);
    void runShakeSignInButtonAnimation();
    void runShakeWelcomeNextButtonAnimation();

    void setSignInButtonColor(boolean isEnabled);
    void setRememberMeCheckedState(boolean isChecked);
    void startActivityConnecting();
    void keepScreenOn();
    void showUnlockDialog();
    void showDozeErrorDialog();
    void invalidateOptionsMenu();

    void setTrialVisibility(int trialVisibility);
    void showFailureDialogWithResultCode(int failureType);
    void showFailureDialogWithString(String title);
    void showSignInScreen();
    void requestUsernameViewFocus();
    void requestPasswordViewFocus();
    void requestServerAddressViewFocus();
    void hideKeyboard();
    void showFailureDialogForNoNetwork();

    void doRecreation();

    void setUsername(String username);
    void setPassword(String password);
    void setServerAddress(String serverAddress);

    String getUsername();
    String getPassword();
    String getServerAddress();
}
