package com.zalvidor.wave512.thinclient.protocol.types;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;

/**
 * One channel of the credentials reply: its id, flags and name.
 */
public class WtcpChannelInfo {
	public ChannelId id;
	public int flags;
	public String name;

	public WtcpChannelInfo(ChannelId id, int flags, String name) {
		this.id = id;
		this.flags = flags;
		this.name = name;
	}

	public String toString() {
		return "[id=" + id + ", flags=" + flags + ", name=" + name + "]";
	}
}
