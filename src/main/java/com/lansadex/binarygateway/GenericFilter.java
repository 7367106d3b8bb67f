/*
 * Base filter that, once at init, builds the OpenKernel configuration and log services and reads
 * the gateway settings from the gateway component. It copies them into the shared GatewayConfig
 * singleton, which subclasses read through gwConfig. Any failure during init is only printed and
 * leaves gwConfig null, which BinaryGatewayFilter takes as the sign to pass requests through
 * untouched. Static fields are shared by every instance, so the last init to run decides their
 * values.
 */
package com.lansadex.binarygateway;

import com.lansadex.openkernel.config.IOKComponent;
import com.lansadex.openkernel.config.IOKContext;
import com.lansadex.openkernel.factory.OKConfigFactory;
import com.lansadex.openkernel.factory.OKLogFactory;
import com.lansadex.openkernel.log.IOKLogService;
import com.lansadex.openkernel.log.IOKLogger;
import com.lansadex.server.impl.core.GatewayConfig;
import com.lansadex.xpshared.config.ConfigPathResolver;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * Generic filter. 
 */
public class GenericFilter implements Filter
{
	/**
	 * Static, so every instance sees the config of the most recent init; destroy sets it back to
	 * null.
	 */
	static FilterConfig    m_config;		
    static String m_strAppName = null;
    static IOKContext m_okconfig = null;
	
	/**
	 * Modulus for the temp file numbers in BinaryGatewayFilter. With 200, the numbers run 1 to
	 * 199, then 0, then 1 again, so at most 200 file names are in use.
	 */
	static long FILE_POOL_SIZE = 200;
	
	// shared pointer to configuration
	public GatewayConfig gwConfig = null;

	public static IOKLogService m_oklog = null;
	public IOKLogger m_logger = null;

	public GenericFilter()
	{
	}

	/**
	 * Reads settings from the OpenConfig and initializes
	 * the shared GatewayConfig object.
	 */
    public void init(FilterConfig config)
    throws ServletException
    {
        System.out.println("****** Initializing filter BinaryGatewayFilter ****** ");

        // Every setting is assigned inside this try. gwConfig is set only after m_logger, so a
        // filter that sees a non-null gwConfig also has a logger.
        try
        {
	    	m_config   = config;

	    	m_strAppName = m_config.getServletContext().getInitParameter("PTApplicationName");
	        System.out.println("1) Retrieved PTApplicationName parameter with the value [" + 
	        					m_strAppName + "] from web.xml file.");
	
	        System.out.println("2) Trying to initialize OpenKernel. ");
	        String strOpenConfigPath = ConfigPathResolver.GetOpenConfigPath();
	        System.out.println("Calling OpenConfig factory with [" + strOpenConfigPath + ", " + m_strAppName + "] arguments.");
	        m_okconfig = OKConfigFactory.createInstance(strOpenConfigPath, m_strAppName);
	
	        System.out.println("3) Getting OpenLog instance from OpenKernel ");
	        m_oklog = OKLogFactory.getInstance(m_okconfig);
	        
	        m_logger = m_oklog.GetLogger(m_oklog.GetComponent("Gateway"), this.getClass());
	
	        System.out.println("4) Reading gateway config settings from the OpenConfig.");
	    	// When this lookup returns nothing or fails, the setting reads below throw, and the
	    	// catch ends init with gwConfig still null.
	    	IOKComponent gatewaycomponent = m_okconfig.getComponentByType("http://www.lansadex.com/config/component/types/gateway");
	    	String strTempDir = gatewaycomponent.getSettingValue("gateway:temporary-directory", (String)null);
	    	// The defaults are 50*1024*1024 = 52,428,800 bytes maximum and 32*1024 = 32,768 bytes
	    	// minimum. The filter stores to file only bodies strictly larger than the minimum.
	    	int iMaxUploadSize = gatewaycomponent.getSettingValue("gateway:maximum-upload-size", 50*1024*1024);
	    	int iMinUploadSize = gatewaycomponent.getSettingValue("gateway:minimum-upload-size", 32*1024);
	    	boolean bBinaryGatewayEnabled = gatewaycomponent.getSettingValue("gateway:enabled", true);
	    	// Static, so this pool size applies to every instance.
	    	FILE_POOL_SIZE = gatewaycomponent.getSettingValue("gateway:tempfile-pool-size", 200);

	        System.out.println("5) Setting up shared gateway configuration object.");
	    	gwConfig = GatewayConfig.GetSingleton();
	    	
	        System.out.println("\t-Binary Gateway Status: " + (bBinaryGatewayEnabled? "ENABLED" : "DISABLED"));
	        // Stored even when null. BinaryGatewayFilter appends the file name straight to this
	        // string, so /tmp/ yields /tmp/temp_gw_file7.
	        gwConfig.SetTempDir(strTempDir);
	        System.out.println("\t-Temporary directory: " + strTempDir);
	        gwConfig.SetMaxBinaryUploadSize(iMaxUploadSize);
	        System.out.println("\t-Maximum upload size (bytes): " + iMaxUploadSize);
	        gwConfig.SetMinBinaryUploadSize(iMinUploadSize);
	        System.out.println("\t-Minimum upload size for binary upload (bytes): " + iMinUploadSize);
	        gwConfig.EnableBinaryGateway( bBinaryGatewayEnabled);
	        gwConfig.BinaryGatewayFilterLoaded( true);
	
	        // A missing directory only causes a warning. The enabled flag stays as read, but
	        // doFilter needs both a directory and the enabled flag before it saves any body.
	        if (null == strTempDir)
	        {
	            m_logger.Warn("Could not read temporary files directory from the config file. " +
	            			"Check you serverconfig.xml and make sure that [gateway:temporary-directory] " + 
	            			"setting is present. Binary gateway is currently disabled for uploads.");
	            
	        }
	        
	        m_logger.Action("Binary gateway filter started and its status is set to " + (bBinaryGatewayEnabled ? "[ENABLED]" : "[DISABLED]"));
	        System.out.println("****** Binary Gateway Filter started ******");
        }
        catch(Exception e)
        {
        	System.out.println("!!!!! THERE WAS AN ERROR STARTING BINARY GATEWAY FILTER !!!!!!\r\n" + e);
        	System.out.println("!!!!! UPLOADS AND DOWNLOADS WILL TAKE MORE MEMORY. OTHER FEATURES SHOULD NOT BE AFFECTED. !!!!!");
        }
    }

