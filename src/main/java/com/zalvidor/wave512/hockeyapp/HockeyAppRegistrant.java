/*
 * Registers the app with the HockeyApp CrashManager, but only when BuildConfig.BUILD_TYPE is
 * "release" or "beta", compared case-insensitively. The app id comes from a string resource, and
 * an anonymous CrashManagerListener turns on automatic upload and supplies no contact or user ID.
 * The crash description comes from formatLogcatForHockeyCrash, which builds text only when the
 * build type is exactly "hockeyapp". That text is a header of device and preference values
 * followed by the logcat lines containing "Wave". The constructor requires a context and
 * preferences, and both later paths use them.
 */
package com.zalvidor.wave512.hockeyapp;

import android.content.Context;

import com.zalvidor.wave512.BuildConfig;
import com.zalvidor.wave512.R;
import com.zalvidor.wave512.thinclient.data.WSDKPreferences;
import com.zalvidor.wave512.thinclient.data.WaveChannelModel;
import com.zalvidor.wave512.thinclient.logging.WtcLog;
import com.zalvidor.wave512.thinclient.util.WaveUtils;
import com.zalvidor.wave512.thinclient.util.WtcString;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;

/**
 * Controls registration of the UI with the HockeyApp crash reporter.
 */
public class HockeyAppRegistrant
{
    private static final String TAG = WtcLog.TAG(HockeyAppRegistrant.class);
    /**
     * Compared case-sensitively against BuildConfig.BUILD_TYPE in formatLogcatForHockeyCrash, so
     * "HockeyApp" would not match.
     */
    private static final String METADATA_BUILD_TYPE = "hockeyapp";

    private Context mContext;
    private WSDKPreferences mPreferences;

    /**
     * Both arguments are checked here with IllegalArgumentException, so the other methods use
     * mContext and mPreferences without null checks.
     */
    public HockeyAppRegistrant(final WSDKPreferences preferences, Context context)
    {
        if (context == null)
        {
            throw new IllegalArgumentException("Context cannot be null");
        }

        if (preferences == null)
        {
            throw new IllegalArgumentException("WSDKPreferences cannot be null");
        }

        mContext = context;
        mPreferences = preferences;
    }

    /**
     * Builds pertinent crash information and registers the app with the HockeyApp crash reporter.
     * This method will do nothing if the build is neither a 'release' nor a 'beta' build.
     */
    public void registerHockeyAppIfReleaseBuild()
    {
        WtcLog.info(TAG, "registerHockeyAppIfReleaseBuild()");

        //Register with crash manager if the build type is 'release' or 'beta'
        if (("release".equalsIgnoreCase(BuildConfig.BUILD_TYPE)) || ("beta".equalsIgnoreCase(BuildConfig.BUILD_TYPE)))
        {
            WtcLog.info(TAG, "registerHockeyAppIfReleaseBuild() - registering");

            // CrashManager keeps the listener and calls it back; the app id is resolved through
            // mContext at registration time.
            CrashManager.register(mContext, getStringFromResource(R.string.hockeyapp_app_id), new CrashManagerListener()
            {
                @Override
                public boolean shouldAutoUploadCrashes()
                {
                    // Returning true makes CrashManager send stored crashes without prompting the
                    // user.
                    return true;
                }

                @Override
                public String getContact()
                {
                    // No contact or user ID is attached to crash reports.
                    return null;
                }

                @Override
                public String getUserID()
                {
                    return null;
                }

                @Override
                public String getDescription()
                {
                    // Built at callback time, so the report reflects the preferences current when
                    // the crash is sent, not when registration happened.
                    return formatLogcatForHockeyCrash();
                }
            });
        }
    }
    /**
     * Treats the first entry of WtcLog.getLogFile() as the current log and the second, if present,
     * as the archived one, and returns archived text before current text so older lines come
     * first.
     */
    private  String readStringFromFile ()
    {
    	String currentString   = "";
    	String archivedFileString  = "";
    	
    	File archivedFile = null;
    	
    	File[] files = WtcLog.getLogFile();
    	
    	File currentFile = null;
    	
    	if(files.length > 1)
    	{
    	 currentFile = files[0];
    	 archivedFile = files[1];
    	}
    	else
    		currentFile = files[0];
    	
    	// File.length() is 0 for an empty or nonexistent file, so such files add "" instead of
    	// being parsed.
    	if(null != currentFile && currentFile.length() > 0){
    		currentString =  parseLogFile(currentFile);
    	}
    	
    	if(null != archivedFile && archivedFile.length() > 0){
    		archivedFileString = parseLogFile(archivedFile);
    	}
    	
    	return  (archivedFileString + currentString);
    }

