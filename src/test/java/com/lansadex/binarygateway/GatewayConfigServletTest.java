/*
 * Tests the configuration page by starting a BinaryGatewayFilter with the helpers from
 * BinaryGatewayFilterTest and making the servlet's service method the filter chain. The page is
 * captured in a StringWriter. A GET must show the current settings with HTML escaping. A POST must
 * update the shared GatewayConfig, echo its parameters, and change how the next upload is handled.
 */
package com.lansadex.binarygateway;

import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.Mockito.*;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class GatewayConfigServletTest
{
	@TempDir
	Path m_dir;

	/**
	 * The servlet is never initialised; each request goes straight to service.
	 */
	final GatewayConfigServlet m_servlet = new GatewayConfigServlet();

	/** Sends the request through the filter to the page, as web.xml joins them; returns the page. */
	String Page(BinaryGatewayFilter filter, HttpServletRequest req) throws Exception
	{
		when(req.getRequestURI()).thenReturn("/config");
		StringWriter writer = new StringWriter();
		HttpServletResponse res = mock(HttpServletResponse.class);
		when(res.getWriter()).thenReturn(new PrintWriter(writer, true));
		// HttpServlet.service(ServletRequest, ServletResponse) matches the FilterChain signature;
		// it casts to the HTTP types and dispatches on getMethod.
		filter.doFilter(req, res, m_servlet::service);
		return writer.toString();
	}

	@Test
	void GetShowsEscapedSettings() throws Exception
	{
		BinaryGatewayFilter filter = BinaryGatewayFilterTest.StartFilter(m_dir,
				BinaryGatewayFilterTest.Settings("/tmp/a&lt;b&quot;c&amp;d/", 100, true));
		HttpServletRequest req = mock(HttpServletRequest.class);
		when(req.getMethod()).thenReturn("GET");
		String strPage = Page(filter, req);
		assertTrue(strPage.contains("name=gwenabled checked>"), strPage);
		assertTrue(strPage.contains("name=tempdir value=\"/tmp/a&lt;b&quot;c&amp;d/\">"), strPage);
		assertTrue(strPage.contains("name=minpost value=\"100\">"), strPage);
		assertTrue(strPage.contains("name=maxpost value=\"5000\">"), strPage);
	}

	@Test
	void PostChangesSettingsForTheNextUpload() throws Exception
	{
		BinaryGatewayFilter filter = BinaryGatewayFilterTest.StartFilter(m_dir,
				BinaryGatewayFilterTest.Settings(m_dir + "/", 1000, false));
		HttpServletRequest reqUpload = BinaryGatewayFilterTest.Request(BinaryGatewayFilterTest.Body(500));
		// The gateway is off and the minimum is 1000, so this 500-byte upload passes through
		// unchanged.
		assertSame(reqUpload, BinaryGatewayFilterTest.Filter(filter, reqUpload));

		// The folder name contains < and & to test escaping on the page; a trailing slash is
		// added, as in the other temp-folder settings.
		String strTempDir = Files.createDirectory(m_dir.resolve("up<&")) + "/";
		HttpServletRequest req = mock(HttpServletRequest.class);
		when(req.getMethod()).thenReturn("POST");
		when(req.getContentLength()).thenReturn(60);
		when(req.getParameter("tempdir")).thenReturn(strTempDir);
		when(req.getParameter("gwenabled")).thenReturn("on");
		when(req.getParameter("minpost")).thenReturn("200");
		when(req.getParameter("maxpost")).thenReturn("4000");
		String strPage = Page(filter, req);
		String strEscaped = m_dir + "/up&lt;&amp;/";
		// The page must begin with an HTML comment that echoes each parameter as name=[value],
		// separated by CRLF, with the temp folder escaped.
		assertTrue(strPage.startsWith("<!-- tempdir=[" + strEscaped + "]\r\ngwenabled=[on]\r\nminpost=[200]\r\nmaxpost=[4000]\r\n -->"), strPage);
		assertTrue(strPage.contains("name=gwenabled checked>"), strPage);
		assertTrue(strPage.contains("name=tempdir value=\"" + strEscaped + "\">"), strPage);
		assertTrue(strPage.contains("name=maxpost value=\"4000\">"), strPage);

		// The same 500-byte body is now expected to be spooled into the new folder, since the
		// gateway is on and 500 lies between 200 and 4000.
		ServletRequest handedOn = BinaryGatewayFilterTest.Filter(filter, BinaryGatewayFilterTest.Request(BinaryGatewayFilterTest.Body(500)));
		String strFileName = ((HttpServletRequest)handedOn).getHeader("PT-TEMP-FILENAME");
		assertTrue(strFileName.startsWith(strTempDir + "temp_gw_file"), strFileName);
	}
}
