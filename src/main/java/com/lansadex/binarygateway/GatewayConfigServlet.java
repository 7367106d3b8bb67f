/*
 * Serves an HTML page for viewing and changing the binary gateway settings held in the shared
 * GatewayConfig singleton. A GET renders the form filled with the current values, and the form
 * posts back to the same URI. There doPost stores the submitted values, echoes them inside an HTML
 * comment and renders the form again. The filter reads this same object, so changes apply to later
 * requests without a restart.
 */
package com.lansadex.binarygateway;

import com.lansadex.server.impl.core.GatewayConfig;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Configures binary gateway filter
 *
 */
public class GatewayConfigServlet extends javax.servlet.http.HttpServlet 
{
	protected void doGet(HttpServletRequest req, HttpServletResponse res)
	throws ServletException, java.io.IOException 
	{
		res.setContentType("text/html");
		java.io.PrintWriter out = res.getWriter();
		ShowForm(out, req.getRequestURI(), GatewayConfig.GetSingleton());
	}

	protected void doPost(HttpServletRequest req, HttpServletResponse res)
	throws ServletException, java.io.IOException
	{
		// The gwenabled checkbox arrives only when ticked, so a null value here turns the gateway
		// off.
		String  strTempDir = req.getParameter("tempdir");
		String  strEnabled = req.getParameter("gwenabled");
		String  strMinPost = req.getParameter("minpost");
		String  strMaxPost = req.getParameter("maxpost");
		
		GatewayConfig gwConfig = GatewayConfig.GetSingleton();
		
		res.setContentType("text/html");
		java.io.PrintWriter out = res.getWriter();
		
		// parse the sizes first, so that a bad number changes no setting
		int iMinPost = Integer.parseInt( strMinPost);
		int iMaxPost = Integer.parseInt( strMaxPost);
		gwConfig.EnableBinaryGateway( (strEnabled != null));
		gwConfig.SetTempDir(strTempDir);
		gwConfig.SetMinBinaryUploadSize( iMinPost);
		gwConfig.SetMaxBinaryUploadSize( iMaxPost);
		
		// Every echoed value passes through escapeHtml, so submitted text cannot close the comment
		// or add markup. A missing parameter prints as null.
		out.println( "<!-- tempdir=[" + escapeHtml(strTempDir) + "]\r\n" +
						"gwenabled=[" + escapeHtml(strEnabled) + "]\r\n" +
						"minpost=[" + escapeHtml(strMinPost) + "]\r\n" +
						"maxpost=[" + escapeHtml(strMaxPost) + "]\r\n" +
						" -->");		
		ShowForm(out, req.getRequestURI(), gwConfig);
	}
	
	protected void ShowForm( java.io.PrintWriter out, String strURI, GatewayConfig gwConfig)
	throws ServletException, java.io.IOException
	{
		// Only the URI and the temp directory are escaped here; the two sizes are ints and carry
		// no markup.
		out.println( "<HTML><HEAD><TITLE>Gateway Configuration Page</TITLE></HEAD><BODY>" + 
			"<FORM NAME=GWCONFIG METHOD=POST ACTION=" + escapeHtml(strURI) + ">" +
			"<TABLE>" + 
			   "<TR>" + 
			     "<TD><B>Gateway Enabled:</B></TD>" + 
			     "<TD><INPUT type=Checkbox name=gwenabled" + (gwConfig.IsBinaryGatewayEnabled()? " checked":"") + "></TD>" + 
			  "</TR><TR>" + 
			     "<TD><B>Directory for temporary files:</B></TD>" + 
			     "<TD><INPUT type=text name=tempdir value=\"" + escapeHtml(gwConfig.GetTempDir()) + "\"></TD>" + 
			  "</TR><TR>" + 
			     "<TD><B>Minimum binary gateway input size (in bytes):</B></TD>" +
			     "<TD><INPUT type=text name=minpost value=\"" + gwConfig.GetMinBinaryUploadSize() + "\"></TD>" + 
			  "</TR><TR>" + 
		     "<TD><B>Maximum binary gateway input size (in bytes):</B></TD>" +
		     "<TD><INPUT type=text name=maxpost value=\"" + gwConfig.GetMaxBinaryUploadSize() + "\"></TD>" + 
		     "</TR></TABLE>" +
			  "<BR><INPUT type=submit value=\"Change Configuration\"></FORM>" + 
			  "</BODY></HTML>");
	}

	// escapes text written into the HTML page; null stays null
	private static String escapeHtml( String strText)
	{
		if (strText == null)
			return strText;
		// Ampersands are replaced first. Done later, they would also turn the entities made by the
		// other replacements into text, so < would give &amp;lt; instead of &lt;.
		return strText.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;");
	}
}
