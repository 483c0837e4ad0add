/*
 * Drives the running MIDlet through the emulated phone and checks the flash card screen: the
 * loaded deck, browsing, flipping, face toggles, the options form, shuffling, vocab files from the
 * jar and from the phone's file system, and saving settings on pause. Phone.load(0) runs before
 * each test, so each test starts from the first vocab file. The MIDlet's private state is read by
 * name through Phone.field.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.MIDletBridge;

import com.elmeno.Settings;
import com.elmeno.ui.FlashCardMidLet;

@RunWith(EmulatorRunner.class)
public class FlashCardTest {

	@Before
	public void firstFile() throws Exception {
		Phone.load(0);
	}

	/**
	 * Reads a boolean field of the MIDlet by name by unboxing the Boolean that Phone.field
	 * returns.
	 */
	private static boolean flag(String name) throws Exception {
		return ((Boolean) Phone.field(Phone.midlet(), name)).booleanValue();
	}

	@Test
	public void startShowsTheFirstCardOfTheDefaultFile() throws Exception {
		CardDeck deck = Phone.deck();
		assertEquals("JLPT3-1.xml", deck.fileName);
		assertEquals(4, deck.size());
		assertEquals("書く", deck.getCurrentCard().kanji);
		assertEquals("to write a letter", deck.getCurrentCard().getExampleMeaning(0));
		assertFalse(Phone.paintsError());
	}

	@Test
	public void startWaitsForSettingsStillLoading() throws Exception {
		final Settings settings = FlashCardMidLet.MidletSettings();
		// Setting loading to true and running load() 200 ms later on another thread makes
		// initialise() start while loading is still true. The test expects it to wait for load()
		// and then find loading false and a deck.
		settings.loading = true;
		new Thread() {
			public void run() {
				try { Thread.sleep(200); } catch (InterruptedException e) { }
				settings.load();
			}
		}.start();
		Phone.midlet().initialise();
		assertFalse(settings.loading);
		assertNotNull(Phone.deck());
	}

	@Test
	public void glyphLinesBreakAtALeadingReturnAndKeepAWideGlyph() throws Exception {
		// A leading carriage return is expected to start a second line even at width 1000.
		assertEquals(2, GlyphRenderer.wrapGlyphs("\r書く", 1000).length);
		// Each glyph is wider than the line: one a line.
		assertEquals(2, GlyphRenderer.wrapGlyphs("書く", 10).length);
	}

	@Test
	public void browsingWrapsAtBothEnds() throws Exception {
		// LEFT from index 0 wraps to the last card, index 3 of 4; two RIGHTs then wrap to 0 and
		// move on to 1.
		Phone.press(Canvas.LEFT);
		assertEquals(3, Phone.deck().currentIndex);
		assertEquals("本", Phone.deck().getCurrentCard().kanji);
		Phone.press(Canvas.RIGHT);
		assertEquals(0, Phone.deck().currentIndex);
		Phone.press(Canvas.RIGHT);
		assertEquals("食べる", Phone.deck().getCurrentCard().kanji);
		assertFalse(Phone.paintsError());
	}

	@Test
	public void fireFlipsToTheMeaningAndBack() throws Exception {
		Phone.press(Canvas.FIRE);
		assertFalse(flag("showFace"));
		assertFalse(Phone.paintsError());
		Phone.press(Canvas.FIRE);
		assertTrue(flag("showFace"));
	}

	@Test
	public void keysToggleTheFace() throws Exception {
		boolean hiragana = flag("showHiragana"), romanji = flag("showRomanji");
		Phone.pressKey(Canvas.KEY_NUM1);
		Phone.pressKey(Canvas.KEY_NUM3);
		assertEquals(!hiragana, flag("showHiragana"));
		assertEquals(!romanji, flag("showRomanji"));
		assertFalse(Phone.paintsError());
		Phone.pressKey(Canvas.KEY_NUM1);
		Phone.pressKey(Canvas.KEY_NUM3);
		assertEquals(hiragana, flag("showHiragana"));

		// UP steps exampleIndex through three values and returns to the start after three presses:
		// starting from 1, it goes 2, 0, 1.
		int start = ((Integer) Phone.field(Phone.midlet(), "exampleIndex")).intValue();
		for (int i = 1; i <= 3; i++) {
			Phone.press(Canvas.UP);
			assertEquals((start + i) % 3, ((Integer) Phone.field(Phone.midlet(), "exampleIndex")).intValue());
			assertFalse(Phone.paintsError());
		}
	}

	@Test
	public void optionsApplyOnOkAndCancelKeeps() throws Exception {
		// soundOn reads false after OK with the eighth box off. Cancel with every box inverted
		// must leave showKanji and soundOn as they were.
		Phone.options(new boolean[] { true, true, false, true, true, true, true, false }, "OK");
		assertFalse(flag("soundOn"));
		Phone.options(new boolean[] { false, false, true, false, false, false, false, true }, "Cancel");
		assertTrue(flag("showKanji"));
		assertFalse(flag("soundOn"));

		// The kanji drawn after switching Kanji back on are the current card's.
		Phone.options(new boolean[] { false, true, false, true, true, true, true, true }, "OK");
		Phone.press(Canvas.RIGHT);
		assertFalse(Phone.paintsError());
		Phone.options(new boolean[] { true, true, false, true, true, true, true, true }, "OK");
		assertFalse(Phone.paintsError());
		Phone.assertKanjiShown("食べる");
	}

	@Test
	public void shuffleKeepsTheCardsAndShowsTheFirst() throws Exception {
		Phone.press(Canvas.RIGHT);
		// The clone holds the same Card objects, and Card does not override equals, so contains()
		// checks by identity that each card is still in the deck.
		java.util.Vector before = (java.util.Vector) Phone.deck().cards.clone();
		Phone.choose("Shuffle");
		CardDeck deck = Phone.deck();
		assertEquals(0, deck.currentIndex);
		assertEquals(before.size(), deck.size());
		for (int i = 0; i < before.size(); i++) assertTrue(deck.cards.contains(before.elementAt(i)));
	}

	@Test
	public void vocabFilesLoadAndCancelKeeps() throws Exception {
		Phone.load(2);
		assertEquals("JLPT3-3.xml", Phone.deck().fileName);
		assertEquals("する", Phone.deck().getCurrentCard().kanji);
		CardDeck deck = Phone.deck();
		Phone.choose("Vocab files");
		Phone.waitFor(List.class);
		Phone.choose("Cancel");
		Phone.waitFor(FlashCanvas.class);
		// assertSame requires Cancel to keep the very same deck object instead of reloading the
		// file.
		assertSame(deck, Phone.deck());
	}

	@Test
	public void aVocabFileOnThePhoneLoadsAndShowsItsFirstCard() throws Exception {
		// Writes a one-card file to the emulated file system under c/ and loads it by name and
		// directory. The finally block deletes the file and reloads the first vocab file, so later
		// tests see the usual deck.
		FileConnection file = (FileConnection) Connector.open("file:///c/phone.xml");
		if (!file.exists()) file.create();
		OutputStream out = file.openOutputStream();
		out.write("<card kanji=\"起きる\" kana=\"おきる\" romanji=\"okiru\" meaning=\"to get up\" type=\"2\"/>".getBytes("UTF-8"));
		out.close();
		try {
			Phone.midlet().loadVocabFile("phone.xml", "c/");
			assertEquals("起きる", Phone.deck().getCurrentCard().kanji);
			assertFalse(Phone.paintsError());
			Phone.assertKanjiShown("起きる");
			Phone.assertCommandsRepaint();
		} finally {
			file.delete();
			file.close();
			Phone.load(0);
		}
	}

	@Test
	public void pauseSavesTheSettings() throws Exception {
		Phone.load(1);
		// pauseApp is called as the system would call it on pausing. CURRENT_VOCAB_FILE is then
		// expected in the store, and startApp resumes the MIDlet so the flash card screen returns.
		MIDletBridge.getMIDletAccess(Phone.midlet()).pauseApp();
		Settings saved = new Settings();
		saved.load();
		assertEquals("JLPT3-2.xml", saved.getValue("CURRENT_VOCAB_FILE"));
		MIDletBridge.getMIDletAccess(Phone.midlet()).startApp();
		Phone.waitFor(FlashCanvas.class);
	}
}
