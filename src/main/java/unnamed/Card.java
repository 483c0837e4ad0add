package unnamed;

import java.util.Vector;

/**
 * One vocabulary card: the word in kanji, kana and romanji, its meaning, its word class, its
 * examples and its quiz results.
 */
public final class Card {

	/**
	 * Quiz results of a card; the averages are mean answer times in milliseconds.
	 */
	public static final class Stats {
		public int correctCount = 0;
		public int wrongCount = 0;
		public long correctAverage = 0;
		public long wrongAverage = 0;
	}

	public String kanji = "";
	public String kana = "";
	public String romanji = "";
	public String meaning = "";

	/**
	 * Verb group: "1" godan, "2" ichidan, "3" irregular, else "".
	 */
	public String type = "";

	/**
	 * "i", "na" or "".
	 */
	public String adjective = "";

	public Stats stats = new Stats();

	/**
	 * Each example is { kanji, kana, romanji, meaning }.
	 */
	private Vector examples = new Vector();

	public Card() {
	}

	/**
	 * Copies the word fields but not the stats, so the copy starts with empty stats. The examples
	 * Vector is shared with c, so an example added to either card shows in both.
	 */
	public Card(Card c) {
		kanji = c.kanji;
		kana = c.kana;
		romanji = c.romanji;
		meaning = c.meaning;
		type = c.type;
		adjective = c.adjective;
		examples = c.examples;
	}

	public boolean isAdjective() {
		// An empty adjective string marks a card that is not an adjective.
		return adjective.length() > 0;
	}

	public void addExample(String[] example) {
		examples.addElement(example);
	}

	public int exampleCount() {
		return examples.size();
	}

	public String getExampleKanji(int i) { return example(i, 0); }
	public String getExampleHiragana(int i) { return example(i, 1); }
	public String getExampleRomanji(int i) { return example(i, 2); }
	public String getExampleMeaning(int i) { return example(i, 3); }

	/**
	 * Field 0 is kanji and 3 is meaning, as in the example layout. An index past the last example
	 * gives "".
	 */
	private String example(int i, int field) {
		return (i < examples.size()) ? ((String[]) examples.elementAt(i))[field] : "";
	}
}
