package com.zalvidor.wave512.util;

import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 
 * capped copy on write array list
 * <p>
 * This class extends {@link CopyOnWriteArrayList} to allow for a maximum capacity
 * or size of the resulting to be set upon creation. 
 * It is important to note that if the capacity is exceeded, the first item
 * in the list is removed.
 * 
 */
public class CappedCopyOnWriteArrayList<E> extends CopyOnWriteArrayList<E> 
{

	private int mMaxSize;

	/**
	 * constructor
	 * 
	 * @param maxSize the max entries allowed in the list
	 */
	public CappedCopyOnWriteArrayList(int maxSize) 
	{
		// A cap of zero could never admit an entry, so it is rejected along with negatives.
		if ( maxSize <= 0 ) 
		{
			throw new IllegalArgumentException("maxSize cannot be negative nor zero");
		}

		this.mMaxSize = maxSize;
	}

	@Override
	/**
	 * 
	 * add-object override
	 *  <p>
	 *  This API overrides CopyOnWriteArrayList.add() and checks
	 *  if there is capacity to insert the object. If so, it invokes 
	 *   super.add() to complete its operation;  otherwise,  remove the first item and appends the
	 *   new object to the end.
	 * 
	 * @param entry the object to add
	 * @return true on success; false otherwise
	 */
	public boolean add(E entry) 
	{
		boolean isAdded = false;

		if ( canArrayFitObject() ) 
		{
			isAdded = super.add(entry);
		} 
		else 
		{
			// When full, the oldest entry is dropped first. With max 3, adding d to [a, b, c]
			// gives [b, c, d].
			isAdded = removeFirstObjectAndAppendObject(entry);
		}

		return isAdded;
	}

	/**
	 * 
	 * add-all override
	 * <p>
	 * This API overrides CopyOnWriteArrayList.addAll() and adds all objects
	 * in the specified collection by iterating over the collection and
	 * adding 1 at a time and checks each time if there is a capacity issue.
	 * 
	 * @param collection the input collection to be added
	 * 
	 * @return true
	 */
	@Override
	public boolean addAll(Collection<? extends E> collection) 
	{
		// traverse the collection
		Iterator<? extends E> I = collection.iterator();
		// Each element passes through add(), so only the last maxSize survive: with max 3, adding
		// five items keeps the final three. True is returned even for an empty collection.
		while (I.hasNext()) 
		{
			// add by invoking our add() method
			add(I.next());
		}

		// if we get here, operation will be deemed successful
		return true;
	}

	/**
	 * 
	 * @return the maximum number of entries allowed in this array list
	 */
	public int getMaxSize() 
	{
		return this.mMaxSize;
	}

	/**
	 * 
	 * @return true if there is room or capacity for another object;
	 *         false otherwise
	 */
	private boolean canArrayFitObject() 
	{

		return (this.size() < this.mMaxSize);
	}

	/**
	 * 
	 * remove first entry and append new object to the end of the list
	 * 
	 * @param entry the new object to append 
	 * @return true on success; false otherwise
	 */
	private boolean removeFirstObjectAndAppendObject(E entry) 
	{
		boolean result = false;

		// Removing the first entry leaves size at maxSize - 1, so the add() below takes the
		// super.add() path instead of recursing again.
		if (!this.isEmpty()) 
		{
			// removes the the first element
			this.remove(0);

			// add the entry to the end of the list
			result = this.add(entry);
		}

		return result;
	}

}
