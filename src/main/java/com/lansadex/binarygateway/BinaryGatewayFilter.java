package com.lansadex.binarygateway;

import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPSystem;
import com.lansadex.openkernel.http.IOKHttpInputStream;
import com.lansadex.server.impl.core.Global;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

/**
 * Saves request bodies above the configured minimum to a pooled temp file and passes on a wrapper
 * with a fake body. Needs gwConfig from GenericFilter.init; a null gwConfig means init failed.
 */
public class BinaryGatewayFilter extends GenericFilter
{
	static final String FILE_NAME = "temp_gw_file";
	/**
	 * Shared by all instances and updated only under the FILE_NAME lock. It is incremented before
	 * use, so the first file is number 1.
	 */
	static long CURRENT_FILE_NUMBER = 0; 

	public BinaryGatewayFilter()
	{
	}

	/**
	 * Checks if binary gateway is enabled and if the body size is greater than
	 * the configured minimum; if so, saves the request body to a temp file
	 * and passes on a GatewayRequestWrapper carrying the file name.
	 */
	public void doFilter(ServletRequest req,ServletResponse resp,FilterChain chain)
	throws IOException,ServletException
	{
		// pass on unchanged when the filter could not start
		if (!(req instanceof HttpServletRequest) || null == gwConfig)
		{
			chain.doFilter(req, resp);
			return;
		}
		
		HttpServletRequest  filterRequest  = (HttpServletRequest)req;
		
		// Runs on every filtered request, including ones whose body is not saved.
		CleanUpExpiredStreams();
		
		// This is -1 when the length is unknown, so such a body is saved only if the minimum is
		// below -1.
		int iBodySize = req.getContentLength();  // body size in bytes
		if ( null != gwConfig.GetTempDir() && gwConfig.IsBinaryGatewayEnabled())
		{
			// if the body size is greater than threshold, process a request
			if (iBodySize > gwConfig.GetMinBinaryUploadSize())
			{
				// Stays null when saving fails with a non-servlet exception or returns null. The
				// wrapper then passes on the original stream and length.
				String strFileName = null;
				try
				{
					// read the request input stream, write it to a temporary file
					// and return the file name
					strFileName = SaveRequestBodyToFile( filterRequest);
				}
				catch(Exception e)
				{
					m_logger.Error(e, "Saving body to temp file failed.");
					// the body was partly read: hand on no truncated request
					if (e instanceof ServletException)
						throw (ServletException)e;
				}

				// filter request
				filterRequest  = new GatewayRequestWrapper( filterRequest, strFileName);

			}
		}
		else
		{
			m_logger.Warn("Binary gateway is currently disabled for uploads." +
					"Could not read temporary files directory from the config file. " + 
					"Check you serverconfig.xml and make sure that [gateway:temporary-directory] " + 
					"setting is present.");
		}

		// forward request to a next filter in filter chain
		chain.doFilter( filterRequest, resp);
	}

	/**
	 * When more than 40 streams are stored, closes and clears those
	 * stored for longer than 30 seconds.
	 */
	private void CleanUpExpiredStreams()
	{
		// Runs only when more than 40 objects are stored. An entry older than 30000 ms (30
		// seconds) is closed and cleared.
		if (Global.GATEWAY_STREAM_MANAGER.GetNumberOfStoredObjects() > 40)
        {
            m_logger.Debug("CleanUpExpiredStreams() - Found more than 40 stream objects stored. Cleaning up....");
            long lCurrentTime = XPSystem.GetCurrentTimeMilliSec();
            long lExpiredObjects = 0;
            
            // GetSize() is read again on each pass. A null from GetAndClear is not counted.
            for (int i = 0; i < Global.GATEWAY_STREAM_MANAGER.GetSize(); i++)
            {
                if ( (lCurrentTime - Global.GATEWAY_STREAM_MANAGER.GetInsertionTime(i)) > 30000) 
                {
                    IOKHttpInputStream stream = (IOKHttpInputStream)  Global.GATEWAY_STREAM_MANAGER.GetAndClear(i);
                    if (null != stream)
                    {
                    	stream.Close();
                    	lExpiredObjects++;
                    }
                }
            }
            
            m_logger.Info("CleanUpExpiredStreams() - Cleaned up {0} streams.", lExpiredObjects);
        }
	}

