package com.lansadex.server.impl.core;

import com.lansadex.openfoundation.util.XPSystem;

import java.util.ArrayList;

/**
 * Thread-safe store of objects in indexed slots, each with the time
 * it was stored. A cleared slot stays empty until an object fills it again.
 */
public class GatewayStreamManager
{
	/**
	 * Parallel lists: index i in both lists is one slot, and each change updates both under the
	 * lock. A cleared slot keeps its old insertion time.
	 */
	private final ArrayList<Object> m_arrObjects = new ArrayList<Object>();
	private final ArrayList<Long>   m_arrInsertionTimes = new ArrayList<Long>();

	/**
	 * Stores an object with the current time in the first empty slot.
	 * @return the slot index
	 */
	public synchronized int Store(Object obj)
	{
		long lNow = XPSystem.GetCurrentTimeMilliSec();
		// The lowest empty slot is reused first. Storing null leaves the slot looking empty, so
		// the next Store takes it again.
		int i = m_arrObjects.indexOf(null);
		if (i < 0)
		{
			m_arrObjects.add(obj);
			m_arrInsertionTimes.add(lNow);
			return m_arrObjects.size() - 1;
		}
		m_arrObjects.set(i, obj);
		m_arrInsertionTimes.set(i, lNow);
		return i;
	}

	/** Returns the number of filled slots. */
	public synchronized int GetNumberOfStoredObjects()
	{
		int iStored = 0;
		for (Object obj : m_arrObjects)
		{
			if (null != obj)
				iStored++;
		}
		return iStored;
	}

	/** Returns the number of slots, filled or empty. */
	public synchronized int GetSize()
	{
		return m_arrObjects.size();
	}

	/** Returns the time in milliseconds at which slot i was last filled. */
	public synchronized long GetInsertionTime(int i)
	{
		// Works on empty slots too, and gives the time they were last filled. An index at or above
		// GetSize() throws.
		return m_arrInsertionTimes.get(i);
	}

	/** Returns the object in slot i and empties the slot; null for an empty slot. */
	public synchronized Object GetAndClear(int i)
	{
		// ArrayList.set returns the element it replaced, so clearing an empty slot gives null.
		return m_arrObjects.set(i, null);
	}
}
