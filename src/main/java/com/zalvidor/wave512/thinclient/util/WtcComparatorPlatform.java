package com.zalvidor.wave512.thinclient.util;

import java.util.Comparator;

/**
 * This is a platform derived comparator. Using this interface allows WTC to be flexible in choosing how it compares objects.
 */
public interface WtcComparatorPlatform extends Comparator  {

}
