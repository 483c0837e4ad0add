/*
 * Tests the menu screens in the emulator: Help, About and Buy each open their screen, and OK
 * returns to the flash cards. Also tests the catalogue line splitter and loading a missing
 * catalogue. Every test starts once the flash card screen is shown. Buy is checked by swapping the
 * emulator behind MIDletBridge for a proxy that records platform requests.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Vector;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

import com.elmeno.ui.FlashCardMidLet;

@RunWith(EmulatorRunner.class)
public class ScreensTest {

	@Before
	public void flashScreen() throws Exception {
		Phone.waitFor(FlashCanvas.class);
	}

	/**
	 * Joins the text of every item; any item that is not a StringItem throws ClassCastException.
	 */
	private static String text(Form form) {
		String text = "";
		for (int i = 0; i < form.size(); i++) text += ((StringItem) form.get(i)).getText();
		return text;
	}

	@Test
	public void helpShowsTheHelpTextAndOkReturns() throws Exception {
		Phone.choose("Help");
		HelpScreen help = (HelpScreen) Phone.waitFor(HelpScreen.class);
		assertEquals(FlashCardMidLet.FILE_HELP_CATALOGUE, help.catalogueFile);
		assertTrue(text(help).indexOf("JLPT3-3.xml") >= 0);
		Phone.choose("OK");
		Phone.waitFor(FlashCanvas.class);
	}

	@Test
	public void catalogueLinesSplitOnTheWholeDelimiter() {
		// Splitting on "--" gives "a", "b" and "-c": the third dash stays with c, and the trailing
		// delimiter adds no empty part.
		String[] parts = StringSplitter.split("a--b---c--", "--");
		assertEquals("a|b|-c", parts[0] + "|" + parts[1] + "|" + parts[2]);
		assertEquals(3, parts.length);
	}

	@Test
	public void aboutShowsTheSuiteAndTheDictionaryEachTime() throws Exception {
		// Runs twice, so a second visit must show exactly the same text, with the dictionary line
		// neither lost nor repeated.
		for (int i = 0; i < 2; i++) {
			Phone.choose("About");
			Form about = (Form) Phone.waitFor(DictionaryScreen.class);
			assertEquals("FlashCards\nVersion 1.0\nElmeno\nDictionary: EJ\n", text(about));
			Phone.choose("OK");
			Phone.waitFor(FlashCanvas.class);
		}
	}

	/**
	 * Chooses Buy on a platform that answers the request with mustExit; returns the addresses it
	 * was handed.
	 */
	private static Vector buy(final boolean mustExit) throws Exception {
		final MicroEmulator emulator = MIDletBridge.getMicroEmulator();
		final Vector requests = new Vector();
		// The proxy forwards every method except platformRequest to the saved emulator. It records
		// the requested address and answers with mustExit.
		MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(MicroEmulator.class.getClassLoader(),
			new Class[] { MicroEmulator.class }, new InvocationHandler() {
				public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
					if (!method.getName().equals("platformRequest")) return method.invoke(emulator, args);
					requests.addElement(args[0]);
					return Boolean.valueOf(mustExit);
				}
			}));
		try {
			Phone.choose("Buy");
		} finally {
			MIDletBridge.setMicroEmulator(emulator);
		}
		return requests;
	}

	@Test
	public void buyHandsTheStoreToThePlatformOrShowsTheCatalogue() throws Exception {
		Vector requests = buy(false);
		assertEquals(1, requests.size());
		assertEquals(FlashCardMidLet.BUY_URL, requests.elementAt(0));
		// Gives the MIDlet time to change screens first, so the check proves the flash cards
		// remain shown when no exit is needed.
		Thread.sleep(200);
		Phone.waitFor(FlashCanvas.class);

		// When the platform demands an exit, the MIDlet is expected to show the buy catalogue
		// containing the store address instead.
		buy(true);
		HelpScreen catalogue = (HelpScreen) Phone.waitFor(HelpScreen.class);
		assertEquals(FlashCardMidLet.FILE_BUY_CATALOGUE, catalogue.catalogueFile);
		assertTrue(text(catalogue).indexOf(FlashCardMidLet.BUY_URL) >= 0);
		Phone.choose("OK");
		Phone.waitFor(FlashCanvas.class);
	}

	@Test(expected = Exception.class)
	public void aMissingCatalogueCannotBeLoaded() throws Exception {
		// Loading an absent resource must throw.
		HelpScreen help = new HelpScreen(null);
		help.catalogueFile = "/res/missing.txt";
		help.load();
	}
}
