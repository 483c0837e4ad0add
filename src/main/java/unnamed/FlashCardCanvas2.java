/*
 * Shows one card together with its conjugated forms. A background thread redraws the canvas every
 * 200 ms: it draws a header with the base and selected form, the list from the VerbConjugator, and
 * a footer, first into an offscreen image and then onto the screen. Key presses and commands
 * change the display flags and regenerate the list under the same object lock that the drawing
 * holds. setWord must run before the canvas is shown; otherwise the conjugator is null and no
 * forms are produced. OK ends the loop and returns to the parent displayable.
 */
package unnamed;

import com.elmeno.ui.FlashCardMidLet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class FlashCardCanvas2 extends GameCanvas
implements Runnable, CommandListener {
	private Displayable parentDisplay = null;

	private boolean running = false;
	/**
	 * normalCommand is not added here because the canvas starts on the normal form, and the
	 * command for the current form is always kept off the menu.
	 */
	private Command okCommand, normalCommand, passiveCommand, potentialCommand, causativeCommand;

	private VerbConjugator conjugator;

	private Card currentWord, displayWord;

	private Card[] words;

	/**
	 * 0 is normal, 1 passive, 2 potential and 3 causative; switchForm and getFormName use the same
	 * numbering.
	 */
	private int formIndex;

	private boolean showKana, useAlternate, politeForm;

	private int screenWidth, screenHeight;

	private Thread thread;

	private Graphics screenGraphics;

	public FlashCardCanvas2(Displayable parent) {
		super(false);
		conjugator = null;

		currentWord = null;
		displayWord = null;
		words = null;

		formIndex = 0;

		showKana = false;
		useAlternate = false;
		politeForm = false;

		screenWidth = 0;
		screenHeight = 0;

		thread = null;
		screenGraphics = null;

		// Create commands
		okCommand = new Command("OK", Command.OK, 1);
		normalCommand = new Command("Normal", Command.SCREEN, 1);
		passiveCommand = new Command("Passive", Command.SCREEN, 1);
		potentialCommand = new Command("Potential", Command.SCREEN, 1);
		causativeCommand = new Command("Causative", Command.SCREEN, 1);
		addCommand(okCommand);
		setCommandListener(this);

		parentDisplay = parent;
	}

	// Set word to display
	public final void setWord(Card card) {
		currentWord = card;
		displayWord = currentWord;
		// The conjugator is created only on the first call; the select methods later point its
		// entry at the base or derived card.
		if (conjugator == null)
			conjugator = new VerbConjugator(displayWord);

		// Adjectives get no passive, potential or causative commands, so they stay on the normal
		// form.
		if (!currentWord.isAdjective()) {
			addCommand(passiveCommand);
			addCommand(potentialCommand);
			addCommand(causativeCommand);
		}
	}

	/**
	 * Swaps menu commands so every form except the current one is offered. Going from normal (0)
	 * to passive (1) removes passiveCommand, adds normalCommand back and sets formIndex to 1.
	 */
	private void switchForm(int newFormIndex) {
		// Remove the command of the newly selected form
		switch (newFormIndex) {
		case 0:
			removeCommand(normalCommand);
			break;
		case 1:
			removeCommand(passiveCommand);
			break;
		case 2:
			removeCommand(potentialCommand);
			break;
		case 3:
			removeCommand(causativeCommand);
			break;
		}

		// Restore the command of the previous form
		switch (formIndex) {
		case 0:
			addCommand(normalCommand);
			break;
		case 1:
			addCommand(passiveCommand);
			break;
		case 2:
			addCommand(potentialCommand);
			break;
		case 3:
			addCommand(causativeCommand);
			break;
		}

		formIndex = newFormIndex;
	}

	private synchronized void selectPassive() {
		switchForm(1);

		// Entry is reset to the base card so the derivation starts from it rather than from an
		// earlier derived form. It is then set to the result so the following refreshForms
		// conjugates the derived card.
		conjugator.entry = currentWord;
		displayWord = conjugator.passive();
		conjugator.entry = displayWord;
	}

	private synchronized void selectNormal() {
		switchForm(0);

		conjugator.entry = currentWord;
		displayWord = currentWord;
		conjugator.entry = displayWord;
	}

	private synchronized void selectPotential() {
		switchForm(2);

		conjugator.entry = currentWord;
		displayWord = conjugator.potential();
		conjugator.entry = displayWord;
	}

	private synchronized void selectCausative() {
		switchForm(3);

		conjugator.entry = currentWord;
		displayWord = conjugator.causative();
		conjugator.entry = displayWord;
	}

	/**
	 * Toggles under the lock so the render loop never draws a half-made change. UP switches kanji
	 * and romaji, DOWN switches polite and plain and regenerates the forms, and FIRE switches
	 * kana.
	 */
	public final void keyPressed(int keyCode) {
		try {
			synchronized (this) {
				int ga = getGameAction(keyCode);
				switch (ga) {
					case UP:
						toggleAlternate();
					break;
					case DOWN:
						togglePolite();
					break;
					case FIRE:
						toggleKana();
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A held FIRE is ignored so kana does not flicker on and off; other held keys toggle again on
	 * each repeat.
	 */
	public final void keyRepeated(int keyCode) {
		super.keyRepeated(keyCode);
		int ga = getGameAction(keyCode);
		switch (ga) {
		case FIRE:
			break;
		default:
			keyPressed(keyCode);
		}
	}

	public final void keyReleased(int keyCode) {
		super.keyReleased(keyCode);
	}

	/**
	 * Clearing thread ends the old loop through its identity check; showNotify then starts a fresh
	 * thread.
	 */
	public final void hideNotify() {
		running = false;
		thread = null;
	}

	public final void showNotify() {
		startThread();
	}

	private void toggleKana() {
		showKana = !showKana;
	}

	private void toggleAlternate() {
		useAlternate = !useAlternate;
	}

	private void togglePolite() {
		politeForm = !politeForm;

		// Update conjugator and refresh forms
		refreshForms();
	}

	private void startThread() {
		running = true;
		thread = new Thread(this);
		thread.start();
	}

	/**
	 * Clears running, waits for the render thread to finish its current pass and sleep, then
	 * returns to the parent screen.
	 */
	private void stopThread() {
		running = false;
		try {
			thread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		FlashCardMidLet.setDisplay(parentDisplay);
	}

	/**
	 * Copies the polite flag and rebuilds the word list from conjugator.entry. If this fails, the
	 * error is printed and the previous list stays.
	 */
	private void refreshForms() {
		try {
			synchronized (this) {
				conjugator.polite = politeForm;

				// Generate forms
				words = conjugator.conjugate();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void run() {
		running = true;
		screenGraphics = getGraphics();
		screenWidth = getWidth();
		screenHeight = getHeight();
		// The image matches the canvas size. Drawn at its centre point with VCENTER|HCENTER, it
		// covers the screen exactly.
		Image offscreenImage = Image.createImage(screenWidth, screenHeight);
		Graphics offscreenGraphics = offscreenImage.getGraphics();

		clearScreen(screenGraphics);
		flushGraphics();
		clearScreen(offscreenGraphics);

		// Generate forms
		refreshForms();

		// A loop whose canvas was hidden and shown again ends, leaving the new thread to draw.
		while (running && thread == Thread.currentThread()) {
			synchronized (this) {
				drawWords(offscreenGraphics);
				screenGraphics.drawImage(offscreenImage, screenWidth / 2, screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
			}
			// Flushed outside the lock: the flush waits for the event thread, which takes the lock for
			// keys.
			flushGraphics();

			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				stopThread();
			}
		}
	}

	/**
	 * OK returns before the refresh. Every other command selects a base form and then regenerates
	 * the list from it.
	 */
	public final void commandAction(Command c, Displayable d) {
		if (c == okCommand) {
			stopThread();
			return;
		}
		if (c == passiveCommand) {
			selectPassive();
		} else if (c == causativeCommand) {
			selectCausative();
		} else if (c == potentialCommand) {
			selectPotential();
		} else if (c == normalCommand) {
			selectNormal();
		}

		// Refresh the conjugated forms
		refreshForms();
	}

	private void clearScreen(Graphics graphics) {
		graphics.setColor(0,0,0);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
	}

	private boolean isWordChanged() {
		return currentWord != displayWord;
	}

	/**
	 * Returns the y of the divider. With height 200, spacing and curY start at 20; when a derived
	 * form is shown, both halve to 10 so the base word and derived word fit above the line. The
	 * finally block restores the 'k' style used by drawWords.
	 */
	private int drawHeader(Graphics graphics) {
		int spacing = screenHeight / 10;
		int curY = spacing;
		try {
			// draw normal form
			if (isWordChanged()) {
				curY /= 2;
				spacing /= 2;
				GlyphRenderer.setStyle('k');
				Image[] lines = GlyphRenderer.wrapGlyphs(currentWord.kanji, screenWidth);
				if (lines[0] != null) {
					graphics.drawImage(lines[0], screenWidth / 2, curY, Graphics.TOP | Graphics.HCENTER);
				}
				curY += lines[0].getHeight() + spacing;
			}

			// draw modified form
			GlyphRenderer.setStyle('l');
			Image[] lines = GlyphRenderer.wrapGlyphs(displayWord.kanji, screenWidth);
			if (lines[0] != null) {
				graphics.drawImage(lines[0], screenWidth / 2, curY, Graphics.TOP | Graphics.HCENTER);
			}
			curY += lines[0].getHeight() + spacing;

			// Draw dividing line
			graphics.setColor(150,150,255);
			graphics.drawLine(0, curY, screenWidth, curY);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			GlyphRenderer.setStyle('k');
		}

		return curY;
	}

	private void drawFooter(Graphics graphics) {
		Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		int fontHeight = font.getHeight();
		graphics.setFont(font);
		graphics.setColor(0xFFFFFF);
		// Adjectives show their Adj value. Verbs show their group on the right and the register on
		// the left; the form name is always centred.
		if (displayWord.adjective.length() > 0)
			graphics.drawString("Adj=\"" +
					displayWord.adjective + "\"", screenWidth, screenHeight - 1, Graphics.BASELINE | Graphics.RIGHT);
		else {
			graphics.drawString("VG=\"" +
					displayWord.type + "\"", screenWidth, screenHeight - 1, Graphics.BASELINE | Graphics.RIGHT);
			graphics.drawString("R=\"" + ((politeForm) ? "Polite" : "Plain") + "\"",
					0, screenHeight - 1, Graphics.BASELINE | Graphics.LEFT);
		}

		graphics.drawString(getFormName(), screenWidth / 2, screenHeight - 1, Graphics.BASELINE | Graphics.HCENTER);
	}

	/**
	 * An index outside 0 to 3 gives an empty name.
	 */
	private String getFormName() {
		String formName = "";
		switch (formIndex) {
			case 0:
				formName = "Normal";
			break;
			case 1:
				formName = "Passive";
			break;
			case 2:
				formName = "Potential";
			break;
			case 3:
				formName = "Causative";
			break;
		}

		return formName;
	}

	private void drawWords(Graphics graphics) {
		try {
			clearScreen(graphics);

			int curY = drawHeader(graphics);


			// The space below the divider is split into seven slots, and the first form sits one
			// slot down. For example, with height 200 and the divider at 60, each slot is 20 and
			// the first form is drawn at 80.
			int spaceHeight = (screenHeight - curY) / 7;
			curY += spaceHeight;


			String curWord;
			Image image, coloredImage;
			Image[] lines;
			for (int i = 0; i < words.length; i++) {
				// Kana is drawn with alpha enabled, while kanji and romaji turn it off.
				if (showKana) {
					curWord = words[i].kana;
					GlyphRenderer.enableAlpha();
				} else {
					GlyphRenderer.disableAlpha();
					if (useAlternate)
						curWord = words[i].romanji;
					else
						curWord = words[i].kanji;
				}

				// Render the necessary text
				GlyphRenderer.setStyle('k');
				lines = GlyphRenderer.wrapGlyphs(curWord, screenWidth);

				// Only the first wrapped line of each form is drawn, tinted yellow.
				image = lines[0];
				// Color the image
				coloredImage = ImageUtils.maskImage(image, 0xFFFF00);
				graphics.drawImage(coloredImage, screenWidth / 2, curY, Graphics.TOP | Graphics.HCENTER);
				curY += spaceHeight;
			}

			drawFooter(graphics);
		} catch (Exception e) {
			// The error text is drawn in red at the top left so a failure shows on the device, not
			// only in the log.
			graphics.setColor(255,0,0);
			graphics.drawString(e.toString(), 0, 0, Graphics.TOP | Graphics.LEFT);
			e.printStackTrace();
		}
	}
}
