// Stub: stands in for the framework's conversion utility, which no registry serves.
package com.lansadex.openfoundation.util;

public class XPConvert
{
	public static String ToString(int iValue)
	{
		return Integer.toString(iValue);
	}
}
