package com.zalvidor.wave512.thinclient.media;

import com.zalvidor.wave512.thinclient.logging.WtcLog;

/**
 * Responsible for common codec related activities.
 */
public abstract class Codec 
{
	private static final String TAG = WtcLog.TAG(Codec.class);
	/**
	 * This flag is static and shared by every subclass, so after the first successful load every
	 * call returns true and only logs a warning.
	 */
	private static boolean isLoaded = false;


	/**
	 * Loads the applicable library by name.
	 *
	 * @param libPath 	the library name without the lib prefix or .so suffix.
	 * @return true if the library has been loaded.
	 */
	protected static boolean loadLibrary(String libPath)
	{
		if (isLoaded == false)
		{
			try
			{
				System.loadLibrary(libPath);
				WtcLog.info(TAG, libPath + " lib loaded", WtcLog.LOG_CATEGORIES.DATA);

				isLoaded = true;
			}
			catch (UnsatisfiedLinkError e)
			{
				// The flag stays false here, so a later call tries the load again.
				WtcLog.error(TAG, "EXCEPTION: Could not load " + libPath + " lib", e, WtcLog.LOG_CATEGORIES.DATA);
			}
		}
		else
		{
			WtcLog.warn(TAG, libPath + " lib already loaded", WtcLog.LOG_CATEGORIES.DATA);
		}

		return isLoaded;
	}

	/**
	 * Provides the name of the Codec.
	 * The owning Codec should override this method.
	 *
	 * @return the name of the Codec.
	 */
	public abstract String getName();
}
