// Stub: stands in for the framework's configuration component, which no registry serves.
package com.lansadex.openkernel.config;

/** Settings of one component; each getter returns the default when the setting is absent. */
public interface IOKComponent
{
	String getSettingValue(String strName, String strDefault);

	int getSettingValue(String strName, int iDefault);

	boolean getSettingValue(String strName, boolean bDefault);
}
