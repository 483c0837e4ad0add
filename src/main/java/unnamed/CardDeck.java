package unnamed;

import java.util.Random;
import java.util.Vector;

/**
 * The cards of one vocab file and the position of the current card.
 */
public final class CardDeck {

	public Vector cards = new Vector();
	public int currentIndex = 0;
	public String fileName = "";

	private static Random random = new Random();

	public Card getCurrentCard() {
		return (Card) cards.elementAt(currentIndex);
	}

	public int size() {
		return cards.size();
	}

	/**
	 * Wraps from the last card to 0. An empty deck throws here, because of the modulo by zero.
	 */
	public void next() {
		currentIndex = (currentIndex + 1) % cards.size();
	}

	public void previous() {
		currentIndex = (currentIndex + cards.size() - 1) % cards.size();
	}

	/**
	 * Puts the cards in random order and makes the first one current.
	 */
	public void shuffle() {
		// Swaps each position i with a random position from 0 to i, from the end down.
		for (int i = cards.size() - 1; i > 0; i--) {
			VectorSorter.swap(cards, i, random.nextInt(i + 1));
		}
		currentIndex = 0;
	}

	/**
	 * Sorts by the quiz results, keeping the current card current: 0 puts the slowest mean
	 * correct answer first, 2 the most wrong answers less right answers first.
	 */
	public void sort(final int criterion) {
		Card current = getCurrentCard();
		new VectorSorter() {
			public boolean compare(Object f1, Object f2) {
				return sortKey((Card) f1, criterion) >= sortKey((Card) f2, criterion);
			}
		}.sort(cards);
		// Finds the card again by identity, since Card does not override equals.
		currentIndex = cards.indexOf(current);
	}

	private static long sortKey(Card card, int criterion) {
		if (criterion == 0) return card.stats.correctAverage;
		// Any criterion other than 0 uses wrong less right. For example, 5 wrong and 2 right gives
		// 3.
		return card.stats.wrongCount - card.stats.correctCount;
	}
}
