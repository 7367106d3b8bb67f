// Stub: stands in for the framework's system utility, which no registry serves.
package com.lansadex.openfoundation.util;

public class XPSystem
{
	public static long GetCurrentTimeMilliSec()
	{
		return System.currentTimeMillis();
	}
}
