package com.lansadex.binarygateway;

import java.util.Enumeration;

/**
 *  Enumerator for request headers.
 *  Adds custom items after the wrapped enumeration.
 */
public class GatewayRequestHeadersEnumerator implements java.util.Enumeration 
{
	private Enumeration     m_enum = null;
	private String[]        m_arrCustomItems = null;
	
	/**
	 * Holds -1 while the wrapped enumeration is in use, then the index of the next custom item.
	 */
	private int             m_iCustomItemID = -1; 
	
	// arrCustomItems carries custom header names
	public GatewayRequestHeadersEnumerator( Enumeration myEnum, String[] arrCustomItems)
	{
	  m_enum = myEnum;
	  m_iCustomItemID = -1;
	  m_arrCustomItems = arrCustomItems; 
	}
	
	/**
	 * Moves to the custom items only after hasMoreElements has seen the wrapped enumeration end.
	 * Past the last item it returns null.
	 */
	public Object nextElement()
	{
		if (m_iCustomItemID < 0)
			return m_enum.nextElement();
		
		if (m_iCustomItemID >= 0 && m_iCustomItemID <= m_arrCustomItems.length-1)
			return m_arrCustomItems[m_iCustomItemID++];
		return null;
	}
	
	public boolean hasMoreElements() 
	{
		// With no custom items, this is a plain pass-through.
		if (null == m_arrCustomItems || m_arrCustomItems.length < 1)
			return m_enum.hasMoreElements();
		
		// switch to the custom items once the wrapped enumeration is exhausted
		if (m_iCustomItemID < 0)
         {
             if (!m_enum.hasMoreElements())
                 m_iCustomItemID = 0;
             // Returns true in both cases, since at least one custom item remains.
             return true;
         }
		
		return m_iCustomItemID < m_arrCustomItems.length;
	}	

}
