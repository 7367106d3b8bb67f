// Stub: stands in for the framework's configuration context, which no registry serves.
package com.lansadex.openkernel.config;

public interface IOKContext
{
	/** Returns the component of the given type, or null when there is none. */
	IOKComponent getComponentByType(String strTypeUri);
}
