/*
 * Tracks one round trip. A send time is stored at construction or through setTimeSent, and
 * updateLatencyRecord then records the receive and processing times. When both send and receive
 * times are positive, it computes the latency and caches a display string. getTimeLatency
 * recomputes from the stored fields on every call, so it reflects whatever was last set.
 */
package com.zalvidor.wave512.thinclient.protocol;

import com.zalvidor.wave512.thinclient.util.WaveUtils;

//==============================================================================
// Class LatencyRecord
//==============================================================================
public class LatencyRecord
{
	private long mTimeSent;
	private long mTimeReceived;
	private long mTimeLatency;
	private String mLatencyString;
	private long mTimeProcessed;

	public LatencyRecord(long timeSent)
	{
		mTimeSent = timeSent;
		// Display value until an update with positive send and receive times arrives; it stays
		// unchanged when either time is zero or negative.
		mLatencyString = "0000ms";
	}

	public void setTimeSent(long timeSent)
	{
		mTimeSent = timeSent;
	}

	public void updateLatencyRecord(long timeReceived, long timeProcessed)
	{
		mTimeReceived = timeReceived;
		mTimeProcessed = timeProcessed;

		if (mTimeReceived > 0 && mTimeSent > 0)
		{
			mTimeLatency = getTimeLatency();

			// This is the only place mLatencyString changes, and it is formatted with the display
			// locale from WaveUtils.
			mLatencyString = String.format(WaveUtils.getDefaultLocaleForDisplay(), "%dms", mTimeLatency);
		}
	}

	public long getTimeSent()
	{
		return mTimeSent;
	}

	public long getTimeReceived()
	{
		return mTimeReceived;
	}

	public long getTimeLatency()
	{
		// Processing time is subtracted from the round trip: sent 1000, received 1250, processed
		// 50 gives 200, shown as "200ms".
		mTimeLatency = mTimeReceived - mTimeSent - mTimeProcessed;

		return mTimeLatency;
	}

	public String getLatencyString()
	{
		return mLatencyString;
	}

	@Override
	public String toString()
	{
		return "[[LatencyRecord] timeSent=" + mTimeSent + ", timeReceived="
				+ mTimeReceived + ", timeProcessed=" + mTimeProcessed + ", mTimeLatency="
				+ mTimeLatency + ", mLatencyString=\"" + mLatencyString + "\"]";
	}
}
