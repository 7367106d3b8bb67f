/*
 * Wraps a byte array as a ServletInputStream so a request wrapper can serve a fixed body. Every
 * method delegates to one ByteArrayInputStream, which reads from position zero to the array's end.
 */
package com.lansadex.binarygateway;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.servlet.ServletInputStream;

/** 
 * Adapter class for streams. Wraps ByteArrayInputStream
 * to make it usable as ServletInputStream.
 */
public class GatewayInputStream extends ServletInputStream
{
	private ByteArrayInputStream m_streamGWBody;
	
	public GatewayInputStream( byte[] arrData)
	{
		m_streamGWBody = new ByteArrayInputStream( arrData);
	}

	public int read()    throws IOException
	{
		return m_streamGWBody.read();
	}
    public int read(byte[] b) throws IOException
    {
    	return m_streamGWBody.read( b);
    }
    public int read(byte[] b, int off, int len)
    {
    	return m_streamGWBody.read( b, off, len);
    }

    /**
     * Reads up to len bytes exactly as read does, without stopping at a line end, and returns -1
     * once drained.
     */
    public int readLine(byte[] b, int off, int len)
    {
    	return m_streamGWBody.read( b, off, len);
    }

    public int available()
    {
    	return m_streamGWBody.available();
    }
    
    public void close() throws java.io.IOException        
    {
    	m_streamGWBody.close();
    }
}
