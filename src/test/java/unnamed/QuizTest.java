/*
 * Tests the quiz mode both through the emulated phone and by calling QuizSession directly. Before
 * each test, vocab file 0 is loaded and the flash card screen is shown. Screen tests enter the
 * quiz with the Quiz command and answer with DOWN and FIRE presses. They read the session, result
 * and finished fields of the shown canvas by reflection. Unit tests build a bare deck and call
 * next and answer with explicit times to check the statistics and the choices.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.MIDletBridge;

@RunWith(EmulatorRunner.class)
public class QuizTest {

	@Before
	public void firstFile() throws Exception {
		Phone.load(0);
	}

	/**
	 * Reads the field from whatever screen is shown, so it works only while a QuizCanvas is
	 * current.
	 */
	private static QuizSession session() throws Exception {
		return (QuizSession) Phone.field(Phone.current(), "session");
	}

	/**
	 * Moves the selection to a choice and answers with it.
	 */
	private static void answer(int choice) throws Exception {
		// Relies on the selection starting at choice 0, so that choice DOWN presses land on it
		// before FIRE answers.
		for (int i = 0; i < choice; i++) Phone.press(Canvas.DOWN);
		Phone.press(Canvas.FIRE);
	}

	@Test
	public void quizAsksEachCardOnceAndRecordsTheAnswers() throws Exception {
		Phone.choose("Quiz");
		Phone.waitFor(QuizCanvas.class);
		QuizSession session = session();
		Vector asked = new Vector();
		for (int i = 0; i < 4; i++) {
			Card card = session.getCard();
			assertFalse(asked.contains(card));
			asked.addElement(card);
			// The first card is answered right and the rest wrong. The next index, wrapped round,
			// is a wrong choice whenever there are at least two choices; for example, rightChoice
			// 3 of 4 gives 0.
			answer(i == 0 ? session.rightChoice : (session.rightChoice + 1) % session.choices.length);
			assertEquals(Boolean.valueOf(i == 0), Phone.field(Phone.current(), "result"));
			// FIRE after the shown result moves on to the next card; after the fourth answer the
			// quiz is expected to be finished.
			Phone.press(Canvas.FIRE);
		}
		assertEquals(Boolean.TRUE, Phone.field(Phone.current(), "finished"));
		assertEquals(1, session.correct);
		assertEquals(4, session.asked);
		// The first card asked got the one right answer, and the fourth got a wrong one.
		assertEquals(1, ((Card) asked.elementAt(0)).stats.correctCount);
		assertEquals(1, ((Card) asked.elementAt(3)).stats.wrongCount);

		// FIRE on the finished screen returns to the flash cards, which must then paint with no
		// red error.
		Phone.press(Canvas.FIRE);
		Phone.waitFor(FlashCanvas.class);
		assertFalse(Phone.paintsError());
	}

	@Test
	public void stopEndsTheQuiz() throws Exception {
		Phone.choose("Quiz");
		Phone.waitFor(QuizCanvas.class);
		Phone.choose("Stop");
		Phone.waitFor(FlashCanvas.class);
	}

	@Test
	public void pausedTimeIsLeftOut() throws Exception {
		Phone.choose("Quiz");
		Phone.waitFor(QuizCanvas.class);
		Card card = session().getCard();
		// Pauses and resumes through the emulator for one second. The recorded answer time must
		// stay under 500 ms, so paused time must not be counted.
		MIDletBridge.getMIDletAccess(Phone.midlet()).pauseApp();
		Thread.sleep(1000);
		MIDletBridge.getMIDletAccess(Phone.midlet()).startApp();
		Phone.waitFor(QuizCanvas.class);
		answer(session().rightChoice);
		assertTrue(card.stats.correctAverage < 500);
		Phone.choose("Stop");
	}

	private static void setStats(Card card, int correct, int wrong, long average) {
		card.stats.correctCount = correct;
		card.stats.wrongCount = wrong;
		card.stats.correctAverage = average;
	}

	@Test
	public void sortOrdersByTheResultsAndKeepsTheCurrentCard() throws Exception {
		CardDeck deck = Phone.deck();
		Card kaku = (Card) deck.cards.elementAt(0), taberu = (Card) deck.cards.elementAt(1);
		Card takai = (Card) deck.cards.elementAt(2), hon = (Card) deck.cards.elementAt(3);
		setStats(kaku, 1, 0, 1000);
		setStats(taberu, 1, 3, 3000);
		setStats(takai, 2, 0, 2000);
		setStats(hon, 0, 1, 0);
		// Moves the current card to the second card, taberu, which must stay current through both
		// sorts.
		Phone.press(Canvas.RIGHT);

		Phone.choose("Sort by speed");
		// The expected order falls by correct average: 3000, 2000, 1000, 0.
		assertOrder(new Card[] { taberu, takai, kaku, hon }, deck.cards);
		assertSame(taberu, deck.getCurrentCard());

		Phone.choose("Sort by need");
		// The expected order falls by wrong minus right: taberu 2, hon 1, kaku -1, takai -2.
		assertOrder(new Card[] { taberu, hon, kaku, takai }, deck.cards);
		assertSame(taberu, deck.getCurrentCard());
	}

	private static void assertOrder(Card[] expected, Vector cards) {
		// The kanji is the failure message, so a mismatch names the card that is out of place.
		for (int i = 0; i < expected.length; i++) assertSame(expected[i].kanji, expected[i], cards.elementAt(i));
	}

	/**
	 * Builds a deck in memory without the emulator's screens; each card has only a meaning.
	 */
	private static CardDeck deck(String[] meanings) {
		CardDeck deck = new CardDeck();
		for (int i = 0; i < meanings.length; i++) {
			Card card = new Card();
			card.meaning = meanings[i];
			deck.cards.addElement(card);
		}
		return deck;
	}

	@Test
	public void averagesAreRunningMeans() {
		QuizSession session = new QuizSession(deck(new String[] { "a", "b" }));
		// With two distinct meanings there are two choices, so 1 - right is always the wrong
		// index. All five answers go to the same card.
		session.next();
		int right = session.rightChoice;
		session.answer(right, 1000);
		session.answer(right, 2000);
		session.answer(right, 6000);
		session.answer(1 - right, 500);
		session.answer(1 - right, 1500);
		Card.Stats stats = session.getCard().stats;
		assertEquals(3, stats.correctCount);
		// Right answers average (1000 + 2000 + 6000) / 3 = 3000, and wrong ones (500 + 1500) / 2 =
		// 1000.
		assertEquals(3000, stats.correctAverage);
		assertEquals(2, stats.wrongCount);
		assertEquals(1000, stats.wrongAverage);
		assertEquals(3, session.correct);
		assertEquals(5, session.asked);
	}

	@Test
	public void choicesHoldExactlyOneRightMeaning() {
		// Eight cards carry five distinct meanings. Each question must still offer four different
		// meanings, with the card's own meaning at rightChoice, even when other cards share it.
		QuizSession session = new QuizSession(deck(new String[] { "eat", "eat", "write", "eat", "read", "write", "buy", "come" }));
		for (int i = 0; i < 8; i++) {
			session.next();
			String right = session.getCard().meaning;
			assertEquals(4, session.choices.length);
			assertEquals(right, session.choices[session.rightChoice]);
			for (int j = 0; j < 4; j++) {
				for (int k = 0; k < j; k++) assertFalse(session.choices[j].equals(session.choices[k]));
			}
		}
		assertFalse(session.hasNext());

		// When every card has the same meaning, only one distinct choice can exist.
		session = new QuizSession(deck(new String[] { "eat", "eat" }));
		session.next();
		assertEquals(1, session.choices.length);
	}
}
