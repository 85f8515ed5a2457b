/*
 * Parses an XML string with a new SAX parser on each call, pushing every event into the caller's
 * handler and returning that same handler.
 */
package com.welvaRen.saxml;

import android.util.Log;

import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * SAX解析XML字符串
 */
public class AJSaxParser {
	// 要解析的记录类型，如"AJGAMEINFO"
	public static String parserTag = null;

	/**
	 * Parses xml with handler and returns the handler; on a parse error it holds what was read
	 * before the error.
	 */
	public static Object parserxml(String xml, DefaultHandler handler) {
		try {
			SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
			parser.parse(new InputSource(new StringReader(xml)), handler);
		} catch (Exception e) {
			// Failures are only logged, so the returned handler looks the same after a failed
			// parse as after a complete one.
			Log.w("AJSaxParser", "parse xml failed:" + e);
		}
		return handler;
	}
}
