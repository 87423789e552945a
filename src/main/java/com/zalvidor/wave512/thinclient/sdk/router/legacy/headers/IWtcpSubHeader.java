package com.zalvidor.wave512.thinclient.sdk.router.legacy.headers;

import com.zalvidor.wave512.thinclient.sdk.router.legacy.util.IWtcMemoryStream;

/**
 * Generic WTCP sub-header
 */
public abstract class IWtcpSubHeader extends IWtcpHeader
{
    /**
     * Constructor.
     */
    protected IWtcpSubHeader()
    {
    }

    /**
     * Constructor with network to host order conversion.
     *
     * @param buffer
     *            Memory buffer containing header data required.
     */
    protected IWtcpSubHeader(final IWtcMemoryStream buffer)
    {
        // The base constructor loads from the buffer at once, so fields it fills must have no
        // initializers here or in subclasses.
        super(buffer);
    }

    /**
     * Gets the message type this sub-header represents.
     *
     * @return Message type code.
     */
    public abstract int getMessageType();
}
