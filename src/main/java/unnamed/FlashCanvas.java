package unnamed;

import com.elmeno.ui.FlashCardMidLet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The flash card screen: the MIDlet paints the card, and the keys browse, flip and toggle it.
 */
public final class FlashCanvas extends Canvas {

	private FlashCardMidLet midlet;

	public FlashCanvas(FlashCardMidLet midlet) {
		this.midlet = midlet;
	}

	protected void paint(Graphics g) {
		midlet.paint(g);
	}

	protected void keyPressed(int keyCode) {
		// Keys 1 and 3 are matched by key code first. Every other key goes through its game
		// action.
		if (keyCode == KEY_NUM1) {
			midlet.toggleHiragana();
		} else if (keyCode == KEY_NUM3) {
			midlet.toggleRomanji();
		} else {
			switch (getGameAction(keyCode)) {
				case LEFT: midlet.previousCard(); break;
				case RIGHT: midlet.nextCard(); break;
				case FIRE: midlet.flipCard(); break;
				case UP: midlet.toggleExampleState(); break;
				case DOWN: midlet.conjugate(); break;
			}
		}
		// Repaints after every key, including keys with no action.
		repaint();
	}
}
