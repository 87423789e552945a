package com.zalvidor.wave512.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * Answers whether the run-time permissions the app asks for are granted right now. Each answer is
 * read from the system at the time of the call, so a permission granted or revoked in the system
 * settings is seen at once.
 */
public class PermissionHelper {

    private final Context context;

    public PermissionHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * @return true when ACCESS_FINE_LOCATION is granted.
     */
    public boolean isFineLocationPermissionGranted() {
        return isGranted(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * @return true when RECORD_AUDIO is granted.
     */
    public boolean isRecordAudioPermissionGranted() {
        return isGranted(Manifest.permission.RECORD_AUDIO);
    }

    private boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
