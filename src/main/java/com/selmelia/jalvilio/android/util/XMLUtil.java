/*
 * Reads XML text in two ways. readXML and readXMLStr pull-parse the input and return a map from
 * lowercased tag name to the text of each requested tag. The two run the same loop and differ only
 * in taking an Object or a String. readXmlByXmlStr builds a DOM with external entity features
 * turned off where possible and returns the root element, or null if parsing fails.
 */
package com.selmelia.jalvilio.android.util;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;

public class XMLUtil {


	public static Map<String, String> readXML(Object responseStr, String... fields) throws Exception {
		// Null or empty input gives an empty map instead of an exception.
		if (responseStr == null || "".equals(responseStr)) {
			return new HashMap<String, String>();
		} else {
			Map<String, String> ret = new HashMap<String, String>();
			InputStream inStream = null;
			inStream = new ByteArrayInputStream(responseStr.toString().getBytes());
			try {
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(inStream, "utf-8");
				List<String> fieldList = getNodes(fields);
				int event = parser.getEventType();
				while (event != XmlPullParser.END_DOCUMENT) {
					switch (event) {
						case XmlPullParser.START_TAG:
							// Tag names are lowercased but the requested fields are not, so fields
							// must be passed in lowercase: a tag written Code matches "code" but
							// not "Code".
							String name = parser.getName().toLowerCase(Locale.getDefault());
							if (fieldList.contains(name)) {
								// nextText reads the text of the element and leaves the parser on
								// its end tag. A repeated tag overwrites the earlier value, and an
								// element with child elements makes nextText throw.
								ret.put(name, parser.nextText());
							}
							break;
					}
					event = parser.next();
				}

			} finally {
				if (inStream != null) {
					inStream.close();
				}
			}

			return ret;
		}
	}

	/**
	 * Same steps as readXML, with the input already a String.
	 */
	public static Map<String, String> readXMLStr(String xmlStr, String... fields) throws Exception {
		if (xmlStr == null || "".equals(xmlStr)) {
			return new HashMap<String, String>();
		} else {
			Map<String, String> ret = new HashMap<String, String>();
			InputStream inStream = null;
			inStream = new ByteArrayInputStream(xmlStr.getBytes());
			try {
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(inStream, "utf-8");
				List<String> fieldList = getNodes(fields);
				int event = parser.getEventType();
				while (event != XmlPullParser.END_DOCUMENT) {
					switch (event) {
						case XmlPullParser.START_TAG:
							String name = parser.getName().toLowerCase(Locale.getDefault());
							if (fieldList.contains(name)) {
								ret.put(name, parser.nextText());
							}
							break;
					}
					event = parser.next();
				}

			} finally {
				if (inStream != null) {
					inStream.close();
				}
			}

			return ret;
		}
	}

	/**
	 * Copies the varargs into a list, so passing no fields means nothing is matched and the result
	 * is an empty map.
	 */
	private static List<String> getNodes(String... fields) {
		List<String> ret = new ArrayList<String>();
		for (String node : fields) {
			ret.add(node);
		}
		return ret;
	}


	/**
	 * 把xml字符串解析成xml文档对象
	 */
	public static Element readXmlByXmlStr(String xml) throws Exception {
		// A null charset is replaced with UTF-8 by the overload below.
		return readXmlByXmlStr(xml, null);
	}

	public static Element readXmlByXmlStr(String xml, String charset) {
		Element rootEl = null;
		InputStream ins = null;
		try {
			if (charset == null || "".equals(charset)) {
				charset = "UTF-8";
			}

			DocumentBuilderFactory det = DocumentBuilderFactory.newInstance();
			// keep external entities from being resolved where the parser supports it
			try {
				det.setFeature("http://xml.org/sax/features/external-general-entities", false);
				det.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException ignored) {
			}
			DocumentBuilder db = det.newDocumentBuilder();
			// The string is encoded with the chosen charset before DOM parsing. IO, SAX and
			// configuration errors are printed and the method returns null instead of throwing.
			ins = new ByteArrayInputStream(xml.getBytes(charset));
			Document doc = db.parse(ins);
			rootEl = doc.getDocumentElement();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e1) {
			e1.printStackTrace();
		} catch (ParserConfigurationException e2) {
			e2.printStackTrace();
		} finally {
			try {
				// The byte stream is closed even when parsing fails, and an error while closing is
				// only printed.
				if (ins != null) {
					ins.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return rootEl;
	}
}
