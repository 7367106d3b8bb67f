// Stub: stands in for the framework's logger, which no registry serves.
package com.lansadex.openkernel.log;

/** Messages may carry {0}-style arguments. */
public interface IOKLogger
{
	void Debug(String strMessage, Object... arrArgs);

	void Info(String strMessage, Object... arrArgs);

	void Warn(String strMessage);

	void Error(String strMessage);

	void Error(Exception e, String strMessage);

	void Action(String strMessage);
}
