/*
 * Reads one WTCP message from a buffered byte stream into a WtcpMessage's buffer. readMessage
 * loops: it grows the buffer, reads what is still owed, lets validateData advance the position,
 * load the header once complete and check version and type, then asks getBytesRemaining how much
 * is left until that reaches zero. A validation failure closes the stream before the exception
 * propagates.
 */
package com.zalvidor.wave512.thinclient.sdk.router.legacy;

import com.zalvidor.wave512.thinclient.sdk.logging.Log;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.headers.WtcpHeader;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.util.IWtcMemoryStream;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class WtcpMessageInputStream extends BufferedInputStream
{
	public WtcpMessageInputStream(InputStream inputStream)
	{
		super(inputStream);
	}

	public void readMessage(final WtcpMessage message) throws IOException
	{
		byte[] buffer;
		int length;//remaining length

		IWtcMemoryStream stream = message.getStream();

		buffer = stream.getBuffer();
		length = stream.getLength();

		int totalBytesRead = 0;

		// The first pass requests the message's current buffer length at its current position (4
		// bytes at position 0 after a reset); later passes request exactly what getBytesRemaining
		// reports.
		do
		{
			int offset = stream.getPosition();
			
			if (length > 0)
			{
				stream.setLength(offset + length);
				// The buffer is fetched again after growing the length, because the stream may
				// hand back a different array.
				buffer = stream.getBuffer();
			}

			int ret = read(buffer, offset, length);
			if (ret == -1)
			{
				throw new IOException("Remote disconnect (end of stream)");
			}

			totalBytesRead += ret;

			try
			{
				validateData(ret, message);
			}
			catch (IOException ex)
			{
				close();
				throw ex;
			}

			// Get remaining bytes, if any to read, then try again
			length = getBytesRemaining(message);
		}

		while (length != 0);

		Log.v("Read message: " + message.toString() + " (" + Integer.toString(totalBytesRead) + "bytes)");
	}

	/**
	 * Before the header is complete it asks only for the rest of the header; after that, for
	 * header plus payload minus what was read, so payload length 10 with position at SIZE leaves
	 * 10.
	 */
	private int getBytesRemaining(final WtcpMessage message)
	{
		int bytesRemaining;

		int position = message.getStream().getPosition();

		if (position < WtcpHeader.SIZE)
		{
			bytesRemaining = WtcpHeader.SIZE - position; // Header not read completely yet
		}
		else
		{
			// Total message length is header + payloadLength
			bytesRemaining = WtcpHeader.SIZE + message.getHeader().getPayloadLength() - position;
		}

		return bytesRemaining;
	}

	private void validateData(final int numBytesReceived, final WtcpMessage message) throws IOException
	{
		if (numBytesReceived > WtcpHeader.MAX_PAYLOAD_LENGTH)
		{
			throw new IOException("received " + numBytesReceived + " bytes (> WtcpHeader.MAX_PAYLOAD_LENGTH)");
		}


		IWtcMemoryStream buffer = message.getStream();
		buffer.setPosition(buffer.getPosition() + numBytesReceived);

		// Nothing to check until the whole header has arrived
		if (buffer.getPosition() < WtcpHeader.SIZE)
		{
			return;
		}

		// Load the header once all of its bytes have been received
		WtcpHeader header = message.getHeader();

		// The header is parsed only on the read that lands exactly on SIZE; later reads reuse it
		// and repeat the version and type checks.
		if (buffer.getPosition() == WtcpHeader.SIZE)
		{
			header.loadNetworkToHostOrder(buffer);
		}

		if (header.getVersion() != WtcpConstants.WtcpVersion.HeaderMain)
		{
			throw new IOException("Unsupported protocol version " + header.getVersion() + " (supported: " + WtcpConstants.WtcpVersion.HeaderMain + ")");
		}

		switch (header.getMessageType())
		{
			case WtcpConstants.WtcpMessageType.Control:
				// Okay
				break;

			default:
				throw new IOException("Unknown message type: " + header.getMessageType());
		}
	}
}
