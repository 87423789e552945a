package com.zalvidor.wave512.thinclient.util;

/**
 * Implementers expose their ordering through getComparator and apply it in sort.
 */
public interface IWtcSortable {

	/**
	 * Get the comparator used to actually do the sorting
	 * 
	 * @return The WtcComparatorPlatform object
	 */
	public abstract WtcComparatorPlatform getComparator();
	
	/**
	 * Actually sorts the data
	 */
	public abstract void sort();

}
