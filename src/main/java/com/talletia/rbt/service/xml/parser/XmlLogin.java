/*
 * Login parser whose hook first checks that the entry is an EntryLogin. It then walks the pull
 * parser from its current event to the end of the document, reading each element name but storing
 * nothing.
 */
package com.talletia.rbt.service.xml.parser;

import android.net.ParseException;

import com.talletia.rbt.logic.entry.EntryLogin;
import com.talletia.rbt.logic.entry.EntryP;
import com.talletia.rbt.service.xml.XmlRBTParser;
import com.talletia.rbt.util.UtilLog;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlLogin extends XmlRBTParser {

	public XmlLogin(InputStream is, XmlPullParser parser) throws ParseException {
		super(is, parser);
	}

	protected void handleExtraElementInEntry(EntryP entry)
			throws XmlPullParserException, IOException, ParseException {
		XmlPullParser parser = this.getParser();
		// Any other entry type is rejected before any input is consumed.
		if (!(entry instanceof EntryLogin)) {
			throw new IllegalArgumentException("Expected EntryLogin!");
		}

		// Starts at the parser's current event, so events already consumed are not revisited.
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			try {
				parser.getName();
				eventType = this.getParser().next();
			} catch (XmlPullParserException e) {
				UtilLog.e("Xml XmlLogin-handleExtraElementInEntry(): ",
						e.getMessage());
				// A malformed document is logged and ends the walk, so no exception reaches the
				// caller.
				break;
			}

		}

	}
}
