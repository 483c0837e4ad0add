package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.microemu.MIDletBridge;

import com.elmeno.ui.FlashCardMidLet;

/**
 * Test helper: drives the running MIDlet as a user does, through its screens, keys and menus.
 */
public class Phone {

	public static FlashCardMidLet midlet() {
		return (FlashCardMidLet) MIDletBridge.getCurrentMIDlet();
	}

	public static Displayable current() {
		return Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
	}

	/**
	 * Waits for a screen of the given class to be shown.
	 */
	public static Displayable waitFor(Class screen) throws Exception {
		// Polls up to 100 times at 50 ms, so a screen gets about 5 seconds to appear before the
		// assertion fails.
		for (int i = 0; i < 100 && !shows(screen); i++) Thread.sleep(50);
		assertTrue("shows " + current(), shows(screen));
		return current();
	}

	/**
	 * Compares by name, as the MIDlet started again after Exit has classes of its own.
	 */
	private static boolean shows(Class screen) {
		return current() != null && current().getClass().getName().equals(screen.getName());
	}

	/**
	 * Chooses the menu command with this label on the screen shown.
	 */
	public static void choose(String label) throws Exception {
		Displayable screen = current();
		Vector commands = new Vector();
		// Slot 0 holds the List's select command, or an empty string that the Command check skips,
		// so a select command wins over a menu command with the same label.
		commands.addElement(screen instanceof List ? field(screen, List.class, "selCommand") : "");
		// getDeclaredMethod finds only methods declared on the exact class given, so the lookup
		// goes to Displayable rather than the screen's subclass.
		Vector menu = (Vector) invoke(screen, Displayable.class, "getCommands");
		for (int i = 0; i < menu.size(); i++) commands.addElement(menu.elementAt(i));
		for (int i = 0; i < commands.size(); i++) {
			Object command = commands.elementAt(i);
			if (command instanceof Command && ((Command) command).getLabel().equals(label)) {
				((CommandListener) invoke(screen, Displayable.class, "getCommandListener")).commandAction((Command) command, screen);
				return;
			}
		}
		fail("no command " + label + " on " + screen);
	}

	/**
	 * Presses the key of a game action (Canvas.LEFT ...) on the canvas shown.
	 */
	public static void press(int gameAction) throws Exception {
		Canvas canvas = (Canvas) current();
		pressKey(canvas.getKeyCode(gameAction));
	}

	/**
	 * Hands the key to the emulator, which delivers it on its event thread as the keypad does, and
	 * waits until that thread has handled it.
	 */
	public static void pressKey(int keyCode) throws Exception {
		MIDletBridge.getMIDletAccess(midlet()).getDisplayAccess().keyPressed(keyCode);
		final boolean[] handled = { false };
		// callSerially runs after events already queued, so the flag is set only once the key has
		// been handled; the wait gives up after 100 × 20 ms = 2 seconds.
		Display.getDisplay(midlet()).callSerially(new Runnable() {
			public void run() { handled[0] = true; }
		});
		for (int i = 0; i < 100 && !handled[0]; i++) Thread.sleep(20);
		assertTrue("key " + keyCode + " handled", handled[0]);
	}

	public static CardDeck deck() throws Exception {
		return (CardDeck) field(midlet(), "deck");
	}

	public static Object field(Object o, String name) throws Exception {
		// Sees only fields declared on the runtime class itself, not inherited ones.
		return field(o, o.getClass(), name);
	}

	private static Object field(Object o, Class c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	private static Object invoke(Object o, Class c, String name) throws Exception {
		Method m = c.getDeclaredMethod(name, new Class[0]);
		m.setAccessible(true);
		return m.invoke(o, new Object[0]);
	}

	/**
	 * Paints the flash card screen into an image; true when it shows a red error.
	 */
	public static boolean paintsError() throws Exception {
		Image image = Image.createImage(current().getWidth(), current().getHeight());
		// The screen's own pending paint goes first, so the two don't share the card's images.
		((Canvas) current()).serviceRepaints();
		midlet().paint(image.getGraphics());
		return hasRed(image);
	}

	public static boolean hasRed(Image image) {
		int[] rgb = new int[image.getWidth() * image.getHeight()];
		image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
		for (int i = 0; i < rgb.length; i++) {
			// The alpha byte is masked off; only pure red 0xFF0000 counts, so darker reds are not
			// errors.
			if ((rgb[i] & 0xFFFFFF) == 0xFF0000) return true;
		}
		return false;
	}

	/**
	 * Shuffle's repaint reaches the flash card screen: its paint clears needsRedraw.
	 */
	public static void assertCommandsRepaint() throws Exception {
		choose("Shuffle");
		((Canvas) current()).serviceRepaints();
		assertEquals(Boolean.FALSE, field(midlet(), "needsRedraw"));
	}

	/**
	 * The kanji images of the flash card screen are those of this word.
	 */
	public static void assertKanjiShown(String kanji) throws Exception {
		Image[] shown = (Image[]) field(midlet(), "kanjiImages");
		// The style is set first so that the reference glyphs are rendered the way the screen
		// renders them.
		GlyphRenderer.setStyle('l');
		// Only the width of the first image is compared.
		assertEquals(GlyphRenderer.wrapGlyphs(kanji, 1000)[0].getWidth(), shown[0].getWidth());
	}

	/**
	 * Loads a built-in vocab file through the Vocab files menu.
	 */
	public static void load(int file) throws Exception {
		waitFor(FlashCanvas.class);
		choose("Vocab files");
		List list = (List) waitFor(List.class);
		// Selecting does not fire a command, so Select is chosen explicitly.
		list.setSelectedIndex(file, true);
		choose("Select");
		waitFor(FlashCanvas.class);
	}

	/**
	 * Sets the options list's flags, then chooses OK or Cancel.
	 */
	public static void options(boolean[] flags, String choice) throws Exception {
		choose("Options");
		((List) waitFor(List.class)).setSelectedFlags(flags);
		choose(choice);
		waitFor(FlashCanvas.class);
	}
}
