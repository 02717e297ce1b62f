/*
 * Checks three data-layer behaviours under Robolectric: how DBHepler stores and removes scene
 * tones per phone number, which parser XmlRBTParserFactory builds for a login entry, and what
 * Util.isNotEmpty returns. Each tone test builds its rows with the tone helper at the bottom.
 * Every test writes to the same database, so clean runs StandIn.freshInstall after each one and
 * the next test starts from the state that call leaves.
 */
package com.talletia.rbt.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.talletia.rbt.StandIn;
import com.talletia.rbt.logic.bean.SceneToneInfo;
import com.talletia.rbt.logic.entry.EntryLogin;
import com.talletia.rbt.service.db.DBHepler;
import com.talletia.rbt.service.db.DBManager;
import com.talletia.rbt.service.xml.RBTParser;
import com.talletia.rbt.service.xml.XmlRBTParserFactory;
import com.talletia.rbt.service.xml.parser.XmlLogin;
import com.talletia.rbt.util.Util;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The data layer's rules: the phone's tone table, the XML parser factory, the text check. */
@RunWith(RobolectricTestRunner.class)
public class DataTest {

	@After
	public void clean() {
		StandIn.freshInstall();
	}

	@Test
	public void syncingOneNumbersTonesKeepsAnotherNumbersAndDeleteGoesByValidDate() {
		// isExit returns a count, so 1 means the tone is stored for that number and 0 means it is
		// not.
		DBHepler tones = DBHepler.getInstance();
		tones.insertOne(tone("810001", "2030.12.31"), "13900000001");
		tones.insertOne(tone("810002", "2031.01.01"), "13900000002");
		// The list form syncs one number: it replaces 13900000002's tones with the list.
		// Afterwards 810002, which is not in the list, is gone and 810003 is stored.
		tones.insert(Collections.singletonList(tone("810003", "2030.12.31")), "13900000002",
				DBManager.getInstance(RuntimeEnvironment.getApplication()));
		assertEquals(1, tones.isExit("810001", "13900000001"));   // not in this list, but another number's
		assertEquals(0, tones.isExit("810002", "13900000002"));
		assertEquals(1, tones.isExit("810003", "13900000002"));

		// Deleting goes by valid date and ignores the number, so 810001 (for ...01) and 810003
		// (for ...02) both go, since each has 2030.12.31.
		assertTrue(tones.delete("2030.12.31"));
		assertEquals(0, tones.isExit("810001", "13900000001"));
		assertEquals(0, tones.isExit("810003", "13900000002"));
	}

	@Test
	public void theParserFactoryMakesTheLoginParser() throws Exception {
		// The factory picks the parser from the entry class; the stream holds just enough login
		// XML to parse.
		RBTParser parser = new XmlRBTParserFactory().createParser(EntryLogin.class,
				new ByteArrayInputStream("<login><code>0</code></login>".getBytes(StandardCharsets.UTF_8)));
		assertTrue(parser instanceof XmlLogin);
		EntryLogin entry = new EntryLogin();
		// readEntryP fills the entry it is given and returns that same object, not a new one.
		assertSame(entry, parser.readEntryP(entry));
	}

	@Test
	public void theTextCheckIsTrueOnlyForText() {
		// Both null and "" count as empty; a one-character string is enough to be true.
		assertFalse(Util.isNotEmpty(null));
		assertFalse(Util.isNotEmpty(""));
		assertTrue(Util.isNotEmpty("3"));
	}

	/**
	 * Scene type is fixed at "1"; only the id and valid date vary, because those are the fields
	 * the assertions look at.
	 */
	private static SceneToneInfo tone(String id, String validDate) {
		SceneToneInfo tone = new SceneToneInfo();
		tone.setSceneToneID(id);
		tone.setSceneType("1");
		tone.setSceneToneValidDate(validDate);
		return tone;
	}
}
