package unnamed;

import com.elmeno.ui.FlashCardMidLet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Shows the application's name while the MIDlet initialises, then hands over to the flash card
 * screen.
 */
public final class SplashCanvas extends Canvas implements Runnable {

	private FlashCardMidLet midlet;
	private boolean started = false;

	public SplashCanvas(FlashCardMidLet midlet) {
		this.midlet = midlet;
	}

	protected void paint(Graphics g) {
		g.setColor(0x000000);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(0xFFFFFF);
		g.drawString(midlet.getAppProperty("MIDlet-Name"), getWidth() / 2, getHeight() / 3,
			Graphics.TOP | Graphics.HCENTER);
		g.drawString("Loading...", getWidth() / 2, getHeight() / 2, Graphics.TOP | Graphics.HCENTER);

		// Initialisation starts once the splash has been shown, off the UI thread.
		if (!started) {
			// Set before the thread starts, so a repaint during initialisation does not start a
			// second one.
			started = true;
			new Thread(this).start();
		}
	}

	public void run() {
		// initialise() finishes before the flash card screen is started.
		midlet.initialise();
		midlet.startFlash();
	}
}
