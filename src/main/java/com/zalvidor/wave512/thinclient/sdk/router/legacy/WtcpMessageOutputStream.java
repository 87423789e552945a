/*
 * Sends a WtcpMessage by writing its buffer from offset 0 to the stream length in one call and
 * flushing, so the header bytes go out exactly as they stand in the buffer and each message leaves
 * at once.
 */
package com.zalvidor.wave512.thinclient.sdk.router.legacy;

import com.zalvidor.wave512.thinclient.sdk.logging.Log;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.util.IWtcMemoryStream;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class WtcpMessageOutputStream extends BufferedOutputStream
{
	public WtcpMessageOutputStream(OutputStream outputStream)
	{
		super(outputStream);
	}

	public void write(final WtcpMessage message) throws IOException
	{
		IWtcMemoryStream stream = message.getStream();
		byte[] buffer = stream.getBuffer();
		int available = stream.getLength();

		Log.v("Sending message: " + message.toString('a'));
		super.write(buffer, 0, available);
		super.flush();
	}
}
