// Stub: stands in for the framework's configuration factory, which no registry serves.
// Reads <component type="..."><setting name="..." value="..."/></component> from serverconfig.xml.
package com.lansadex.openkernel.factory;

import com.lansadex.openkernel.config.IOKComponent;
import com.lansadex.openkernel.config.IOKContext;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class OKConfigFactory
{
	/**
	 * Reads serverconfig.xml in the given folder.
	 */
	public static IOKContext createInstance(String strConfigPath, String strAppName)
	throws Exception
	{
		File fileConfig = new File(strConfigPath, "serverconfig.xml");
		NodeList listComponents = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(fileConfig).getElementsByTagName("component");
		Map<String, IOKComponent> mapComponents = new HashMap<String, IOKComponent>();
		for (int i = 0; i < listComponents.getLength(); i++)
		{
			Element elemComponent = (Element)listComponents.item(i);
			mapComponents.put(elemComponent.getAttribute("type"), new Component(elemComponent));
		}
		return mapComponents::get;
	}

	private static class Component implements IOKComponent
	{
		private final Map<String, String> m_mapSettings = new HashMap<String, String>();

		Component(Element elemComponent)
		{
			NodeList listSettings = elemComponent.getElementsByTagName("setting");
			for (int i = 0; i < listSettings.getLength(); i++)
			{
				Element elemSetting = (Element)listSettings.item(i);
				m_mapSettings.put(elemSetting.getAttribute("name"), elemSetting.getAttribute("value"));
			}
		}

		public String getSettingValue(String strName, String strDefault)
		{
			String strValue = m_mapSettings.get(strName);
			return (null == strValue) ? strDefault : strValue;
		}

		public int getSettingValue(String strName, int iDefault)
		{
			String strValue = m_mapSettings.get(strName);
			return (null == strValue) ? iDefault : Integer.parseInt(strValue.trim());
		}

		public boolean getSettingValue(String strName, boolean bDefault)
		{
			String strValue = m_mapSettings.get(strName);
			return (null == strValue) ? bDefault : Boolean.parseBoolean(strValue.trim());
		}
	}
}
