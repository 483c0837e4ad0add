/*
 * Checks that Exit writes the settings to the record store, and that a MIDlet started again from
 * the emulator's launcher reads back the vocab file and display options chosen before exit.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.MIDletBridge;

import com.elmeno.Settings;

@RunWith(EmulatorRunner.class)
public class ExitTest {

	/**
	 * The MIDlet started again from the emulator's launcher has a class loader of its own, so it
	 * is read by reflection.
	 */
	@Test
	public void exitSavesTheSettingsAndTheNextStartRestoresThem() throws Exception {
		Phone.load(1);
		// Only the second box is off, and showHiragana reads false after the restart; the MIDlet
		// object is kept so the restarted one can be told apart from it.
		Phone.options(new boolean[] { true, false, true, true, true, true, true, true }, "OK");
		Object before = Phone.midlet();
		Phone.choose("Exit");
		// A new Settings reads the same record store that the MIDlet saved on Exit.
		Settings saved = new Settings();
		saved.load();
		assertEquals("1", saved.getValue("SHOW_ROMANJI"));
		assertEquals("JLPT3-2.xml", saved.getValue("CURRENT_VOCAB_FILE"));

		Phone.waitFor(List.class);
		Phone.choose("Start");
		Phone.waitFor(FlashCanvas.class);
		Object midlet = MIDletBridge.getCurrentMIDlet();
		assertNotSame(before, midlet);
		assertEquals("JLPT3-2.xml", Phone.field(Phone.field(midlet, "deck"), "fileName"));
		assertEquals(Boolean.TRUE, Phone.field(midlet, "showRomanji"));
		assertEquals(Boolean.FALSE, Phone.field(midlet, "showHiragana"));
	}
}
