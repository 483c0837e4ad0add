package unnamed;

/**
 * Reads a vocab file of card tags, each holding its example tags:
 * <card kanji="" kana="" romanji="" meaning="" type="" adjective=""><example kanji="" kana="" romanji="" meaning=""/></card>
 */
public final class VocabLoader {

	private static final String[] EXAMPLE_ATTRIBUTES = { "kanji", "kana", "romanji", "meaning" };

	/**
	 * Throws when the file can't be read.
	 */
	public static CardDeck load(String fileName, String path, boolean internal) throws Exception {
		String data = TextFileReader.readText(path, internal);
		CardDeck deck = new CardDeck();
		deck.fileName = fileName;

		// A file with no card tag gives an empty deck.
		int offset = data.indexOf("<card");
		while (offset != -1) {
			// The next card tag bounds this card's examples. The +5 steps past "<card" so the
			// search skips the current tag.
			int next = data.indexOf("<card", offset + 5);
			int end = (next == -1) ? data.length() : next;

			Card card = new Card();
			card.kanji = attribute(data, offset, "kanji");
			card.kana = attribute(data, offset, "kana");
			card.romanji = attribute(data, offset, "romanji");
			card.meaning = attribute(data, offset, "meaning");
			card.type = attribute(data, offset, "type");
			card.adjective = attribute(data, offset, "adjective");

			// Only examples before the next card tag belong to this card. The +8 steps past
			// "<example".
			for (int e = data.indexOf("<example", offset); e != -1 && e < end; e = data.indexOf("<example", e + 8)) {
				String[] example = new String[EXAMPLE_ATTRIBUTES.length];
				for (int i = 0; i < example.length; i++) {
					example[i] = attribute(data, e, EXAMPLE_ATTRIBUTES[i]);
				}
				card.addExample(example);
			}
			deck.cards.addElement(card);
			offset = next;
		}
		return deck;
	}

	/**
	 * Reads an attribute of the tag at offset; "" when the tag has none.
	 */
	private static String attribute(String data, int offset, String name) {
		// The search stops at the first ">" after the tag start, so attributes of later tags are
		// not read.
		String value = RomajiConverter.readAttribute(data, offset, name, data.indexOf(">", offset));
		return (value == null) ? "" : value;
	}
}
