/*
 * Runs a MIDP flashcard application. The MIDlet builds the flash card canvas and its menu, routes
 * the commands of every screen it creates through commandAction, and draws the current card of a
 * CardDeck in paint. A static state value decides which canvas startApp shows and which one
 * repaint refreshes, while exampleIndex separately picks the example form. init must run first,
 * because it creates the Settings that startApp checks for null, that loadSettings reads, and that
 * pauseApp and destroyApp write back. initialise then fills the display flags and loads the deck
 * that paint, navigation and quiz mode all dereference.
 */
package com.elmeno.ui;

import com.elmeno.Settings;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.Card;
import unnamed.DictionaryScreen;
import unnamed.SplashCanvas;
import unnamed.VocabLoader;
import unnamed.RomajiConverter;
import unnamed.QuizCanvas;
import unnamed.ImageUtils;
import unnamed.GlyphRenderer;
import unnamed.FlashCardCanvas;
import unnamed.FlashCanvas;
import unnamed.QuizSession;
import unnamed.HelpScreen;
import unnamed.CardDeck;
import unnamed.FlashCardCanvas2;

/**
 * The MIDlet is its own CommandListener for the flash canvas, the options list and the built-in
 * file list, so commandAction tells commands apart only by object identity.
 */
public class FlashCardMidLet extends MIDlet
    implements CommandListener {
			/**
			 * Initially we're in this state, giving splash screen info.
			 */

			public static final int STATE_SPLASH = 0;
			/**
			 * Then we're in flash state for doing flashcard stuff with card contents.
			 */

			public static final int STATE_FLASH = 1;
			/**
			 * Finally we go into quiz state.
			 */

			public static final int STATE_QUIZ = 2;
			/**
			 * State for dealing with explain messages.
			 */

			public static final int STATE_EXPLAIN = 3;
			/**
			 * State that means we're doing our destroy.
			 */

			public static final int STATE_DESTROY = 4;
			/**
			 * Setting this state means we're loading a vocab file.
			 */

			public static final int STATE_LOADING = 5;
			/**
			 * This state is for showing the word list on the screen.
			 */

			public static final int STATE_WORDLIST = 6;
			/**
			 * This denotes showing example Kanji/Kana.
			 */

			public static final int STATE_EXAMPLE_KANJI = 0;
			/**
			 * This denotes showing example Kana/Hiragana only.
			 */

			public static final int STATE_EXAMPLE_HIRAGANA = 1;
			/**
			 * This denotes showing Kana example in Romaji.
			 */

			public static final int STATE_EXAMPLE_ROMAJI = 2;

			/**
			 * Below this screen height the spacing between lines is reduced.
			 */
			public static final int SCREEN_HEIGHT_THRESHOLD = 220;

			/**
			 * Both catalogue paths are resource names handed to HelpScreen.catalogueFile, one by
			 * showHelp and one by openBuyPage.
			 */
			public static final String FILE_HELP_CATALOGUE = "/res/catalogue_jlpt3.txt";
			public static final String FILE_BUY_CATALOGUE = "/res/catalogue_buy.txt";
			public static final String BUY_URL = "http://wap.vocabstore.example/";
			/**
			 * getVocabFile joins the directory and the file name with no separator, so the
			 * trailing slash is required: "/vocab/" plus "JLPT3-1.xml" gives "/vocab/JLPT3-1.xml".
			 */
			public static final String FILE_DIR_VOCAB = "/vocab/";
			
	/**
	 * These are our screens.
	 */

	private static Display display = null;	
	/**
	 * The screens are static so that the static methods endQuiz, setDisplay and showHelp can reach
	 * them without an instance.
	 */
	private static SplashCanvas splashCanvas = null;
	private static FlashCanvas flashCanvas = null;
	private static DictionaryScreen dictionaryScreen = null;
	/**
	 * A new session and quiz canvas replace these on every startQuizMode.
	 */
	private static QuizSession quizSession = null;
	private static QuizCanvas quizCanvas = null;
	private static FlashCardCanvas2 conjugationScreen = null;
	private static FlashCardCanvas wordListCanvas = null;
	/**
	 * The constructor overwrites this with STATE_SPLASH, so the first startApp shows the splash
	 * canvas.
	 */
	private static int state = STATE_FLASH;
	/**
	 * Holds one of the STATE_EXAMPLE_* values, which reuse the numbers 0 to 2 but are never
	 * compared with state; toggleExampleState cycles it.
	 */
	private static int exampleIndex = STATE_EXAMPLE_KANJI;
	/**
	 * When set, paint shows "Sending..." in the footer instead of the deck file name; eventRaised
	 * clears it.
	 */
	private static boolean sending = false;

	/**
	 * Set by every card change and option change; paint rebuilds the kanji and kana glyph images
	 * only while this is true and clears it at the end.
	 */
	private boolean needsRedraw = true;

	/**
	 * Images for drawing the kanji and kana.
	 */

	private Image[] hiraganaImages;
	/**
	 * These glyph images are cached between paints and stay null until the first paint that runs
	 * with needsRedraw set.
	 */
	private Image[] kanjiImages;
	/**
	 * Holds only the most recently drawn example line.
	 */
	private Image exampleImage;
	/**
	 * Null until initialise or a vocab load succeeds.
	 */
	private CardDeck deck = null;

	/**
	 * These are the options that configure the card view.
	 */
	private boolean showFace = true;
	/**
	 * The seven show flags and soundOn share one order in showCardOptions, applyOptions and the
	 * settings keys.
	 */
	private boolean showKanji = true;
	private boolean showHiragana = true;
	private boolean showRomanji = false;
	private boolean showVerbGroup = true;
	private boolean showExamples = true;
	private boolean showCardCount = true;
	private boolean showCardStats = true;
	/**
	 * Static so that the static isSoundOn can report it.
	 */
	private static boolean soundOn = true;

	/**
	 * These are our command buttons available on the entry screen.
	 */
	private Command exitCommand = new Command("Exit", Command.EXIT, 1);
	/**
	 * Each Command is a distinct object, and commandAction matches it with ==, so two commands
	 * labelled "Cancel" can still lead to different handling.
	 */
	private Command optionsCommand = new Command("Options", Command.SCREEN, 2);
	private Command shuffleCommand = new Command("Shuffle", Command.ITEM, 1);
	private Command sortBySpeedCommand = new Command("Sort by speed", Command.ITEM, 1);
	private Command sortByNeedCommand = new Command("Sort by need", Command.ITEM, 1);
	private Command quizCommand = new Command("Quiz", Command.SCREEN, 1);
	private Command wordListCommand = new Command("Word list", Command.ITEM, 1);
	private Command vocabFilesCommand = new Command("Vocab files", Command.SCREEN, 1);
	private Command aboutCommand = new Command("About", Command.SCREEN, 1);
	private Command helpCommand = new Command("Help", Command.SCREEN, 1);
	private Command buyCommand = new Command("Buy", Command.SCREEN, 1);
	/**
	 * OK and Cancel belong to the options list: OK applies the checked flags, Cancel drops them.
	 */
	private Command okCommand = new Command("OK", Command.OK, 1);
	private Command cancelCommand = new Command("Cancel", Command.CANCEL, 1);

	/**
	 * Used by the built-in file list; selectCommand is set as that list's select command.
	 */
	private Command cancelBuiltInCommand = new Command("Cancel", Command.CANCEL, 1);
	private Command selectCommand = new Command("Select", Command.OK, 1);

	/**
	 * File types for getFileNameFromRomanji.
	 */
	public static final int FILE_TYPE_KANJI = 0;
	/**
	 * FILE_TYPE_KANJI and FILE_TYPE_HIRAGANA choose the suffix used by getFileNameFromRomanji.
	 */
	public static final int FILE_TYPE_HIRAGANA = 1;
	public static final int FILE_TYPE_EXAMPLE = 2;

	/**
	 * These are user-settable options, through the options menu.
	 */
	private List optionsList;

    /**
     * This is the list for selecting built-in files.
     */
    private List builtInList;
    
    /*
     * Stored user ID and password.
     */
    public static String userId = "";
    /**
     * Filled from the UID and PWD settings keys by loadSettings.
     */
    public static String userPassword = "";
    public static final String sha1Salt = "";

	/**
	 * Names of the vocab files bundled with the application.
	 */
	private static String[] builtInVocabFiles = null;

	/**
	 * Builds the screens but loads nothing, because settings and the deck come later from init and
	 * initialise.
	 */
	public FlashCardMidLet() {

		// The order here is the order of builtInList, whose selected index handleVocabBuiltInLoad
		// uses to pick a name.
		builtInVocabFiles = new String[] { "JLPT3-1.xml",  "JLPT3-2.xml", "JLPT3-3.xml" };
		
		display = Display.getDisplay(this);
		flashCanvas = new FlashCanvas(this);
		flashCanvas.setCommandListener(this);
		flashCanvas.addCommand(exitCommand);
		flashCanvas.addCommand(optionsCommand);
		flashCanvas.addCommand(shuffleCommand);
		flashCanvas.addCommand(sortBySpeedCommand);
		flashCanvas.addCommand(sortByNeedCommand);
		flashCanvas.addCommand(quizCommand);
		flashCanvas.addCommand(wordListCommand);

		flashCanvas.addCommand(vocabFilesCommand);

		flashCanvas.addCommand(aboutCommand);
		flashCanvas.addCommand(helpCommand);
		flashCanvas.addCommand(buyCommand);

		splashCanvas = new SplashCanvas(this);

		// startApp switches on this, so the splash canvas appears first.
		state = STATE_SPLASH;

	}

	/**
	 * vocabInternal is passed as the third argument of VocabLoader.load; handleVocabBuiltInLoad
	 * sets it to true and loadVocabFile sets it to false.
	 */
	private static boolean vocabInternal = true;
	private static String vocabDirectory = FILE_DIR_VOCAB;
	private static String vocabFileName = "JLPT3-1.xml";

	/**
	 * A null value marks the MIDlet as not yet initialised, both for startApp and after
	 * destroyApp.
	 */
	private static Settings settings = null;
	/**
	 * Loads stored settings and then the romaji mappings; any mapping failure is rethrown as
	 * MIDletStateChangeException, so startApp fails with it.
	 */
	public void init() throws MIDletStateChangeException {
		settings = new Settings();
		settings.load();

		try {
			RomajiConverter.loadMappings();
		} catch (Exception e) {
			e.printStackTrace();
			throw new MIDletStateChangeException(e.toString());
		}
	}
	/**
	 * Any state other than flash, quiz or splash, such as the word list or loading, returns early
	 * and leaves the current Displayable on screen.
	 */
	public void startApp() throws MIDletStateChangeException {
		Canvas c = null;
	
		// Runs init only once, so resuming after pauseApp does not reload settings.
		if (settings == null) {
			init();
		}
	
		switch (state) {
			case STATE_FLASH: c = flashCanvas; break;
			case STATE_QUIZ: c = quizCanvas; break;
			case STATE_SPLASH: c = splashCanvas; break;
			default: return; // Don't change screens
		}
		display.setCurrent(c);
	}
	/**
	 * PauseApp occurs during incoming calls, for example.
	 */
	public void pauseApp() {
		// Pauses a running quiz before storing the display flags; saveSettings only fills the
		// in-memory settings, so settings.save() must follow it. A failing save is only printed.
		try {
			if (state == STATE_QUIZ) {
				quizCanvas.pause();
			}
			saveSettings();
			settings.save();
		} catch (Settings.RMSException e) { e.printStackTrace(); }
	}
	public void destroyApp(boolean incoming) {
		// Set before anything else so that paint returns at once and repaint's switch falls
		// through to its default.
		state = STATE_DESTROY;

		try {
			saveSettings();
			settings.save();
		} catch (Settings.RMSException e) { }

		display.setCurrent(null);
		flashCanvas = null;
		quizCanvas = null;
		deck = null;
		settings = null;
	}
	/**
	 * Returns the settings.
	 */
	public static Settings MidletSettings() { return settings; }

	/**
	 * Repaints the canvas of the current state.
	 */

	public void repaint() {
		// Unlike startApp, this switch includes the word list, so commands issued while the word
		// list is shown repaint that canvas.
		Canvas c = null;
	
		switch(state) {
			case STATE_FLASH: c = flashCanvas; break;
			case STATE_SPLASH: c = splashCanvas; break;
			case STATE_QUIZ: c = quizCanvas; break;
			case STATE_WORDLIST: c = wordListCanvas; break;
			default: return;
		}
		c.repaint();
	}
	public static boolean isVocabInternal() {
		return vocabInternal;
	}
	/**
	 * With the defaults this gives "/vocab/JLPT3-1.xml".
	 */
	public static String getVocabFile() {
		return vocabDirectory + vocabFileName;
	}
	public static String getVocabDirectory() {
		return vocabDirectory;
	}
	/**
	 * Turn a Romanji name into a file name, e.g. '12345' to '/vocab/12345.png'.
	 */
	public static String getFileNameFromRomanji(String romanji, int type) {
		// The name follows the current vocabDirectory; for example "abc" becomes "/vocab/abc.png"
		// as kanji or "/vocab/abc.hg.png" as hiragana.
		String fileName = null;

		switch (type) {
			case FILE_TYPE_KANJI:
				fileName = getVocabDirectory() + romanji + ".png";
			break;

			case FILE_TYPE_HIRAGANA:
				fileName = getVocabDirectory() + romanji + ".hg.png";
			break;

			case FILE_TYPE_EXAMPLE:
			break;
		}
		return fileName;
	}
	/**
	 * Formats a double, truncated to the given number of decimals.
	 */
	public static String doubleToString(double d, int afterPoint) {
		// The value is scaled by ten to the power afterPoint, cast to long to drop the rest, and
		// scaled back; for example 3.14159 with 2 gives factor 100, bigVal 314 and d = 3.14.
		long factor = 1;
		for (int i = 0; i < afterPoint; i++) {
			factor *= 10;
		}
		long bigVal = (long) (d * factor);
		d = (double) bigVal / factor;

		String s = Double.toString(d);
		// The cut ends afterPoint characters past the point, clamped to the string length; "2.5"
		// with 2 gives len 4, which is clamped to 3, so no zeros are padded.
		int len = s.indexOf(".") + 1 + afterPoint;
		if (len > s.length()) {
			len = s.length();
		}
		return s.substring(0, len);
	}
	/**
	 * Whether sounds are enabled.
	 */
	public static boolean isSoundOn() { return soundOn; }

	/**
	 * startQuizMode calls this as well, so each quiz begins on a shuffled deck.
	 */
	public void shuffleCards() {
		deck.shuffle();
		needsRedraw = true;
	}
	/**
	 * Lays out the card top-down with a running y value, vindex. The face shows kanji, kana,
	 * romaji and examples, with the verb group in the bottom-right corner; the back shows the
	 * meaning and the example meaning. The footer and the stats row follow. Any exception is drawn
	 * in red in place of the card.
	 */
	public void paint(Graphics g) {

		/**
		 * We don't want anything more to happen after the destroy app is called!
		 */
		if (state == STATE_DESTROY) {
			return;
		}

		try {

			int vindex = 0;
			// The size always comes from flashCanvas, whatever Graphics is passed in.
			int screenHeight = flashCanvas.getHeight();
			int screenWidth = flashCanvas.getWidth();
			int spacing = 10;

			// Clears the screen to black, then draws the text in white.
			g.setColor(0x000000);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.setColor(0x00FFFFFF);

			// A screen 176 pixels high uses 2-pixel gaps between blocks; a screen 320 high keeps
			// the 10-pixel gap.
			if (screenHeight < SCREEN_HEIGHT_THRESHOLD) {
				spacing = 2;
			}

			Card workingCard = deck.getCurrentCard();

			/**
			 * Start focus at the top centre of the screen.
			 */
			vindex = screenHeight / 10;

			if (showFace) {
				// Style 'l' with alpha off is used for the face glyphs; the example block below
				// switches the style to 'k'.
				GlyphRenderer.setStyle('l');
				GlyphRenderer.disableAlpha();

				if (showKanji) {
					/**
					 * The glyph images are only rebuilt when a redraw is needed.
					 */
					if (needsRedraw) {
						// wrapGlyphs returns one image per wrapped line. Each line is centred
						// horizontally, for example at (240 - 180) / 2 = 30 on a screen 240 wide.
						kanjiImages = GlyphRenderer.wrapGlyphs(workingCard.kanji, screenWidth);
					}
					// Each line moves vindex down by its own height, and one spacing gap follows
					// the whole block.
					for (int i = 0; i < kanjiImages.length; i ++) {
						g.drawImage(kanjiImages[i], (screenWidth - kanjiImages[i].getWidth()) / 2,
							vindex, Graphics.TOP | Graphics.LEFT);
						vindex += kanjiImages[i].getHeight();
					}
					vindex += spacing;
				}

				if (showHiragana) {
					if (needsRedraw) {
						hiraganaImages = GlyphRenderer.wrapGlyphs(workingCard.kana, screenWidth);
					}
					for (int i = 0; i < hiraganaImages.length; i ++) {
						g.drawImage(hiraganaImages[i], (screenWidth - hiraganaImages[i].getWidth()) / 2,
							vindex, Graphics.TOP | Graphics.LEFT);
						vindex += hiraganaImages[i].getHeight();
					}
					vindex += spacing;
				}

				if (showRomanji) {
					g.drawString(workingCard.romanji, screenWidth / 2, vindex,
						Graphics.TOP | Graphics.HCENTER);
					vindex += g.getFont().getHeight();
					vindex += spacing;
				}

				// The verb group sits in the bottom-right corner: its x is the width minus the
				// text width minus 1, anchored BOTTOM|LEFT, so the text ends 1 pixel inside the
				// edge.
				if (showVerbGroup) {
					Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
					g.setFont(f);
					String vg = "";
					if (workingCard.type.length() > 0) vg = "VG=" + workingCard.type;
					// Checked after the type, so a card with type "1" and adjective "i" shows
					// "A=i".
					if (workingCard.adjective.length() > 0) vg = "A=" + workingCard.adjective;
					if (vg.length() > 0) {
						g.drawString(vg, screenWidth - f.stringWidth(vg) - 1, screenHeight - 1,
							Graphics.BOTTOM | Graphics.LEFT);
					}
				}

				if (showExamples && workingCard.exampleCount() > 0) {
					GlyphRenderer.setStyle('k');
					// An empty text for the chosen form falls back to the kanji of the first
					// example.
					String exampleText = exampleText(exampleIndex, workingCard);
					if (exampleText.equals("")) exampleText = workingCard.getExampleKanji(0);

					// Example images are rebuilt on every paint and are not cached. Each line is
					// masked with 0xFFFF00 and followed by its own spacing gap.
					Image[] images = GlyphRenderer.wrapGlyphs(exampleText, screenWidth);
					for (int i = 0; i < images.length; i ++) {
						exampleImage = images[i];
						exampleImage = ImageUtils.maskImage(exampleImage, 0xFFFF00);
						g.drawImage(exampleImage, (screenWidth - exampleImage.getWidth()) / 2,
							vindex, Graphics.TOP | Graphics.LEFT);
						vindex += exampleImage.getHeight();
						vindex += spacing;
					}
				}

			/**
			 * Back of the card.
			 */
			} else {
				Image[] images;
				// The meaning is wrapped in a large proportional font and stacked from y = 60;
				// drawStacked returns the next free y, where the example meaning continues.
				Font f = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE);

				images = ImageUtils.renderWrapped(workingCard.meaning, f, screenWidth, screenHeight);
				vindex = ImageUtils.drawStacked(images, g, 60);

				if (showExamples && workingCard.exampleCount() > 0) {
					f = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
					images = ImageUtils.renderLines(workingCard.getExampleMeaning(0), f, screenWidth, 0xFFFF00);
					vindex = ImageUtils.drawStacked(images, g, vindex);
				}
			}

			if (showCardCount) {
				g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
				// currentIndex is zero-based, so the first card of 25 reads "1/25".
				g.drawString((deck.currentIndex + 1) + "/" + deck.size(), 0, screenHeight - 1,
					Graphics.BOTTOM | Graphics.LEFT);
			}

			// This font is set even when the card count is hidden, so the centred footer always
			// uses the small system font.
			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
			if (sending) {
				g.drawString("Sending...", screenWidth / 2, screenHeight - 1,
					Graphics.BOTTOM | Graphics.HCENTER);
			} else {
				g.drawString(deck.fileName , screenWidth / 2, screenHeight - 1,
					Graphics.BOTTOM | Graphics.HCENTER);
			}

			if (showCardStats) {
				drawStats(workingCard, g);
			}

		} catch (Exception e) {
			// Draws the exception text at the top and its message, if any, 50 pixels below it.
			Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			String s = e.toString();
			String msg = e.getMessage();

			g.setColor(0xff, 0x00, 0x00);
			g.setFont(f);
			g.drawString(s, 0, 0, Graphics.TOP | Graphics.LEFT);
			if (msg != null) g.drawString(msg, 0, 50, Graphics.TOP | Graphics.LEFT);
		}
		// Cleared after both success and failure, so the cached glyph images are not rebuilt until
		// the next change sets the flag again.
		needsRedraw = false;
	}

	/**
	 * Use this function to access the example text.
	 */
	private static String exampleText(int exampleIndex, Card c) {
		// Always reads example 0 of the card; an exampleIndex outside the three modes yields
		// "n.a.".
		String exampleText = null;

		switch (exampleIndex) {
			case STATE_EXAMPLE_KANJI:
				exampleText = c.getExampleKanji(0);
			break;
			case STATE_EXAMPLE_HIRAGANA:
				exampleText = c.getExampleHiragana(0);
			break;
			case STATE_EXAMPLE_ROMAJI:
				exampleText = c.getExampleRomanji(0);
			break;

			default: exampleText = "n.a.";
		}
		return exampleText;
	}

	public final static String IMAGE_CORRECT = "/res/correct.png";
	public final static String IMAGE_WRONG = "/res/wrong.png";

	/**
	 * Loads both icons on each call and scales them to the width of "X" and the font height.
	 * Correct stats are drawn on the left and wrong stats on the right, with the averages divided
	 * by 1000, so 2500 prints as "avg:2.5".
	 */
	private static void drawStats(Card card, Graphics g) throws Exception {
		Font f = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

		int textHeight = f.getHeight();
		String correctString = String.valueOf(card.stats.correctCount) + " avg:" + card.stats.correctAverage / 1000D;
		String wrongString = String.valueOf(card.stats.wrongCount) + " avg:" + card.stats.wrongAverage / 1000D;
		int correctWidth = f.stringWidth(correctString);
		int wrongWidth = f.stringWidth(wrongString);
		int symbolWidth = f.stringWidth("X");

		Image correctImage = ImageUtils.loadImage(IMAGE_CORRECT, true);
		Image wrongImage = ImageUtils.loadImage(IMAGE_WRONG, true);
		correctImage = ImageUtils.scaleImage(correctImage, symbolWidth, textHeight);
		wrongImage = ImageUtils.scaleImage(wrongImage, symbolWidth, textHeight);

		g.drawImage(correctImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		// The wrong icon is right-anchored one pixel left of where the right-aligned wrong text
		// begins.
		g.drawImage(wrongImage, g.getClipWidth() - wrongWidth - 1, 0, Graphics.TOP | Graphics.RIGHT);
		g.drawString(correctString, symbolWidth + 1, 0, Graphics.TOP | Graphics.LEFT);
		g.drawString(wrongString, g.getClipWidth(), 0, Graphics.TOP | Graphics.RIGHT);

	}

	/**
	 * Repaints after every command. After Exit, state is STATE_DESTROY, so repaint does nothing.
	 */
	public void commandAction(Command c, Displayable d) {
		if (c == exitCommand) {
			// destroyApp runs first so that the settings are saved before notifyDestroyed.
			this.destroyApp(true);
			this.notifyDestroyed();

		} else if (c == optionsCommand) {
			this.showCardOptions();

		} else if (c == shuffleCommand) {
			this.shuffleCards();

		} else if (c == sortBySpeedCommand) {
			// The deck sorts with code 0 for "Sort by speed" and code 2 for "Sort by need".
			this.deck.sort(0);

		} else if (c == sortByNeedCommand) {
			this.deck.sort(2);

		} else if (c == quizCommand) {
			this.startQuizMode();

		} else if (c == vocabFilesCommand) {
			this.showVocabOptions();

		} else if (c == okCommand) {
			// The options are read from optionsList before the flash canvas returns; Cancel skips
			// this and keeps the old flags.
			this.applyOptions();
			display.setCurrent(flashCanvas);

		} else if (c == cancelCommand) {
			display.setCurrent(flashCanvas);

		} else if (c == cancelBuiltInCommand) {
			display.setCurrent(flashCanvas);

		} else if (c == selectCommand) {
			this.handleVocabBuiltInLoad();

		} else if (c == aboutCommand) {
			this.showAbout();

		} else if (c == helpCommand) {
			this.showHelp();

		} else if (c == wordListCommand) {
			this.handleWordList();

		} else if (c == buyCommand) {
			this.openBuyPage();

		}

		this.repaint();
	}
	/**
	 * A new HelpScreen is made on each call and shown before its catalogue is loaded and laid out;
	 * load failures are only printed.
	 */
	private static void showHelp() {
		HelpScreen helpScreen = new HelpScreen(flashCanvas);
		try {
			display.setCurrent(helpScreen);
			helpScreen.catalogueFile = FILE_HELP_CATALOGUE;
			helpScreen.load();
			helpScreen.layout();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * The purchase catalogue is shown when platformRequest returns true, which in MIDP means the
	 * MIDlet must exit before the request is serviced, or when the platform has no handler and
	 * throws ConnectionNotFoundException.
	 */
	private void openBuyPage() {
		boolean showCatalogue = false;
		
		try {
			showCatalogue = this.platformRequest(BUY_URL);
		} catch (ConnectionNotFoundException e) {
			e.printStackTrace();
			showCatalogue = true;
		}
		if (showCatalogue) {
			try {
				HelpScreen helpScreen = new HelpScreen(flashCanvas);
				display.setCurrent(helpScreen);
				helpScreen.catalogueFile = FILE_BUY_CATALOGUE;
				helpScreen.load();
				helpScreen.layout();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	private void showAbout() {
		// The about screen is created once and reused; only its MIDlet reference is set again on
		// each call.
		if (dictionaryScreen == null) dictionaryScreen = new DictionaryScreen("EJ");
		dictionaryScreen.setMidlet(this);
		display.setCurrent(dictionaryScreen);
	}
	public void startFlash() {
		this.endQuiz();
	}

	/**
	 * The state is set before the quiz canvas exists, so pauseApp then calls quizCanvas.pause. A
	 * new session and canvas are made each time, and the canvas is shown before start.
	 */
	public void startQuizMode() {
		state = STATE_QUIZ;
		this.shuffleCards();
		quizSession = new QuizSession(deck);
		quizCanvas = new QuizCanvas(quizSession, display);
		display.setCurrent(quizCanvas);
		quizCanvas.start();
	}
	/**
	 * Leaves quizCanvas in place; only the state and the current screen change.
	 */
	public static void endQuiz() {
		state = STATE_FLASH;
		display.setCurrent(flashCanvas);
	}
	public void handleWordList() {
		// With this state, repaint targets the word list; setDisplay restores STATE_FLASH when the
		// flash canvas is handed back.
		state = STATE_WORDLIST;
		wordListCanvas = new FlashCardCanvas(deck, flashCanvas);
		display.setCurrent(wordListCanvas);
	}
	public void conjugate() {
		/**
		 * Conjugation is only offered for "i" adjectives and verbs of groups 1 to 3.
		 */
		Card workingCard = deck.getCurrentCard();
		// Matches an adjective equal to "i" or a type starting with 1, 2 or 3; a card of type "3"
		// qualifies, while one of type "5" gets the two-second info alert instead.
		if (workingCard.adjective.equals("i") ||
			workingCard.type.startsWith("1") || workingCard.type.startsWith("2") || workingCard.type.startsWith("3")) {
				conjugationScreen = new FlashCardCanvas2(flashCanvas);
				conjugationScreen.setWord(workingCard);
				display.setCurrent(conjugationScreen);
		} else {
            Alert al = new Alert("Conjugation");
            al.setString("Only available for \"i\" adjectives and verbs");
            al.setTimeout(2000);
            al.setType(AlertType.INFO);
            display.setCurrent(al, flashCanvas);
		}
	}
	public void previousCard() {
		deck.previous();
		needsRedraw = true;
	}
	public void nextCard() {
		deck.next();
		needsRedraw = true;
	}
	public void flipCard() {
		showFace = !showFace;
		needsRedraw = true;
	}
	public void toggleHiragana() {
		showHiragana = !showHiragana;
		needsRedraw = true;
	}
	public void toggleRomanji() {
		showRomanji = !showRomanji;
		needsRedraw = true;
	}
	/**
	 * Advances exampleIndex cyclically from kanji to hiragana to romaji and back, skipping forms
	 * whose text is empty. After three tries it stops, so a card with all three forms empty ends
	 * on the index it started with, for example 1, 2, 0.
	 */
	public void toggleExampleState() {
		String exampleText = null;
		/**
		 * Number of example strings tested, so that a card without any example text
		 * does not keep us looping.
		 */
		int testCount = 0;

		do {
			exampleIndex ++;
			if (exampleIndex > STATE_EXAMPLE_ROMAJI)
				exampleIndex = STATE_EXAMPLE_KANJI;

			exampleText = exampleText(exampleIndex, deck.getCurrentCard());
			testCount ++;

		} while (exampleText.equals("") && testCount < 3);

		needsRedraw = true;
	}
	private void applyOptions() {
		// The eight slots follow the item order of showCardOptions, and getSelectedFlags
		// overwrites each slot with the list's current selection.
		boolean[] flags = { false, false, false, false, false, false, false, true };
		optionsList.getSelectedFlags(flags);
		showKanji = flags[0];
		showHiragana = flags[1];
		showRomanji = flags[2];
		showVerbGroup = flags[3];
		showExamples = flags[4];
		showCardCount = flags[5];
		showCardStats = flags[6];
		soundOn = flags[7];
		needsRedraw = true;
	}
	/**
	 * Only fills the in-memory settings; the callers pauseApp and destroyApp then call
	 * settings.save().
	 */
	private void saveSettings() {
		/**
		 * Booleans are stored as "1" or "0".
		 */
		settings.setValue("SHOW_KANJI", (showKanji ? "1" : "0"));
		settings.setValue("SHOW_HIRAGANA", (showHiragana ? "1" : "0"));
		settings.setValue("SHOW_ROMANJI", (showRomanji ? "1" : "0"));
		settings.setValue("SHOW_VERBGROUP", (showVerbGroup ? "1" : "0"));
		settings.setValue("SHOW_EXAMPLES", (showExamples ? "1" : "0"));
		settings.setValue("SHOW_CARDCOUNT", (showCardCount ? "1" : "0"));
		settings.setValue("SHOW_CARDSTATS", (showCardStats ? "1" : "0"));
		settings.setValue("CURRENT_VOCAB_FILE", vocabFileName);
		settings.setValue("CURRENT_VOCAB_DIR", vocabDirectory);
		settings.setValue("CURRENT_VOCAB_INTERNAL", (vocabInternal ? "1" : "0"));
		settings.setValue("SOUND_ON", (soundOn ? "1" : "0"));
	}
	private void loadSettings() {
		try {
			// While settings.loading is true, this waits once on the settings object until another
			// thread notifies it.
			synchronized (settings) {
				if (settings.loading) {
					settings.wait(); }
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		String s = null;
		// Any stored value other than "0" counts as true, and a missing key keeps the current
		// default.
		if ((s = settings.getValue("SHOW_KANJI")) != null) {
			showKanji = !s.equals("0");
		}
		if ((s = settings.getValue("SHOW_HIRAGANA")) != null) {
			showHiragana = !s.equals("0");
		}
		if ((s = settings.getValue("SHOW_ROMANJI")) != null) {
			showRomanji = !s.equals("0");
		}
		if ((s = settings.getValue("SHOW_VERBGROUP")) != null) {
			showVerbGroup = !s.equals("0");
		}
		if ((s = settings.getValue("SHOW_EXAMPLES")) != null) {
			showExamples = !s.equals("0");
		}
		if ((s = settings.getValue("SHOW_CARDCOUNT")) != null) {
			showCardCount = !s.equals("0");
		}
		if ((s = settings.getValue("SHOW_CARDSTATS")) != null) {
			showCardStats = !s.equals("0");
		}
		if ((s = settings.getValue("CURRENT_VOCAB_FILE")) != null) {
			vocabFileName = s;
		}
		if ((s = settings.getValue("CURRENT_VOCAB_DIR")) != null) {
			vocabDirectory = s;
		}
		if ((s = settings.getValue("CURRENT_VOCAB_INTERNAL")) != null) {
			vocabInternal = !s.equals("0");
		}
		if ((s = settings.getValue("SOUND_ON")) != null) {
			soundOn = !s.equals("0");
		}
		/**
		 * Load username and password too.
		 */
		if ((s = settings.getValue("UID")) != null) {
			userId = s;
		}
		if ((s = settings.getValue("PWD")) != null) {
			userPassword = s;
		}
	}
	/**
	 * A fresh multiple-choice list is built each time, pre-checked from the current flags in the
	 * order applyOptions reads them back.
	 */
	public void showCardOptions() {
		String[] items = { "Kanji", "Hiragana", "Romanji", "Word type", "Examples", "Card count", "Card stats", "Sounds" };
		boolean[] flags = { showKanji, showHiragana, showRomanji, showVerbGroup, showExamples, showCardCount, showCardStats, soundOn };
		optionsList = new List("Options", Choice.MULTIPLE, items, null);
		optionsList.setSelectedFlags(flags);

		optionsList.addCommand(okCommand);
		optionsList.addCommand(cancelCommand);
		optionsList.setCommandListener(this);

		display.setCurrent(optionsList);
	}
    public void showVocabOptions() {
		this.showBuiltinVocabFiles();
    }
	public void handleVocabBuiltInLoad() {
		// Picks the name by the selected index of builtInList and points the location back at the
		// bundled directory before loading.
		vocabFileName = builtInVocabFiles[builtInList.getSelectedIndex()];
		deck = null;
		vocabDirectory = FILE_DIR_VOCAB;
		vocabInternal = true;
		needsRedraw = true;
		try {
			// Any exception from the load is discarded, and the flash canvas is shown either way.
			this.deck = VocabLoader.load(vocabFileName,
				FlashCardMidLet.getVocabFile(), FlashCardMidLet.isVocabInternal());
		} catch (Exception e) { }
		this.show();
	}

    public void showBuiltinVocabFiles() {
        // An IMPLICIT list with selectCommand as its select command, so choosing an entry reaches
        // commandAction as selectCommand.
        builtInList = new List("Built-in Files", Choice.IMPLICIT, builtInVocabFiles, null);

        builtInList.addCommand(cancelBuiltInCommand);
        builtInList.setSelectCommand(selectCommand);
        builtInList.setCommandListener(this);

        display.setCurrent(builtInList);
    }

	public void showLoadLocal() {
		Alert al = new Alert("Not available in demo version");
		// Alert.FOREVER keeps the notice up until the user dismisses it, after which the flash
		// canvas returns.
		al.setTimeout(Alert.FOREVER);
		al.setType(AlertType.INFO);
		display.setCurrent(al, flashCanvas);
	}
	public void showDownloadVocabFiles() {
		Alert al = new Alert("Not available in demo version");
		al.setTimeout(Alert.FOREVER);
		al.setType(AlertType.INFO);
		display.setCurrent(al, flashCanvas);
	}

	public static void setDisplay(Displayable s) {
		// The word list hands the flash card screen back this way, so the flash state returns too.
		if (s == flashCanvas) state = STATE_FLASH;
		display.setCurrent(s);
	}

	/**
	 * Switches to an external file. The STATE_LOADING value is set while the load runs and is
	 * reset to STATE_FLASH afterwards, whether the load succeeds or fails.
	 */
	public void loadVocabFile(String fileName, String dirName) {
		vocabDirectory = dirName;
		vocabFileName = fileName;
		vocabInternal = false;
		state = STATE_LOADING;
		this.show();
		// serviceRepaints forces the pending paint to finish before the blocking load begins.
		flashCanvas.repaint();
		flashCanvas.serviceRepaints();
		try {
			this.deck = VocabLoader.load(vocabFileName,
				FlashCardMidLet.getVocabFile(), FlashCardMidLet.isVocabInternal());
			// Setting fileName makes the footer show the loaded name.
			this.deck.fileName = vocabFileName;
			needsRedraw = true;
			this.show();

		} catch (Exception e) {
            // On failure an error alert names the file, and the flash canvas follows once it is
            // dismissed.
            Alert al = new Alert("Load Error", "Couldn't load file:" + vocabFileName, null, AlertType.ERROR);
            display.setCurrent(al, flashCanvas);
		}
		state = STATE_FLASH;
	}

	/**
	 * Must run after init, because loadSettings uses settings and the stored vocab location
	 * decides which deck is loaded; a failed load is only printed.
	 */
	public void initialise() {
		this.loadSettings();

		try {
			this.deck = VocabLoader.load(vocabFileName,
				FlashCardMidLet.getVocabFile(), FlashCardMidLet.isVocabInternal());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void show() {
		display.setCurrent(flashCanvas);
	}
	public void eventRaised(String date) {
		// The info alert returns to whatever screen was current, and the footer goes back to
		// showing the file name.
		Displayable oldScreen = display.getCurrent();
		Alert al = new Alert("Info", date, null, AlertType.INFO);
		sending = false;
		display.setCurrent(al, oldScreen);
	}
}
