// Stub: stands in for the framework's settings folder lookup, which no registry serves.
package com.lansadex.xpshared.config;

public class ConfigPathResolver
{
	/** Returns the folder that holds serverconfig.xml, from the system property openconfig.path. */
	public static String GetOpenConfigPath()
	{
		return System.getProperty("openconfig.path");
	}
}
