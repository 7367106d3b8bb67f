/*
 * Tests start the binary gateway filter from a serverconfig.xml written into a JUnit temporary
 * folder, pass mocked requests through doFilter, and check the request that reaches the chain.
 * StartFilter must run first in each test, because it writes the settings file, points the
 * openconfig.path system property at it and calls init. The GatewayConfig singleton,
 * Global.GATEWAY_STREAM_MANAGER and that system property outlive a single test, so each
 * StartFilter call overwrites the settings left by the one before. A handler on the "Gateway"
 * logger collects log messages so tests can check warnings. The helpers are static so
 * GatewayConfigServletTest can reuse them.
 */
package com.lansadex.binarygateway;

import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.Mockito.*;

import com.lansadex.openkernel.http.IOKHttpInputStream;
import com.lansadex.server.impl.core.GatewayConfig;
import com.lansadex.server.impl.core.Global;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class BinaryGatewayFilterTest
{
	@TempDir
	Path m_dir;

	/**
	 * java.util.logging loggers whose names start with "Gateway." pass their records up to this
	 * parent's handlers. The static reference keeps the logger from being collected along with the
	 * handler attached to it.
	 */
	static final Logger LOG = Logger.getLogger("Gateway");
	/**
	 * JUnit builds a new test instance for each test method, so each test starts with an empty
	 * list.
	 */
	final List<String> m_listLogged = new ArrayList<String>();
	final Handler m_handler = new Handler()
	{
		public void publish(LogRecord record)
		{
			// getMessage gives the final text here, because OKLogger formats the {0} arguments
			// before it logs.
			m_listLogged.add(record.getMessage());
		}
		public void flush()
		{
		}
		public void close()
		{
		}
	};

	/**
	 * The logger is static, so a handler left from an earlier test instance would keep filling
	 * that test's old list.
	 */
	@BeforeEach
	void AddHandler()
	{
		LOG.addHandler(m_handler);
	}

	@AfterEach
	void RemoveHandler()
	{
		LOG.removeHandler(m_handler);
	}

	/** Writes serverconfig.xml with the given settings into dir and starts the filter as the container does. */
	static BinaryGatewayFilter StartFilter(Path dir, String strSettings) throws Exception
	{
		// Setting values are pasted in without escaping, so callers must pass text that is already
		// escaped for XML; the parser then decodes it.
		Files.write(dir.resolve("serverconfig.xml"), ("<serverconfig><component type=\"http://www.lansadex.com/config/component/types/gateway\">" +
				strSettings + "</component></serverconfig>").getBytes("UTF-8"));
		System.setProperty("openconfig.path", dir.toString());
		FilterConfig config = mock(FilterConfig.class);
		ServletContext context = mock(ServletContext.class);
		when(config.getServletContext()).thenReturn(context);
		// Mockito returns null for every other init parameter.
		when(context.getInitParameter("PTApplicationName")).thenReturn("BinaryGatewayTest");
		BinaryGatewayFilter filter = new BinaryGatewayFilter();
		filter.init(config);
		return filter;
	}

	/**
	 * The value is joined as text, so Setting("enabled", true) gives <setting
	 * name="gateway:enabled" value="true"/>.
	 */
	static String Setting(String strName, Object value)
	{
		return "<setting name=\"gateway:" + strName + "\" value=\"" + value + "\"/>";
	}

	static String Settings(String strTempDir, int iMin, boolean bEnabled)
	{
		// Only the maximum of 5000 and the pool size of 3 are fixed; StartFillsSharedConfig checks
		// both.
		return Setting("temporary-directory", strTempDir) + Setting("minimum-upload-size", iMin) +
				Setting("maximum-upload-size", 5000) + Setting("enabled", bEnabled) + Setting("tempfile-pool-size", 3);
	}

	static HttpServletRequest Request(byte[] arrBody) throws Exception
	{
		HttpServletRequest req = mock(HttpServletRequest.class);
		when(req.getMethod()).thenReturn("POST");
		when(req.getRequestURI()).thenReturn("/gateway/upload");
		when(req.getContentLength()).thenReturn(arrBody.length);
		when(req.getInputStream()).thenReturn(new GatewayInputStream(arrBody));
		// Every call returns the same enumeration object, so only the first caller can walk
		// through it.
		when(req.getHeaderNames()).thenReturn(Collections.enumeration(Collections.singletonList("Content-Type")));
		return req;
	}

	/** Runs the request through the filter and returns the request handed on. */
	static ServletRequest Filter(BinaryGatewayFilter filter, ServletRequest req) throws Exception
	{
		// A lambda can only capture effectively final locals, so the request reaches the test
		// through a one-slot array; it stays null if the filter never calls the chain.
		ServletRequest[] arrHandedOn = new ServletRequest[1];
		FilterChain chain = (reqOn, resOn) -> arrHandedOn[0] = reqOn;
		filter.doFilter(req, mock(HttpServletResponse.class), chain);
		return arrHandedOn[0];
	}

	static byte[] Body(int iSize)
	{
		byte[] arrBody = new byte[iSize];
		for (int i = 0; i < iSize; i++)
			arrBody[i] = (byte)(i * 31);
		return arrBody;
	}

	@Test
	void StartFillsSharedConfig() throws Exception
	{
		StartFilter(m_dir, Settings(m_dir + "/", 100, false));
		GatewayConfig gwConfig = GatewayConfig.GetSingleton();
		assertEquals(m_dir + "/", gwConfig.GetTempDir());
		assertEquals(100, gwConfig.GetMinBinaryUploadSize());
		assertEquals(5000, gwConfig.GetMaxBinaryUploadSize());
		assertFalse(gwConfig.IsBinaryGatewayEnabled());
		// The pool size is expected to end up in a static field, not in GatewayConfig.
		assertEquals(3, GenericFilter.FILE_POOL_SIZE);
	}

	@Test
	void StartWithoutTempDirWarnsAndUploadsPassThrough() throws Exception
	{
		BinaryGatewayFilter filter = StartFilter(m_dir, Setting("minimum-upload-size", 10));
		assertNull(GatewayConfig.GetSingleton().GetTempDir());
		// The enabled setting is absent here, so true is taken to be its default.
		assertTrue(GatewayConfig.GetSingleton().IsBinaryGatewayEnabled());
		assertTrue(m_listLogged.stream().anyMatch(s -> s.contains("[gateway:temporary-directory] setting is present")));

		// Clearing the list means the next check only sees messages logged for this request.
		m_listLogged.clear();
		HttpServletRequest req = Request(Body(100));
		assertSame(req, Filter(filter, req));
		assertTrue(m_listLogged.stream().anyMatch(s -> s.startsWith("Binary gateway is currently disabled")));

		// a start that fails, here on a size that is no number, passes requests on unchanged
		filter = StartFilter(m_dir, Setting("minimum-upload-size", "32k"));
		req = Request(Body(100));
		assertSame(req, Filter(filter, req));
	}

	@Test
	void LargeBodyIsSpooledAndReplaced() throws Exception
	{
		BinaryGatewayFilter filter = StartFilter(m_dir, Settings(m_dir + "/", 100, true));
		byte[] arrBody = Body(25000);
		HttpServletRequest handedOn = (HttpServletRequest)Filter(filter, Request(arrBody));

		String strFileName = handedOn.getHeader("PT-TEMP-FILENAME");
		// With a pool size of 3, the file name must end in one of the suffixes 0 to 2.
		assertTrue(strFileName.matches(m_dir + "/temp_gw_file[0-2]"), strFileName);
		assertArrayEquals(arrBody, Files.readAllBytes(Paths.get(strFileName)));
		// The original header name must come first, followed by the added one.
		assertEquals(Collections.list(handedOn.getHeaderNames()), Arrays.asList("Content-Type", "PT-TEMP-FILENAME"));

		ByteArrayOutputStream streamFake = new ByteArrayOutputStream();
		int iByte;
		// getInputStream is called for each byte, so the loop only ends if the handed-on request
		// returns the same stream on every call.
		while ((iByte = handedOn.getInputStream().read()) >= 0)
			streamFake.write(iByte);
		assertTrue(streamFake.toString("UTF-8").startsWith("This a fake request body"));
		assertEquals(streamFake.size(), handedOn.getContentLength());

		// a body that breaks off midway is not handed on
		ServletInputStream streamBroken = mock(ServletInputStream.class);
		// Only the three-argument read is stubbed: the first call reports a full 10 KB, and the
		// second throws.
		when(streamBroken.read(any(byte[].class), anyInt(), anyInt())).thenReturn(10240).thenThrow(new IOException("connection reset"));
		HttpServletRequest reqBroken = Request(arrBody);
		when(reqBroken.getInputStream()).thenReturn(streamBroken);
		assertThrows(ServletException.class, () -> Filter(filter, reqBroken));
	}

	@Test
	void SmallOrDisabledOrNonHttpPassesUnchanged() throws Exception
	{
		BinaryGatewayFilter filter = StartFilter(m_dir, Settings(m_dir + "/", 100, true));
		HttpServletRequest reqAtMinimum = Request(Body(100));
		// A body exactly at the minimum of 100 stays unchanged, so only larger bodies are expected
		// to be spooled.
		assertSame(reqAtMinimum, Filter(filter, reqAtMinimum));

		ServletRequest reqNonHttp = mock(ServletRequest.class);
		assertSame(reqNonHttp, Filter(filter, reqNonHttp));

		filter = StartFilter(m_dir, Settings(m_dir + "/", 100, false));
		HttpServletRequest reqLarge = Request(Body(101));
		assertSame(reqLarge, Filter(filter, reqLarge));
		try (java.util.stream.Stream<Path> files = Files.list(m_dir))
		{
			// A body that is not spooled must leave no temporary file behind.
			assertEquals(1, files.count());  // serverconfig.xml alone
		}
	}

	@Test
	void ExpiredStreamsAreClosedAndCleared() throws Exception
	{
		BinaryGatewayFilter filter = StartFilter(m_dir, Settings(m_dir + "/", 100, true));
		AtomicInteger iClosed = new AtomicInteger();
		// The interface has one method, so a lambda that counts Close calls can serve as the
		// stored stream.
		IOKHttpInputStream stream = () -> iClosed.incrementAndGet();
		for (int i = 0; i < 43; i++)
			Global.GATEWAY_STREAM_MANAGER.Store(stream);
		// The 43 entries stored before the sleep are expected to count as expired, and the entry
		// stored after it as fresh.
		Thread.sleep(30500);
		int iFresh = Global.GATEWAY_STREAM_MANAGER.Store(stream);
		// The fresh entry is stored before slot 0 is emptied; in the other order, Store would fill
		// slot 0 again with a new time.
		Global.GATEWAY_STREAM_MANAGER.GetAndClear(0);  // an empty, old slot

		// A 10-byte body is below the minimum, so cleanup is expected to run on any request,
		// spooled or not.
		Filter(filter, Request(Body(10)));
		assertEquals(42, iClosed.get());
		assertTrue(m_listLogged.contains("CleanUpExpiredStreams() - Cleaned up 42 streams."), m_listLogged.toString());
		assertEquals(1, Global.GATEWAY_STREAM_MANAGER.GetNumberOfStoredObjects());
		assertSame(stream, Global.GATEWAY_STREAM_MANAGER.GetAndClear(iFresh));
	}
}
