/*
 * Reads entries from a source into a caller-supplied object, and releases that source.
 */
package com.talletia.rbt.service.xml;

import android.net.ParseException;

import com.talletia.rbt.logic.entry.EntryP;

import java.io.IOException;

public interface RBTParser {
	
	EntryP readEntryP(EntryP reusable)throws ParseException,IOException;
	
	
	public void close();
	
	
	
	
}
