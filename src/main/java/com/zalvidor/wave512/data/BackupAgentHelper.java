package com.zalvidor.wave512.data;

import android.app.backup.SharedPreferencesBackupHelper;

import com.zalvidor.wave512.thinclient.logging.WtcLog;

/**
 * Make preferences settings saving and restoring easier.
 */
public class BackupAgentHelper extends android.app.backup.BackupAgentHelper
{
    private static final String TAG = WtcLog.TAG(BackupAgentHelper.class);
    
	// A key to uniquely identify the set of backup data
	private final String PREFS_BACKUP_KEY = "prefs";

	@Override
	public void onCreate() {
	    WtcLog.info(TAG, "+onCreate()");
	    
	    // These names must match the files the app reads its preferences from. A file left out is
	    // neither backed up nor restored.
	    SharedPreferencesBackupHelper helper = new SharedPreferencesBackupHelper(this,
	    		"pref_file_app",
	    		"pref_file_user",
	    		"pref_file_user_channels");
	    addHelper(PREFS_BACKUP_KEY, helper);
	    
	    WtcLog.info(TAG, "-onCreate()", WtcLog.LOG_CATEGORIES.DATA);
	}
}
