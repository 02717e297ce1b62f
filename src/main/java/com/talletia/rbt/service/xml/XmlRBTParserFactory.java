package com.talletia.rbt.service.xml;

import android.util.Xml;

import java.io.InputStream;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class XmlRBTParserFactory {
	private HashMap<Class<?>, Integer> classMap = null;

	public XmlRBTParserFactory() {
		this.classMap = new HashMap<Class<?>, Integer>();
	}

	/**
	 * Parsers passed to XmlRBTParser must have namespace processing on, or its constructor throws.
	 */
	private static XmlPullParser createParser() {
		return Xml.newPullParser();
	}

	public RBTParser createParser(Class<?> c, InputStream is) {
		this.classMap.get(c).intValue();
		return null;
	}
}
