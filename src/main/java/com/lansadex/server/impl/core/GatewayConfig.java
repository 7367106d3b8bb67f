package com.lansadex.server.impl.core;

/**
 * Gateway settings shared by the binary gateway filter
 * and the configuration page.
 */
public class GatewayConfig
{
	/**
	 * Created eagerly and shared by every caller. Each field is volatile on its own, so a reader
	 * may see a new minimum together with an old maximum.
	 */
	private static final GatewayConfig m_singleton = new GatewayConfig();

	/**
	 * Stays null until a temp directory is set.
	 */
	private volatile String  m_strTempDir = null;
	private volatile boolean m_bEnabled = false;
	private volatile int     m_iMinBinaryUploadSize = 0;
	private volatile int     m_iMaxBinaryUploadSize = 0;
	private volatile boolean m_bFilterLoaded = false;

	private GatewayConfig()
	{
	}

	/**
	 * Returns the one shared configuration object.
	 */
	public static GatewayConfig GetSingleton()
	{
		return m_singleton;
	}

	public String GetTempDir()
	{
		return m_strTempDir;
	}

	public void SetTempDir(String strTempDir)
	{
		m_strTempDir = strTempDir;
	}

	public boolean IsBinaryGatewayEnabled()
	{
		return m_bEnabled;
	}

	public void EnableBinaryGateway(boolean bEnabled)
	{
		m_bEnabled = bEnabled;
	}

	public int GetMinBinaryUploadSize()
	{
		return m_iMinBinaryUploadSize;
	}

	public void SetMinBinaryUploadSize(int iSize)
	{
		m_iMinBinaryUploadSize = iSize;
	}

	public int GetMaxBinaryUploadSize()
	{
		return m_iMaxBinaryUploadSize;
	}

	public void SetMaxBinaryUploadSize(int iSize)
	{
		m_iMaxBinaryUploadSize = iSize;
	}

	/**
	 * Records whether the binary gateway filter has started.
	 */
	public void BinaryGatewayFilterLoaded(boolean bLoaded)
	{
		m_bFilterLoaded = bLoaded;
	}
}
