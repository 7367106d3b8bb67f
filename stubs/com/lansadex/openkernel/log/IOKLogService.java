// Stub: stands in for the framework's log service, which no registry serves.
package com.lansadex.openkernel.log;

public interface IOKLogService
{
	/** Returns the named log component. */
	String GetComponent(String strName);

	IOKLogger GetLogger(String strComponent, Class<?> cls);
}
