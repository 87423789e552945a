/*
 * Mutable holder pairing a Maps MarkerOptions with the BitmapDescriptor for its icon. Either part
 * may be null or replaced through its setter, and isValid reports true only when both are set.
 */
package com.zalvidor.wave512.location;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 *  A representation of a Google Maps marker options and bitmap descriptor pair.
 */
public class WaveMarkerOptions
{
    MarkerOptions mMarkerOptions;
    BitmapDescriptor mBitmapDescriptor;

    public WaveMarkerOptions()
    {
        // Leaves both parts null, so isValid stays false until both setters are called.
        this(null, null);
    }

    public WaveMarkerOptions(MarkerOptions options, BitmapDescriptor descriptor)
    {
        this.mMarkerOptions = options;
        this.mBitmapDescriptor = descriptor;
    }

    public MarkerOptions getMarkerOptions()
    {
        return mMarkerOptions;
    }

    public void setMarkerOptions(MarkerOptions mMarkerOptions)
    {
        this.mMarkerOptions = mMarkerOptions;
    }

    public BitmapDescriptor getBitmapDescriptor()
    {
        return mBitmapDescriptor;
    }

    public void setBitmapDescriptor(BitmapDescriptor mBitmapDescriptor)
    {
        this.mBitmapDescriptor = mBitmapDescriptor;
    }

    public boolean isValid()
    {
        return mBitmapDescriptor != null && mMarkerOptions != null;
    }

    @Override
    public String toString()
    {
        // Embeds each part's own toString, or "null" for a part that is unset.
        return "WaveMarkerOptions=[MarkerOptions=" + mMarkerOptions + ", BitmapDescriptor=" + mBitmapDescriptor + "]";
    }
}
