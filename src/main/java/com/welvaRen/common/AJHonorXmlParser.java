/*
 * Turns honor config bytes into HonorInfo objects in one SAX pass. Parse builds a fresh handler
 * for each call, startElement collects the attributes of every honor element, and the list becomes
 * an array at the end.
 */
package com.welvaRen.common;

import android.util.Log;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.io.ByteArrayInputStream;
import java.util.Vector;

import javax.xml.parsers.SAXParserFactory;

/**
 * Reads a game's honor config XML: one <honor id="" name="" desc="" icon="" point=""/> element
 * per honor inside the root, kept in document order.
 */
public class AJHonorXmlParser extends DefaultHandler {
	
	private static final String LOG_TAG = "AJHonorXmlParser";
	
	/**
	 * One honor of a game. m_id is the event id the honor reports (1404) and unlock lists (1402)
	 * use; m_hasUnlocked is filled from the user's unlock list.
	 */
	public static class HonorInfo
	{
		public long m_id;
		public String m_name;
		public String m_description;
		public String m_iconURL;
		public int m_point;
		public boolean m_hasUnlocked = false;
	}
	
	/**
	 * Per-parse state; each Parse call uses its own handler, so separate parses never mix.
	 */
	private Vector<HonorInfo> m_honors = new Vector<HonorInfo>();
	
	/**
	 * Returns the honors in document order, or null when the data is missing or not valid XML.
	 */
	public static HonorInfo[] Parse(byte[] xmlData)
	{
		if (xmlData == null)
		{
			return null;
		}
		try
		{
			AJHonorXmlParser handler = new AJHonorXmlParser();
			SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(xmlData), handler);
			// A well-formed document with no honor elements gives an empty array, not null.
			return handler.m_honors.toArray(new HonorInfo[handler.m_honors.size()]);
		}
		catch (Exception e)
		{
			Log.e(LOG_TAG, "Parse: " + e);
			return null;
		}
	}
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
	{
		// A parser without namespace support leaves localName empty, so qName is the fallback.
		// Honor elements are matched by name at any depth.
		String name = (localName != null && localName.length() > 0) ? localName : qName;
		if (!"honor".equals(name))
		{
			return;
		}
		HonorInfo honor = new HonorInfo();
		honor.m_id = ParseLong(attributes.getValue("id"));
		// A missing attribute leaves its string field null.
		honor.m_name = attributes.getValue("name");
		honor.m_description = attributes.getValue("desc");
		honor.m_iconURL = attributes.getValue("icon");
		// point is read as a long and cast; values outside the int range wrap.
		honor.m_point = (int)ParseLong(attributes.getValue("point"));
		m_honors.add(honor);
	}
	
	private static long ParseLong(String value)
	{
		try
		{
			// A missing (null) or non-numeric value gives 0: id=" 42 " gives 42 after trimming,
			// and id="abc" gives 0.
			return Long.parseLong(value.trim());
		}
		catch (Exception e)
		{
			return 0;
		}
	}
}
