/*
 * Holds one endpoint's properties, built either directly from values or decoded from a stream.
 * Decoding reads id, flags and username, then a string count followed by key/value string pairs.
 * saveInformation routes each pair to a field by key and drops unknown keys. Status queries such
 * as isSpeaking or isSelf delegate to the EndpointFlags built from the raw flag integer, and
 * fields absent from the stream stay null.
 */
package com.zalvidor.wave512.thinclient.protocol.types;

import com.zalvidor.wave512.thinclient.sdk.router.legacy.datatypes.WtcInt16;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.types.IWtcpReceivable;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.util.IWtcMemoryStream;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.Disposition;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointFlags;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.Location;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.UserType;

public class WtcpEndpointPropertyInfo implements IWtcpReceivable
{
	private String identifier;
	private EndpointFlags endpointFlags;
	private String encrypted;
	private Disposition disposition;
	private String frequency;
	private String displayName;
	private UserType userType;
	private Location location;
	private String phoneNumber;
	private String username;

	/**
	 * This constructor leaves frequency null and stores the id as given, without the lower-casing
	 * that setId applies.
	 */
	public WtcpEndpointPropertyInfo(
			String id,
			int flags,
			Disposition disposition,
			Location location,
			String displayName,
			String phoneNumber,
			String username,
			UserType userType,
			String encrypted)
	{
		this.identifier = id;
		this.endpointFlags = EndpointFlags.from(flags);
		this.disposition = disposition;
		this.location = location;
		this.displayName = displayName;
		this.phoneNumber = phoneNumber;
		this.username = username;
		this.userType = userType;
		this.encrypted = encrypted;
	}

	public WtcpEndpointPropertyInfo(IWtcMemoryStream inputBuffer)
	{
		loadNetworkToHostOrder(inputBuffer);
	}

	@Override
	public void loadNetworkToHostOrder(IWtcMemoryStream inputBuffer)
	{
		identifier = inputBuffer.readString().trim();
		endpointFlags = EndpointFlags.from(inputBuffer.readInt32());
		username = inputBuffer.readString().trim();

		// The count covers keys and values together, so pairs = count / 2. A count of 7 gives 3
		// pairs (6 strings), and zero or a negative count reads no pairs.
		final WtcInt16 valueCount = new WtcInt16(inputBuffer.readInt16());
		for (int numValue = 0x00; (numValue < (valueCount.value / 2)); ++numValue)
		{
			final String key = inputBuffer.readString().trim();
			final String val = inputBuffer.readString().trim();

			// Each pair assigns directly, so a repeated key overwrites the earlier value.
			saveInformation(key, val);
		}
	}

	private void saveInformation(String key, String value)
	{
		// Keys must match exactly and case-sensitively; a trimmed "n" would not set the display
		// name.
		switch (key)
		{
			case "N":
				this.displayName = value;
				break;
			case "CallAlias":
				this.phoneNumber = value;
				break;
			case "Type":
				this.userType = UserType.get(value);
				break;
			case "LOC":
				this.location = Location.deserialize(value);
				break;
			case "RFEnc":
				this.encrypted = value;
				break;
			case "FRQ":
				this.frequency = value;
				break;
			case "D":
				this.disposition = Disposition.get(value);
				break;
			// Unrecognised keys are dropped, so a new property from the sender is lost unless a
			// case is added here.
			default:
				break;
		}
	}

	public String toString()
	{
		return "WtcpEndpointPropertyInfo=["
				+ "username=" + username
				+ ", identifier=" + identifier
				+ ", disposition=" + disposition
				+ ", displayName=" + displayName
				+ ", phoneNumber=" + phoneNumber
				+ ", userType=" + userType
				+ ", location=" + location
				+ ", encrypted=" + encrypted
				+ ", frequency=" + frequency
				+ ", flags=" + endpointFlags
				+ "]";
	}

	public String getId()
	{
		return identifier;
	}

	public void setId(String id)
	{
		// Unlike both constructors, this lower-cases the id; a null id throws
		// NullPointerException.
		this.identifier = id.toLowerCase();
	}

	public EndpointFlags getEndpointFlags()
	{
		return endpointFlags;
	}

	public boolean isSpeaking()
	{
		// These flag queries dereference endpointFlags, which both constructors set through
		// EndpointFlags.from.
		return endpointFlags.isSpeaking();
	}

	public boolean isVisible()
	{
		return endpointFlags.isVisible();
	}

	public boolean isSelf()
	{
		return endpointFlags.isSelf();
	}

	public boolean isGone()
	{
		return endpointFlags.isGone();
	}

	public boolean isInEmergency()
	{
		// Emergency state is taken from the emergency-transmit flag.
		return endpointFlags.isEmergencyTx();
	}

	public String getEncryptedSecureValue()
	{
		return encrypted;
	}

	public Disposition getDisposition()
	{
		return disposition;
	}

	public void setDisposition(Disposition disposition)
	{
		this.disposition = disposition;
	}

	public Location getLocation()
	{
		return location;
	}

	public void setLocation(Location location)
	{
		this.location = location;
	}

	public String getPhoneNumber()
	{
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber)
	{
		this.phoneNumber = phoneNumber;
	}

	public String getUsername()
	{
		return username;
	}

	public void setUsername(String username)
	{
		this.username = username;
	}

	public String getFrequency()
	{
		return frequency;
	}

	public String getDisplayName()
	{
		return displayName;
	}

	public void setDisplayName(String displayName)
	{
		this.displayName = displayName;
	}

	public UserType getUserType()
	{
		return userType;
	}
}