    /**
     * Copies request body into a temp file located in the configured
     * temporary directory, named temp_gw_fileXYZ where XYZ is a number. 
     * @param   request the request to copy
     * @return  path to the file where the contents have been copied
     */
    private String SaveRequestBodyToFile(HttpServletRequest request)
    throws Exception
    {
    	int iBufferSize = 10*1024;  // read 10 KB in a chunk
		InputStream xpInputStream = request.getInputStream();
        int  iRequestContentLength = request.getContentLength();
       
        // use the larger of the request and stream lengths
        int  iStreamContentLength  = xpInputStream.available();
        // Example: a length of -1 with 4096 bytes available gives 4096. The loop still ends early
        // at the end of the stream.
        int  iContentLength = (iRequestContentLength > iStreamContentLength)?
        						iRequestContentLength : iStreamContentLength;
        
        // Returning null writes no file, and doFilter then passes on the original stream.
        if (iStreamContentLength < 0)
        {
        	m_logger.Error("doFilter(): The number of available bytes in the stream is negative.");
            return null;
        }
       
        long lFileNumber = -1;
        synchronized (FILE_NAME)
        {
        	// Cycles the names through 0 to FILE_POOL_SIZE-1. With 200, 199 is followed by 0, so a
        	// name is reused every 200 uploads. A pool size of 0 makes the modulo throw
        	// ArithmeticException.
        	CURRENT_FILE_NUMBER = (CURRENT_FILE_NUMBER + 1) % FILE_POOL_SIZE;
        	lFileNumber = CURRENT_FILE_NUMBER;
        }
        // The directory is joined without a separator, so it must end with one.
        String strFileName = gwConfig.GetTempDir() + FILE_NAME + lFileNumber; 
        
        m_logger.Info("Processing [{0}] request for [{1}] of size [{2}] bytes.", 
        				request.getMethod(), request.getRequestURI(), XPConvert.ToString(iContentLength));
        
        // Open temp file for a writing
        File fileTemp = new File(strFileName);
        // The result is ignored. FileOutputStream truncates an existing file, so a reused name is
        // overwritten.
        fileTemp.createNewFile();
        m_logger.Info("Created new file [{0}]", strFileName);
        FileOutputStream fileOut = new FileOutputStream(fileTemp);
        
        byte[] arrbytePostData = new byte[iBufferSize];
        int iBytesRead = 0;
        int iBytesReadLastTime = 0;
        try
        {
        while (iBytesRead < iContentLength)
        {
        	iBytesReadLastTime = xpInputStream.read(arrbytePostData, 0, iBufferSize);
        	
        	// stop at the end of the stream
            if (iBytesReadLastTime < 0)
        	{
        		break;
        	}
        	
        	m_logger.Debug("SaveRequestBodyToFile({0}): Read [{1}] bytes from the browser.", strFileName, iBytesReadLastTime);
        	
            if (iBytesReadLastTime > 0)
            {
            	m_logger.Debug("SaveRequestBodyToFile({0}): Saving [{1}] bytes out of total [{2}] bytes into a file.", strFileName, iBytesReadLastTime, iContentLength);
                fileOut.write( arrbytePostData, 0, iBytesReadLastTime);
            }
            
            // A zero-byte read adds nothing, and the loop reads again.
            iBytesRead += iBytesReadLastTime;
            m_logger.Debug("SaveRequestBodyToFile({0}): Total bytes saved so far: [{1}].", strFileName, iBytesRead);
        }
        }
        catch(IOException e)
        {
        	// Wrapped so that doFilter rethrows it instead of passing the request on.
        	throw new ServletException("Copying the request body to [" + strFileName + "] failed.", e);
        }
        finally
        {
        	// Closes the file on every path, including a failed copy.
        	fileOut.close();
        }
    	
        return strFileName;
    }

}
