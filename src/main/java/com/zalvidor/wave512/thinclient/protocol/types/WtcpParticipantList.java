/*
 * Reads a 16-bit count followed by that many participant records from a stream into an ArrayList,
 * in stream order. getParticipantList returns the list itself, not a copy.
 */
package com.zalvidor.wave512.thinclient.protocol.types;

import com.zalvidor.wave512.thinclient.sdk.router.legacy.util.IWtcMemoryStream;

import java.util.ArrayList;

public class WtcpParticipantList
{
	private ArrayList<WtcpParticipant> participantList = new ArrayList<WtcpParticipant>();
	
	WtcpParticipantList(IWtcMemoryStream inputStream)
	{
		loadNetworkToHostOrder(inputStream);
	}
    
    private void loadNetworkToHostOrder(IWtcMemoryStream inputStream)
    {
    	// A count of zero or below leaves the list empty, and toString then returns "[Empty]".
    	short listCount = inputStream.readInt16();
    	for (int i = 0; i < listCount; i++) {
    		participantList.add(new WtcpParticipant(inputStream));
    	}
    }	

	public ArrayList<WtcpParticipant> getParticipantList() {
		return participantList;
	}

    public String toString()
    {
        if (participantList.isEmpty())
        	return "[Empty]";
        StringBuilder builder = new StringBuilder();
        builder.append('[');
        // Entries are appended with no separator between them, each in the bracketed form from
        // WtcpParticipant.toString.
        for (WtcpParticipant participant : participantList) {
            if (participant != null)
                builder.append(participant);
        }
        builder.append(']');
        return builder.toString();
    }
}
