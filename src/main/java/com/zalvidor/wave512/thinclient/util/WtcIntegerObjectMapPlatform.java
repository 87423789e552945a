package com.zalvidor.wave512.thinclient.util;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Wave Thin Client Integer Object Map.
 * 
 * Platform notes: Keys are of type Integer.
 *                 Values are of type Object.
 * 
 * Backed by a Hashtable, so null values are not supported.
 */
public class WtcIntegerObjectMapPlatform {
	/**
	 * Hashtable synchronizes each call. put throws NullPointerException for a null value, and get
	 * returns null for a missing key.
	 */
	private final Hashtable<Integer, Object> mMap = new Hashtable<>();

	/**
	 * Retrieve an enumeration of the keys in the map
	 */
	public Enumeration keys() {
		return mMap.keys();
	}
	
	/**
	 * Get the number of entries in the map
	 */
	public int size() {
		return mMap.size();
	}
	
	/**
	 * Gets the value at a particular key
	 * 
	 * @param key The key to index the map.
	 */
	public Object get(int key) {
		return mMap.get(key);
	}
	
	/**
	 * Puts a value into the map at the given key
	 * 
	 * @param key The key to place into the map
	 * @param value The value to place at the key location
	 */
	public void put(int key, Object value) {
		// An existing key has its value replaced.
		mMap.put(key, value);
	}	
}