    /**
     * Prints to standard output, as name = value, the filter's init parameters, the servlet
     * context attributes and the context init parameters, each walked through its own enumeration
     * of names.
     */
    private void PrintConfig( FilterConfig config)
    {
    	System.out.println("The following parameters are available to the filter:");
    	String strParamName;
    	java.util.Enumeration enumFilterParamNames = config.getInitParameterNames();
    	while (enumFilterParamNames.hasMoreElements())
    	{
    		strParamName = (String)enumFilterParamNames.nextElement(); 
    		System.out.println( strParamName + " = " + config.getInitParameter( strParamName));
    	}
    	
    	System.out.println("The following attributes are available to the filter:");
    	java.util.Enumeration enumGeneralParamNames = config.getServletContext().getAttributeNames();
    	while (enumGeneralParamNames.hasMoreElements())
    	{
    		strParamName = (String)enumGeneralParamNames.nextElement(); 
    		System.out.println( strParamName + " = " + config.getServletContext().getAttribute( strParamName));
    	}
    	
    	System.out.println("The following parameters are available in the servlet context:");
    	java.util.Enumeration enumContextData = config.getServletContext().getInitParameterNames();
    	while (enumContextData.hasMoreElements())
    	{
    		strParamName = (String)enumContextData.nextElement(); 
    		System.out.println( strParamName + " = " + config.getServletContext().getInitParameter( strParamName));
    	}    	
    }
    
	/**
	 * Returns the filter config object.
	 */ 
	public FilterConfig getFilterConfig()
	{
		// Returns null after destroy or before init.
		return m_config;	
	}

	/**
	 * Default implementation passes the request on unchanged;
	 * subclasses override it.
	 */
	public void doFilter(ServletRequest req,ServletResponse res,FilterChain filterchain)
	throws IOException,ServletException 
	{
		filterchain.doFilter(req,res);
	}	
	
	/**
	 * Gets called when filter gets destroyed.
	 * Destroys static reference to config.
	 */
	public void destroy()
	{
		System.out.println("Destroying filter BinaryGatewayFilter.");
		// Only the config reference is cleared; gwConfig, the logger and the other statics keep
		// their values.
		m_config = null;
	}
}
