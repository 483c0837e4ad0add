/*
 * Builds the About form, whose text is filled in only when setMidlet supplies the MIDlet whose
 * application properties it reads; its OK command then hands control back through the MIDlet's
 * show().
 */
package unnamed;

import com.elmeno.ui.FlashCardMidLet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * The About screen: the MIDlet's name, version and vendor, and the dictionary in use.
 */
public final class DictionaryScreen extends Form implements CommandListener {

	private String dictionary;
	private FlashCardMidLet midlet = null;

	public DictionaryScreen(String dictionary) {
		super("About");
		this.dictionary = dictionary;
		addCommand(new Command("OK", Command.OK, 1));
		setCommandListener(this);
	}

	public void setMidlet(FlashCardMidLet midlet) {
		this.midlet = midlet;
		// Clearing first means a second setMidlet call replaces the lines instead of appending
		// another copy.
		deleteAll();
		append(midlet.getAppProperty("MIDlet-Name") + "\n");
		append("Version " + midlet.getAppProperty("MIDlet-Version") + "\n");
		append(midlet.getAppProperty("MIDlet-Vendor") + "\n");
		append("Dictionary: " + dictionary + "\n");
	}

	/**
	 * Every command returns to the MIDlet, so setMidlet must have been called first because midlet
	 * starts null.
	 */
	public void commandAction(Command c, Displayable d) {
		midlet.show();
	}
}
