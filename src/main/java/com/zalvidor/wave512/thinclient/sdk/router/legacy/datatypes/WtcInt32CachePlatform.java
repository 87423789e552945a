/*
 * Interns WtcInt32 objects by value, so valueOf returns one shared instance per int until clear
 * empties the map; both methods lock on the map itself.
 */
package com.zalvidor.wave512.thinclient.sdk.router.legacy.datatypes;

import java.util.HashMap;

/**
 * Class implements cache for WtcInt32 objects.
 */
public class WtcInt32CachePlatform {
	
    private static final HashMap<Integer, WtcInt32> cache = new HashMap<Integer, WtcInt32>();
    
    private WtcInt32CachePlatform() {
    }
    
    static WtcInt32 valueOf(int number) {
    	synchronized(cache) {
        	WtcInt32 wi = cache.get(number);
	    	// A miss creates and stores the instance inside the lock, so two concurrent callers
	    	// asking for the same value get one object.
	    	if(wi == null) {
	    		wi = new WtcInt32(number);
	    		cache.put(number, wi);
	    	}
	    	return wi;    		
    	}
    }
    
    static void clear() {
    	synchronized(cache) {
    		cache.clear();
    	}
    }
    
}
