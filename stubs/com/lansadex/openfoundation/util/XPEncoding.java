// Stub: stands in for the framework's encoding utility, which no registry serves.
package com.lansadex.openfoundation.util;

import java.nio.charset.Charset;

public class XPEncoding
{
	public static byte[] GetBytes(String strText, String strCharset)
	{
		return strText.getBytes(Charset.forName(strCharset));
	}
}
