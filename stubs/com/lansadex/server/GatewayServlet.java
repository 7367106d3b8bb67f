// Stand-in for the gateway server behind the binary gateway filter, which forwards
// requests to remote servers and is not rebuilt here. It answers in plain text
// with what reached it.
package com.lansadex.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class GatewayServlet extends HttpServlet
{
	protected void service(HttpServletRequest req, HttpServletResponse res)
	throws IOException
	{
		ByteArrayOutputStream streamBody = new ByteArrayOutputStream();
		InputStream streamIn = req.getInputStream();
		byte[] arrBuffer = new byte[10*1024];
		int iRead;
		while ((iRead = streamIn.read(arrBuffer)) > 0)
			streamBody.write(arrBuffer, 0, iRead);

		String strAnswer = "PT-TEMP-FILENAME: " + req.getHeader("PT-TEMP-FILENAME") + "\n" +
				"listed in header names: " + Collections.list(req.getHeaderNames()).contains("PT-TEMP-FILENAME") + "\n" +
				"content length: " + req.getContentLength() + "\n" +
				"body:\n";
		res.setContentType("text/plain");
		OutputStream out = res.getOutputStream();
		out.write(strAnswer.getBytes("UTF-8"));
		streamBody.writeTo(out);
	}
}
