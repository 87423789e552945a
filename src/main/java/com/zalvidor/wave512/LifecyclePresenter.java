/*
 * Lifecycle and back-press callbacks that an implementing presenter must handle.
 */
package com.zalvidor.wave512;

public interface LifecyclePresenter {
    void onCreate();
    void onDestroy();
    void onPause();
    void onResume();
    void onBackPressed();
}
