// Stub: stands in for the framework's settings folder lookup, which no registry serves.
package com.lansadex.xpshared.config;

public class ConfigPathResolver
{
	/** System property naming the folder that holds serverconfig.xml. */
	public static final String PROPERTY = "openconfig.path";

	public static String GetOpenConfigPath()
	{
		return System.getProperty(PROPERTY);
	}
}
