package com.torbeno.core.util;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.StringReader;
import java.util.Map;
import java.util.TreeMap;

/**
 * Turns one record text from the server into maps.
 */
public class OmUtil {
	private static final OmUtil instance = new OmUtil();

	private OmUtil() {
	}

	public static OmUtil getInstance() {
		return instance;
	}

	/**
	 * A record {@code <Root TableName='X'><Col>value</Col>...</Root>} puts each root attribute a
	 * as rootmap[a]={a:value} and the child elements as rootmap["Data"]={col:value} (entities and
	 * CDATA decoded, values not trimmed). A text {@code KEY:VALUE} puts rootmap[KEY]={KEY:VALUE}.
	 * Each call replaces the maps it writes.
	 */
	public void toMap(Map<String, Map<String, String>> rootmap, String text) throws IOException {
		String s = text == null ? "" : text.trim();
		if (s.startsWith("<")) {
			try {
				parseRecord(rootmap, s);
			} catch (XmlPullParserException e) {
				throw new IOException(e.getMessage(), e);
			}
			return;
		}
		int idx = s.indexOf(':');
		if (idx < 0) {
			throw new IOException("not a record: " + text);
		}
		String key = s.substring(0, idx);
		Map<String, String> map = new TreeMap<String, String>();
		map.put(key, s.substring(idx + 1));
		rootmap.put(key, map);
	}

	private void parseRecord(Map<String, Map<String, String>> rootmap, String xml)
			throws XmlPullParserException, IOException {
		XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
		parser.setInput(new StringReader(xml));
		parser.nextTag();
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			Map<String, String> map = new TreeMap<String, String>();
			map.put(parser.getAttributeName(i), parser.getAttributeValue(i));
			rootmap.put(parser.getAttributeName(i), map);
		}
		Map<String, String> data = new TreeMap<String, String>();
		String column = null;
		StringBuilder value = new StringBuilder();
		int event;
		while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
			if (event == XmlPullParser.START_TAG && parser.getDepth() == 2) {
				column = parser.getName();
				value.setLength(0);
			} else if (event == XmlPullParser.TEXT && column != null) {
				value.append(parser.getText());
			} else if (event == XmlPullParser.END_TAG && parser.getDepth() == 2) {
				data.put(column, value.toString());
				column = null;
			}
		}
		rootmap.put("Data", data);
	}
}
