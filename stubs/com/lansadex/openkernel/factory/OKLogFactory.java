// Stub: stands in for the framework's log factory, which no registry serves.
// Hands on to java.util.logging: logger "<component>.<class simple name>".
package com.lansadex.openkernel.factory;

import com.lansadex.openkernel.config.IOKContext;
import com.lansadex.openkernel.log.IOKLogService;
import com.lansadex.openkernel.log.IOKLogger;

import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OKLogFactory
{
	public static IOKLogService getInstance(IOKContext context)
	{
		return new IOKLogService()
		{
			public String GetComponent(String strName)
			{
				return strName;
			}

			public IOKLogger GetLogger(String strComponent, Class<?> cls)
			{
				return new OKLogger(Logger.getLogger(strComponent + "." + cls.getSimpleName()));
			}
		};
	}

	private static class OKLogger implements IOKLogger
	{
		private final Logger m_logger;

		OKLogger(Logger logger)
		{
			m_logger = logger;
		}

		public void Debug(String strMessage, Object... arrArgs)
		{
			m_logger.fine(MessageFormat.format(strMessage, arrArgs));
		}

		public void Info(String strMessage, Object... arrArgs)
		{
			m_logger.info(MessageFormat.format(strMessage, arrArgs));
		}

		public void Warn(String strMessage)
		{
			m_logger.warning(strMessage);
		}

		public void Error(String strMessage)
		{
			m_logger.severe(strMessage);
		}

		public void Error(Exception e, String strMessage)
		{
			m_logger.log(Level.SEVERE, strMessage, e);
		}

		public void Action(String strMessage)
		{
			m_logger.info(strMessage);
		}
	}
}
