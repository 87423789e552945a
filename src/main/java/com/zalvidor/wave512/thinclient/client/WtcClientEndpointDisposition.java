/*
 * Maps the one-letter disposition codes found in endpoint properties to enum values and combines
 * two dispositions into one.
 */
package com.zalvidor.wave512.thinclient.client;

import com.zalvidor.wave512.thinclient.sdk.router.legacy.datatypes.WtcString;

public enum WtcClientEndpointDisposition
{
    // Available disposition property values.
    Away("a"),
    Busy("b"),
    Gone("g"),
    Idle("i"),
    Intercom("t"),
    OnPhone("p"),
    Ready("r"),
    Unknown("u");
    
    private String mText;
    
    WtcClientEndpointDisposition(String text){
        mText = text;
    }
    
    public String getText() {
        return this.mText;
    }
    
    /**
     * Matches the value against each code ignoring case, so "B" gives Busy; null, empty or
     * unmatched text gives Unknown.
     */
    public static WtcClientEndpointDisposition fromString(String value)
    {
        WtcClientEndpointDisposition result = Unknown;
        if (!WtcString.isNullOrEmpty(value))
        {
            for (final WtcClientEndpointDisposition t : WtcClientEndpointDisposition.values())
            {
                if (value.equalsIgnoreCase(t.getText()))
                {
                    result = t;
                    break;
                }
            }
        }
        return result;
    }
    
    // For the given "other" disposition, return the "max/greater" of the two dispositions.
    public WtcClientEndpointDisposition max (WtcClientEndpointDisposition other)
    {
        // Equal codes return this. Otherwise OnPhone wins on either side, then Ready, and else
        // other is returned, so the order matters: Away.max(Busy) is Busy but Busy.max(Away) is
        // Away. A null other throws NullPointerException.
        WtcClientEndpointDisposition result = this;
        String otherText = other.getText();
        if (!WtcString.isNullOrEmpty(otherText))
        {
            if (!otherText.equals(mText))
            {
                // OnPhone overrides all others.
                if (otherText.equals("p") || mText.equals("p"))
                {
                    result = OnPhone;
                }
                else if (mText.equals("r") || otherText.equals("r"))
                {
                    result = Ready;
                }
                else
                {
                    result = other;
                }
            }
        }
        return result;
    }
}
