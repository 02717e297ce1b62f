/*
 * Maps each entry class to a numeric key and builds the matching parser over a stream, using a
 * fresh Android pull parser; only EntryLogin is registered.
 */
package com.talletia.rbt.service.xml;

import android.util.Xml;

import com.talletia.rbt.logic.entry.EntryLogin;
import com.talletia.rbt.service.xml.parser.XmlLogin;

import java.io.InputStream;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class XmlRBTParserFactory {
	private HashMap<Class<?>, Integer> classMap = null;

	public XmlRBTParserFactory() {
		this.classMap = new HashMap<Class<?>, Integer>();
		this.classMap.put(EntryLogin.class, 1);
	}

	private static XmlPullParser createParser() {
		return Xml.newPullParser();
	}

	public RBTParser createParser(Class<?> c, InputStream is) {
		// For an unregistered class, get returns null and intValue throws NullPointerException; a
		// key with no case returns null.
		switch (this.classMap.get(c).intValue()) {
		case 1:
			return new XmlLogin(is, createParser());
		}
		return null;
	}
}
