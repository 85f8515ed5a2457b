/*
 * Collects one game-info record during a SAX parse. startElement opens the record on the first
 * element whose name matches AJSaxParser.parserTag, ignoring case, and clears the text buffer;
 * characters appends text to the buffer; endElement trims the buffer into the field whose child
 * name matches exactly. Any later matching elements are ignored because the record already exists.
 */
package com.welvaRen.saxml;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析AJSaxParser.parserTag指定的记录。
 * For "AJGAMEINFO" the first such element becomes an AJSaxData.AJGameInfo; its child elements
 * sAppName, sPubTrade, sRemark and sLlogourl fill the fields of the same names.
 */
public class AJSaxHandler extends DefaultHandler {
	private AJSaxData.AJGameInfo m_gameInfo = null;
	private boolean m_inRecord = false;
	private StringBuilder m_text = new StringBuilder();

	public AJSaxHandler() {
	}

	// 解析得到的游戏信息，没有时为null
	public AJSaxData.AJGameInfo getAJGameInfo() {
		return m_gameInfo;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		String name = ElementName(localName, qName);
		if (m_gameInfo == null && name.equalsIgnoreCase(AJSaxParser.parserTag)) {
			m_gameInfo = new AJSaxData.AJGameInfo();
			m_inRecord = true;
		}
		// Cleared at each start tag so that text from before a child element does not leak into
		// it.
		m_text.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		// The parser may split one text run over several calls, so the text is appended rather
		// than replaced.
		m_text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		String name = ElementName(localName, qName);
		if (!m_inRecord) {
			return;
		}
		if (name.equalsIgnoreCase(AJSaxParser.parserTag)) {
			m_inRecord = false;
			return;
		}
		String text = m_text.toString().trim();
		if (name.equals("sAppName")) {
			m_gameInfo.sAppName = text;
		} else if (name.equals("sPubTrade")) {
			m_gameInfo.sPubTrade = text;
		} else if (name.equals("sRemark")) {
			m_gameInfo.sRemark = text;
		} else if (name.equals("sLlogourl")) {
			m_gameInfo.sLlogourl = text;
		}
		m_text.setLength(0);
	}

	private static String ElementName(String localName, String qName) {
		// Falls back to qName when the parser is not namespace-aware and leaves localName empty.
		return (localName != null && localName.length() > 0) ? localName : qName;
	}
}
