package com.talletia.rbt.service.xml;

import android.net.ParseException;

import com.talletia.rbt.logic.entry.EntryP;
import com.talletia.rbt.util.UtilLog;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlRBTParser implements RBTParser {

	private final InputStream is;
	private final XmlPullParser parser;

	public XmlRBTParser(InputStream is, XmlPullParser parser)
			throws ParseException {
		super();
		this.is = is;
		this.parser = parser;
		// Namespace processing is only checked here, not set; the caller must enable it.
		if (!parser.getFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES)) {
			throw new IllegalStateException(
					"A XmlGDataParser needs to be constructed with a namespace aware XmlPullParser");

		}
		// A null stream leaves the parser without input; a setInput failure is logged and thrown.
		if (this.is != null) {
			try {
				UtilLog.e("......", "XmlGridParser");
				this.parser.setInput(is, "utf-8");
			} catch (XmlPullParserException ex) {
				UtilLog.e("......", "XmlGridParser: " + ex.getMessage());
				throw new ParseException(ex.getMessage());
			}
		}

	}

	protected final XmlPullParser getParser() {
		return this.parser;
	}

	protected EntryP createEntry() {
		return new EntryP();
	}

	@Override
	public EntryP readEntryP(EntryP reusable) throws ParseException,
			IOException {
		try {
			// Consumes every event up to END_DOCUMENT and returns the reusable entry as passed in;
			// a parse error is logged and thrown as a ParseException.
			int eventType = this.parser.next();
			while (eventType != XmlPullParser.END_DOCUMENT) {

				eventType = this.parser.next();
			}

		} catch (XmlPullParserException e) {
			UtilLog.e("Xml XmlGridParser-readEntry(): ", e.getMessage());
			throw new ParseException(e.getMessage());
		}

		return reusable;
	}

	@Override
	public void close() {
		// Closes the stream given to the constructor; errors while closing are ignored.
		if (this.is != null) {
			try {
				this.is.close();
			} catch (IOException e) {

			}
		}
	}

	protected void handleExtraElementInEntry(EntryP entry)
			throws XmlPullParserException, IOException, ParseException {

	}

}
