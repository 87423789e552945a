/*
 * Builds WtcpMessage instances from a main header, a message type, an opcode or a ready control
 * sub header. The opcode overloads funnel into one that assembles a control sub header with zero
 * latency, transaction and continuation arguments, and then append an optional payload.
 */
package com.zalvidor.wave512.thinclient.sdk.router.legacy;

import com.zalvidor.wave512.thinclient.sdk.router.legacy.headers.WtcpControlHeader;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.headers.WtcpHeader;

public class WtcpMessageFactory
{
    public WtcpMessage get()
    {
        return new WtcpMessage();
    }

    public WtcpMessage get(final WtcpHeader header)
    {
        WtcpMessage newMessage = get();

        newMessage.setHeader(header);
        newMessage.getStream().setPosition(header.getSize());

        return newMessage;
    }

    /**
     * A byte argument resolves to this overload and an int to the opcode one, so a byte-typed
     * opcode variable would be taken as a message type.
     */
    public WtcpMessage get(final byte messageType)
    {
        return get(new WtcpHeader(messageType, 0, 0));
    }

    public WtcpMessage get(final int opCode)
    {
        return get(opCode, null);
    }

    public WtcpMessage get(final int opCode, final Object[] payload)
    {
        // Opcodes default to version HeaderControl (1).
        return get(WtcpConstants.WtcpVersion.HeaderControl, opCode, payload);
    }

    public WtcpMessage get(final int version, final int opCode)
    {
        return get(version, opCode, null);
    }

    public WtcpMessage get(final int version, final int opCode, final Object[] payload)
    {
        return get(
                new WtcpControlHeader(
                        new WtcpControlHeader.WtcpLatencyHeader(0),
                        new WtcpControlHeader.WtcpVersionedOpCode(version, opCode),
                        new WtcpControlHeader.WtcpTransactionIdAndContinuationBit(0, 0)
                ),
                payload
        );
    }

    public WtcpMessage get(final WtcpControlHeader subHeader)
    {
        return get(subHeader, null);
    }

    public WtcpMessage get(final WtcpControlHeader subHeader, final Object[] payload)
    {
        WtcpMessage newMessage = get();

        // The sub header goes in before payloadAppend so the payload lands after it; a null
        // payload leaves only the headers.
        newMessage.setSubHeader(subHeader);
        newMessage.payloadAppend(payload);

        return newMessage;
    }
}
