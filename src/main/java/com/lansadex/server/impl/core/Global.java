package com.lansadex.server.impl.core;

/**
 * Objects shared across the gateway.
 */
public class Global
{
	/** Streams kept by the gateway, cleaned up by the binary gateway filter. */
	public static final GatewayStreamManager GATEWAY_STREAM_MANAGER = new GatewayStreamManager();
}
