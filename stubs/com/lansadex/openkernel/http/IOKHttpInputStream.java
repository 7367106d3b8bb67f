// Stub: stands in for the framework's HTTP stream type that the gateway server stores, which no registry serves.
package com.lansadex.openkernel.http;

public interface IOKHttpInputStream
{
	void Close();
}
