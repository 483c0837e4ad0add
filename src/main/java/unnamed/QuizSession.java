package unnamed;

import java.util.Random;
import java.util.Vector;

/**
 * Asks each card of a deck once, in the deck's order, offering its meaning among up to three
 * other cards' meanings, and records each answer in the card's stats.
 */
public final class QuizSession {

	private static final int CHOICE_COUNT = 4;

	private static Random random = new Random();

	private CardDeck deck;
	/**
	 * -1 until the first next().
	 */
	private int index = -1;

	public String[] choices = null;
	public int rightChoice = 0;
	public int asked = 0;
	public int correct = 0;

	public QuizSession(CardDeck deck) {
		this.deck = deck;
	}

	public Card getCard() {
		return (Card) deck.cards.elementAt(index);
	}

	public boolean hasNext() {
		return index + 1 < deck.size();
	}

	/**
	 * Moves to the next card and sets out its choices in random positions.
	 */
	public void next() {
		index++;
		String meaning = getCard().meaning;
		Vector wrong = new Vector();
		// The scan starts at a random card and wraps round the deck. It skips the right meaning
		// and duplicates, so a deck with few distinct meanings gives fewer than four choices. For
		// example, two cards with different meanings give two choices.
		int start = random.nextInt(deck.size());
		for (int i = 0; i < deck.size() && wrong.size() < CHOICE_COUNT - 1; i++) {
			String other = ((Card) deck.cards.elementAt((start + i) % deck.size())).meaning;
			if (!other.equals(meaning) && !wrong.contains(other)) wrong.addElement(other);
		}
		choices = new String[wrong.size() + 1];
		// The right meaning takes a random slot, and the wrong ones fill the other slots in order.
		rightChoice = random.nextInt(choices.length);
		for (int i = 0, w = 0; i < choices.length; i++) {
			choices[i] = (i == rightChoice) ? meaning : (String) wrong.elementAt(w++);
		}
	}

	/**
	 * Records the answer and its time in milliseconds; returns whether it was right.
	 */
	public boolean answer(int choice, long millis) {
		Card.Stats stats = getCard().stats;
		// Counts answers given, not questions shown.
		asked++;
		if (choice == rightChoice) {
			correct++;
			stats.correctCount++;
			// Running mean in integer milliseconds. For example, a mean of 1000 with a second
			// answer of 2000 gives 1000 + 1000 / 2 = 1500.
			stats.correctAverage += (millis - stats.correctAverage) / stats.correctCount;
			return true;
		}
		stats.wrongCount++;
		stats.wrongAverage += (millis - stats.wrongAverage) / stats.wrongCount;
		return false;
	}
}
