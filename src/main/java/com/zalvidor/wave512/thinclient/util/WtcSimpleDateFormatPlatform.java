package com.zalvidor.wave512.thinclient.util;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class WtcSimpleDateFormatPlatform extends SimpleDateFormat {
	private static final long serialVersionUID = 2415942842381883187L;

	/**
     * Constructs a new {@code SimpleDateFormat} using the specified non-localized pattern and
     * the {@link Locale#US US Locale}. The {@code DateFormatSymbols} corresponding to this locale
     * will also be used.
     *
     * @param pattern
     *            the non-localized pattern to use.
     */
    public WtcSimpleDateFormatPlatform(String pattern) {
    	super(pattern, Locale.US);
    }
}