	/**
	 * Reads the file line by line; on IOException it logs the error and returns whatever text was
	 * collected before the failure.
	 */
	private String parseLogFile(File currentFile) {
		StringBuilder sb = new StringBuilder();
		InputStream ips;
		try {
			ips = new FileInputStream(currentFile);

			InputStreamReader inputStreamReader = new InputStreamReader(ips);
			final BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
			String currentString = null;
			while((currentString = bufferedReader.readLine()) != null)
			{
				// readLine drops line terminators, so "\n" is re-added; CRLF input comes back as
				// LF, and the last line also ends with "\n".
				sb.append(currentString).append("\n");
			}
			ips.close();
		} catch (IOException e) {
			WtcLog.error(TAG, "Cannot read file: e=" + e.toString());
		}
		return sb.toString();
	}

    private String getStringFromResource(int resValue)
    {
        return mContext.getString(resValue);
    }

    private boolean isAppVersionUnspecified()
    {
        return WaveUtils.isUnspecifiedVersion(mContext);
    }

    /**
     * Gets a string from Logcat with HockeyApp formatted exception info
     * @return Description string, or null
     */
    private String formatLogcatForHockeyCrash()
    {
        WtcLog.info(TAG, "formatLogcatForHockeyCrash()");
        // Stays null unless the build type equals "hockeyapp" exactly (case-sensitive).
        String logcatString = null;

        //Only show logcat info for HockeyApp builds
        if (METADATA_BUILD_TYPE.equals(BuildConfig.BUILD_TYPE))
        {
            WtcLog.info(TAG, "formatLogcatForHockeyCrash() - building logcat string");

            // These values are read once per call and placed into the header below.
            String appVersion = WaveUtils.getVersionName(mContext);
            String username = mPreferences.getUsername();
            String server = mPreferences.getServer();
            String selectedProfile = mPreferences.getSelectedProfileId();
            WaveChannelModel selectedChannel = mPreferences.getSelectedChannel();

            StringBuilder sb = new StringBuilder();
            // Each header field ends with the platform line separator, and the extra separator at
            // the end leaves a blank line between the header and the logcat lines.
            sb.append("Version: ").append(appVersion).append(System.getProperty("line.separator"))
                    .append("OS: ").append(WaveUtils.getOsVersion()).append(System.getProperty("line.separator"))
                    .append("Device: ").append(WaveUtils.getDeviceName()).append(System.getProperty("line.separator"))
                    .append("Username: ").append(WtcString.quote(username)).append(System.getProperty("line.separator"))
                    .append("Server: ").append(WtcString.quote(server)).append(System.getProperty("line.separator"))
                    .append("Selected Profile: ").append(WtcString.quote(selectedProfile)).append(System.getProperty("line.separator"))
                    .append("Selected Channel: ").append(WtcString.quote(selectedChannel)).append(System.getProperty("line.separator"))
                    .append(System.getProperty("line.separator"));

            try
            {
                // Append only the logcat lines that belong to the app
                Process process = Runtime.getRuntime().exec("logcat -d");
                // "logcat -d" dumps the current buffer and exits, so readLine reaches end of
                // stream instead of blocking.
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String line;
                while ((line = bufferedReader.readLine()) != null)
                {
                    // The match is case-sensitive: a line containing "WaveSession" is kept, while
                    // one containing only "wave" is dropped.
                    if (line.contains("Wave"))
                    {
                        sb.append(line);
                        sb.append(System.getProperty("line.separator"));
                    }
                }
                bufferedReader.close();
                // This is assigned after the full read. On an IOException the catch assigns the
                // header and any lines read so far.
                logcatString = sb.toString();
            }
            catch (IOException e)
            {
                WtcLog.error(TAG, "Cannot read logcat: e=" + e.toString());
                logcatString = sb.toString();
            }
        }

        // This is null for any build type other than "hockeyapp"; otherwise it is the header plus
        // the filtered lines.
        return logcatString;
    }
}
