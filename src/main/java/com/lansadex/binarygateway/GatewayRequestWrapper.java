package com.lansadex.binarygateway;

import com.lansadex.openfoundation.util.XPEncoding;

import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * Wrapper class for request. 
 * When given a temp file name, adds [PT-TEMP-FILENAME: xyz] header with
 * the file name and replaces the input stream with a fixed fake body.
 * 
 */
public class GatewayRequestWrapper extends HttpServletRequestWrapper
{
	// header with file name
	private static String FILENAME_HEADER = "PT-TEMP-FILENAME";

	// fake input string body
	private GatewayInputStream streamFakeBody = null;

	// header field to hold temp file name
	private String        m_strCustomHeaderValue = null;
	
	// body of 'fake' input stream with some fixed text.
	private static byte[] m_arrFakeBody = XPEncoding.GetBytes("This a fake request body inserted by the Acmecorp binary gateway filter.", "UTF-8");
	
    /**
     * With no file name, the stream, length and header names pass through. Only getHeader for the
     * file name header returns null.
     */
    public GatewayRequestWrapper( HttpServletRequest request)
    {
      super( request);
    }
    
    public GatewayRequestWrapper( HttpServletRequest request, String strTempFileName)
    {
    	super( request);
    	// Each wrapper gets its own stream over the shared bytes, so one request's reads do not
    	// move another's position.
    	streamFakeBody = new GatewayInputStream( m_arrFakeBody);
    	m_strCustomHeaderValue = strTempFileName; 
    }
	
    /**
     * Returns the fake body stream when a temp file name is set.
     */
    public ServletInputStream getInputStream()
    throws IOException
    {
    	if (null != m_strCustomHeaderValue)  // binary gateway is on
    	   return streamFakeBody;            // return fake body stream
    	else                                 // binary gateway is off
    		return super.getInputStream();   // return original stream
    }
    
    public int getContentLength() 
    {
    	// Matches the fake body, so downstream readers expect exactly those bytes.
    	if (null != m_strCustomHeaderValue)  // binary gateway is on
     	   // return the length of the fake body stream
        	return m_arrFakeBody.length;            
     	else                                 // binary gateway is off
     		return super.getContentLength();   // return length of the original stream
    }
    
    public String  getHeader(String name) 
    {
		// The name is matched ignoring case. This value replaces any header of that name the
		// client sent, and it is null when no file name is set.
		if (name.compareToIgnoreCase( FILENAME_HEADER) == 0)
			return m_strCustomHeaderValue;

		return super.getHeader( name);
    }
    
    /*
     * Adds the file name header to the header names when it is not already there.
     * see also: GatewayRequestHeadersEnumerator
     */
    public Enumeration     getHeaderNames()
    {
		// If the client already sent the header, its name is already listed and is not added
		// twice.
		if ((null != m_strCustomHeaderValue) && (null == super.getHeader( FILENAME_HEADER)))
			return new GatewayRequestHeadersEnumerator( super.getHeaderNames(), new String[] { FILENAME_HEADER});

		return super.getHeaderNames();    	
    }
}
