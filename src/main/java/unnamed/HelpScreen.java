package unnamed;

import com.elmeno.ui.FlashCardMidLet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * Shows the lines of a catalogue text file; OK returns to the screen it was opened from.
 */
public final class HelpScreen extends Form implements CommandListener {

	public String catalogueFile = null;

	private Displayable back;
	private String text = "";

	public HelpScreen(Displayable back) {
		super("Help");
		this.back = back;
		addCommand(new Command("OK", Command.OK, 1));
		setCommandListener(this);
	}

	/**
	 * Throws when the catalogue file can't be read.
	 */
	public void load() throws Exception {
		// catalogueFile must be set before this call. The file is read as an internal resource.
		text = TextFileReader.readText(catalogueFile, true);
	}

	public void layout() {
		// Appends without clearing, so a second call shows the text twice.
		String[] lines = StringSplitter.split(text, "\n");
		for (int i = 0; i < lines.length; i++) {
			append(lines[i] + "\n");
		}
	}

	public void commandAction(Command c, Displayable d) {
		// Returns to the screen given to the constructor.
		FlashCardMidLet.setDisplay(back);
	}
}
