/*
 * Runs one quiz question at a time. start() advances the QuizSession and resets the selection,
 * result and clock. keyPressed moves the selection and answers on FIRE, passing the measured time
 * to session.answer, and paint draws the card, its choices and the verdict. The clock is kept as
 * elapsed plus an open clockStart: pause() folds the running stretch into elapsed and showNotify()
 * reopens it, so time off screen is not counted. After the last question the score is shown, and
 * any key or command calls FlashCardMidLet.endQuiz().
 */
package unnamed;

import com.elmeno.ui.FlashCardMidLet;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The quiz screen: UP and DOWN choose a meaning, FIRE answers, the next key goes on. Each
 * question's clock runs only while the canvas is shown.
 */
public final class QuizCanvas extends Canvas implements CommandListener {

	private QuizSession session;
	private Display display;

	private Command stopCommand = new Command("Stop", Command.STOP, 1);
	private Command okCommand = new Command("OK", Command.OK, 1);

	private int selected = 0;
	/**
	 * null while a question is open, else whether its answer was right.
	 */
	private Boolean result = null;
	private boolean finished = false;

	private long elapsed = 0;
	/**
	 * -1 means the clock is stopped; any value of 0 or more is the time the running stretch began.
	 */
	private long clockStart = -1;

	public QuizCanvas(QuizSession session, Display display) {
		this.session = session;
		this.display = display;
		addCommand(stopCommand);
		setCommandListener(this);
	}

	/**
	 * Shows the next question, or the score after the last one.
	 */
	public void start() {
		if (!session.hasNext()) {
			finished = true;
			// OK is added only at the end, beside Stop, and commandAction treats both the same.
			addCommand(okCommand);
		} else {
			session.next();
			selected = 0;
			result = null;
			elapsed = 0;
			clockStart = System.currentTimeMillis();
		}
		repaint();
	}

	public void pause() {
		if (clockStart >= 0) {
			// Example: the clock starts at 1000, is paused at 4000, resumes at 9000 and is
			// answered at 10000, which gives 3000 + 1000 = 4000 ms.
			elapsed += System.currentTimeMillis() - clockStart;
			clockStart = -1;
		}
	}

	protected void showNotify() {
		// The clock restarts only for an open question whose clock is not already running, so a
		// repeated showNotify, or one after answering, adds no time.
		if (result == null && !finished && clockStart < 0) clockStart = System.currentTimeMillis();
	}

	protected void keyPressed(int keyCode) {
		if (finished) {
			FlashCardMidLet.endQuiz();
			return;
		}
		// Once a question is answered, any key moves on to the next one.
		if (result != null) {
			start();
			return;
		}
		switch (getGameAction(keyCode)) {
			// Adding length - 1 instead of subtracting 1 keeps the index non-negative: with 4
			// choices, 0 wraps to 3.
			case UP: selected = (selected + session.choices.length - 1) % session.choices.length; break;
			case DOWN: selected = (selected + 1) % session.choices.length; break;
			case FIRE:
				// Stopping the clock first makes elapsed include the time up to this key press.
				pause();
				boolean right = session.answer(selected, elapsed);
				result = new Boolean(right);
				if (FlashCardMidLet.isSoundOn()) (right ? AlertType.CONFIRMATION : AlertType.ERROR).playSound(display);
				break;
		}
		repaint();
	}

	public void commandAction(Command c, Displayable d) {
		FlashCardMidLet.endQuiz();
	}

	protected void paint(Graphics g) {
		int width = getWidth();
		int y = getHeight() / 10;
		g.setColor(0x000000);
		g.fillRect(0, 0, width, getHeight());
		g.setColor(0xFFFFFF);
		Font f = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		g.setFont(f);
		try {
			if (finished) {
				g.drawString("Score: " + session.correct + "/" + session.asked, width / 2, y,
					Graphics.TOP | Graphics.HCENTER);
				return;
			}
			Card card = session.getCard();
			GlyphRenderer.setStyle('l');
			GlyphRenderer.disableAlpha();
			y = ImageUtils.drawStacked(GlyphRenderer.wrapGlyphs(card.kanji, width), g, y) + 4;
			y = ImageUtils.drawStacked(GlyphRenderer.wrapGlyphs(card.kana, width), g, y) + 4;

			for (int i = 0; i < session.choices.length; i++) {
				g.drawString(((i == selected) ? "> " : "  ") + session.choices[i], 2, y, Graphics.TOP | Graphics.LEFT);
				y += f.getHeight();
			}
			if (result != null) {
				boolean right = result.booleanValue();
				Image image = ImageUtils.loadImage(right ? FlashCardMidLet.IMAGE_CORRECT : FlashCardMidLet.IMAGE_WRONG, true);
				g.drawImage(image, width / 2, y, Graphics.TOP | Graphics.HCENTER);
				g.drawString(right ? "Right" : "Wrong", width / 2, y + image.getHeight(), Graphics.TOP | Graphics.HCENTER);
			}
		} catch (Exception e) {
			g.setColor(0xFF0000);
			g.drawString(e.toString(), 0, 0, Graphics.TOP | Graphics.LEFT);
		}
	}
}
