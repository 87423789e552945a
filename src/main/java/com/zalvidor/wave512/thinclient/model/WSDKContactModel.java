package com.zalvidor.wave512.thinclient.model;

import com.zalvidor.wave512.thinclient.protocol.types.WtcpEndpointPropertyInfo;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointFlags;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.Location;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.UserType;

/**
 * Wave 512 contacts from address book model.
 * 
 */
public class WSDKContactModel extends WSDKRenderable
{

    private String username;
    private String phoneNumber;
    private UserType userType;
    private EndpointFlags endpointFlags;
    /* A location at 0,0 (null island) is stored as null */
    private Location location;

    public WSDKContactModel(final WtcpEndpointPropertyInfo epInfo)
    {
        this(epInfo.getDisplayName(), epInfo.getUsername(), epInfo.getUserType(),
             epInfo.getPhoneNumber(), epInfo.getEndpointFlags(), epInfo.getLocation());
    }

    public WSDKContactModel(final String rowTitle, final String username,
                            final UserType userType, final String phoneNumber,
                            final EndpointFlags epFlags, final Location loc)
    {
        setName(rowTitle);
        this.username = username;
        this.phoneNumber = phoneNumber;
        this.userType = userType;
        this.endpointFlags = epFlags;
        setLocation(loc);
    }

    /**
     * Set row title for the contact, prefixed with the unicode
     * left-to-right mark (U+200E).
     *
     * @param rowtitle rowtitle - In alphanumeric user id or associated alias.
     */
    @Override
    public void setName(final String rowtitle)
    {
        // The stored name always carries one extra leading character, the left-to-right mark.
        // getName strips it and toString keeps it.
        name = "\u200e" + rowtitle;
    }

    /* Returns the row title without the left-to-right mark added by setName */
    @Override
    public String getName()
    {
        // This drops exactly one character, so it assumes name was written through setName.
        return name.substring(1, name.length());
    }

    public String getPhoneNumber()
    {
        return phoneNumber;
    }

    public void setPhoneNumber(final String phoneNumber)
    {
        this.phoneNumber = phoneNumber;
    }

    public String getUsername()
    {
        return username;
    }

    public void setUsername(final String username)
    {
        this.username = username;
    }

    public UserType getUserType()
    {
        return userType;
    }

    public void setType(final UserType userType)
    {
        this.userType = userType;
    }

    public EndpointFlags getEndpointFlags()
    {
        return endpointFlags;
    }

    public void setEndpointFlags(final EndpointFlags epFlags)
    {
        this.endpointFlags = epFlags;
    }

    public Location getLocation()
    {
        return location;
    }

    /* Location should be null if at 0,0 (null island), otherwise it's a valid location */
    public void setLocation(final Location location)
    {
        // The comparison is exact, so a point such as 0.0001, 0.0 is kept. Only when both
        // coordinates are exactly zero does the location become null.
        if (location != null && location.latitude() == 0.0 && location.longitude() == 0.0)
        {
            this.location = null;
        }
        else
        {
            this.location = location;
        }
    }

    @Override
    public int hashCode()
    {
        // Delegates to WSDKRenderable. equals is not overridden in this class.
        return super.hashCode();
    }

    @Override
    public String toString()
    {
        // Prints super.name directly, so the output includes the left-to-right mark prefix.
        return new StringBuffer()
            .append("RowTitle/DisplayedName=")
            .append(super.name)
            .append(", UserType=")
            .append(userType)
            .append(", Username=")
            .append(username)
            .append(", PhoneNumber=")
            .append(phoneNumber)
            .toString();
    }

    /* Renderable type of a contact */
    @Override
    public int getRenderableType()
    {
        // 2 is the renderable type code for contacts.
        return 2;
    }
}
