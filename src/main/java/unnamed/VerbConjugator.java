/*
 * Builds conjugated Cards from one vocabulary entry: conjugate returns five plain or polite forms,
 * or four for i-adjectives, while passive, potential and causative each return a single Card.
 * After conjugate's adjective check, each public method dispatches on the first character of type:
 * 1 for godan, 2 for ichidan and 3 for irregular, with null for anything else. Godan paths read
 * the entry's last kanji character back into romanji and shift it to another vowel column through
 * RomajiConverter, whose mappings must already be loaded. Each form starts from new Card(entry),
 * cuts a fixed ending from romanji, kanji and kana, and appends new text.
 */
package unnamed;

public final class VerbConjugator {

	public Card entry = null;

	/**
	 * Read only by conjugate. When true, the godan, ichidan and irregular forms use masu endings;
	 * the adjective forms do not read it.
	 */
	public boolean polite = false;

	public VerbConjugator(Card entry) {

		this.entry = entry;

	}

	/**
	 * Adjectives are checked before type, so an entry whose adjective is "i" is conjugated as an
	 * adjective whatever its type.
	 */
	public final Card[] conjugate() throws Exception {

		//.. adjective
		if (entry.adjective.equals("i"))
			return conjugateAdjective();

		//.. godan
		if (entry.type.substring(0, 1).equals("1"))
			return conjugateGodan();

		//.. ichidan
		if (entry.type.substring(0, 1).equals("2"))
			return conjugateIchidan();

		//.. irregular
		else if (entry.type.substring(0, 1).equals("3"))
			return conjugateIrregular();

		else
			return null;

	}

	/**
	 * Replaces the final い of each spelling; the three suffix arrays must have the same length.
	 */
	private Card[] conjugateAdjective() {

		// The three arrays are indexed together. E.g. romanji takai loses its last letter and
		// takes kunai, giving takakunai; kanji and kana drop their final い the same way.
		String[] suffixesR = {"i", "kunai", "katta", "kunakatta"};
		String[] suffixesH = {"い", "くない", "かった", "くなかった"};
		String[] meaning = {
			"is ",
			"is not ",
			"was ",
			"was not "
		};

		Card[] entries = new Card[suffixesR.length];

		//.. adjective
		for (int x = 0; x < suffixesR.length; x++) {

			entries[x] = new Card(entry);
			entries[x].romanji = dropLastChar(entry.romanji) + suffixesR[x];
			entries[x].kanji = dropLastChar(entry.kanji) + suffixesH[x];
			entries[x].meaning = meaning[x] + entry.meaning;
			entries[x].kana = dropLastChar(entry.kana) + suffixesH[x];

		}

		return entries;

	}

	/**
	 * Conjugates a godan verb into its plain forms, or its masu forms when polite.
	 */
	private Card[] conjugateGodan() {

		char iKana, aKana, oKana; // I-column, A-column, O-column kana
		String aSyllable, iSyllable, oSyllable = null, pastR, pastH;
		// The tail comes from the last kanji character, so that character must be a mapped
		// hiragana. Otherwise kanaToRomanji gives null and appendVowel throws
		// NullPointerException.
		String tail = RomajiConverter.kanaToRomanji(entry.kanji.charAt(entry.kanji.length() - 1)); // hiragana -> tail rōmāji

		// For tail ku, if its line starts with k, these are ki, ka and ko. A lone vowel tail u
		// gives i, wa and o.
		iSyllable = RomajiConverter.appendVowel(tail, 'i');
		aSyllable = RomajiConverter.appendVowel(tail, 'a');
		oSyllable = RomajiConverter.appendVowel(tail, 'o');

		// Each syllable's unicode value becomes the kana char used in the hiragana suffixes.
		aKana = (char) RomajiConverter.unicodeValue(aSyllable);
		iKana = (char) RomajiConverter.unicodeValue(iSyllable);
		oKana = (char) RomajiConverter.unicodeValue(oSyllable);

		// pastR is the whole past ending, e.g. ita for ki, and toKana turns it into kana with the
		// loaded mappings.
		pastR = RomajiConverter.teOrTaForm(iSyllable, true);
		RomajiConverter.teOrTaForm(iSyllable, false);
		pastH = RomajiConverter.toKana(pastR);

		String[] suffixsR = null, suffixsH = null, meaning = null;

		if (polite) {

			suffixsR = new String[]{

								 "masu",
								 "masen",
								 "mashita",
								 "masendeshita",
								 "mashoo"};

			// iKana is put before each ending here because the loop adds only the romanji
			// iSyllable to the stem.
			suffixsH = new String[]{
								 iKana + "ます",
								 iKana + "ません",
								 iKana + "ました",
								 iKana + "ませんでした",
								 iKana + "ましょう"
								};

			meaning = new String[]{
								"now/future +ve:",
								"now/future -ve: " ,
								"past +ve:" ,
								"past -ve:" ,
								"shall we/let us:"
							};

		} else {

			// Each plain suffix is the whole romanji tail; only the polite suffixes follow the
			// i-column syllable, which the loop inserts.
			suffixsR = new String[]{tail,
								 aSyllable + "nai",
								 pastR,
								 aSyllable + "nakatta",
								 oSyllable + "u"};

			// The first plain form puts back the original final character, so it reproduces the
			// dictionary form.
			suffixsH = new String[]{String.valueOf(entry.kanji.charAt(entry.kanji.length() - 1)),
								 aKana + "ない",
								 pastH,
								 aKana + "なかった",
								 oKana + "う"
								};

			meaning = new String[]{
								"now/future +ve:",
								"now/future -ve:",
								"past +ve:",
								"past -ve:",
								"shall we/let us:"};

		}

		Card[] entries = new Card[suffixsR.length];

		// E.g. kaku in plain forms gives kakanai, kaita and kakou; in polite forms it gives
		// kakimasu.
		for (int x = 0; x < suffixsR.length; x++) {

			entries[x] = new Card(entry);
			// Romanji drops the whole tail syllable (tail.length() letters, e.g. 2 for "ku"), while
			// kanji and kana drop one character.
			entries[x].romanji = dropEnding(entry.romanji, tail.length()) + (polite ? iSyllable : "") + suffixsR[x];
			entries[x].kanji = dropLastChar(entry.kanji) + suffixsH[x];
			entries[x].meaning = meaning[x] + entry.meaning;
			entries[x].kana = dropLastChar(entry.kana) + suffixsH[x];

		}

		return entries;

	}

	//. ichidan verbs share one set of endings
	private Card[] conjugateIchidan() {

		String[] suffixsR = null,
			   suffixsH = null, meaning = null;

		if (polite) {

			suffixsR = new String[]{"masu",
								 "masen",
								 "mashita",
								 "masendeshita",
								 "mashoo"};

			suffixsH = new String[]{
								 "ます",
								 "ません",
								 "ました",
								 "ませんでした",
								 "ましょう"
								};

			meaning = new String[]{"now/future +ve:",
								"now/future -ve: " ,
								"past:" ,
								"past -ve:" ,
								"shall we/let us:"
							};

		} else {

			suffixsR = new String[]{"ru",
								 "nai",
								 "ta",
								 "nakatta",
								 "yoo"};

			suffixsH = new String[]{"る",
								 "ない",
								 "た",
								 "なかった",
								 "よう"
								};

			meaning = new String[]{"now/future +ve:",
								"now/future -ve:",
								"past:",
								"past -ve:",
								"shall we/let us:"};

		}

		Card[] entries = new Card[suffixsR.length];

		for (int x = 0; x < suffixsR.length; x++) {

			entries[x] = new Card(entry);
			// Ichidan stems drop the final る in kana and "ru" in romanji, so "taberu" becomes
			// "tabe" and "nai" then gives "tabenai".
			entries[x].romanji = dropEnding(entry.romanji, 2) + suffixsR[x];
			// Kanji and kana lose their final る, e.g. たべる with ない gives たべない.
			entries[x].kanji = dropLastChar(entry.kanji) + suffixsH[x];
			entries[x].meaning = meaning[x] + entry.meaning;
			entries[x].kana = dropLastChar(entry.kana) + suffixsH[x];

		}

		return entries;

	}

	/**
	 * Matches only the exact romanji kuru; any other romanji, even one ending in kuru, takes the
	 * suru branches.
	 */
	private boolean isKuru() {

		return entry.romanji.equals("kuru");

	}

	/**
	 * suffixsH replaces the last two kana of the reading, suffixsK the kanji ending, and suffixsR
	 * the last four romanji letters ("kuru"/"suru").
	 */
	private Card[] conjugateIrregular() {

		String[] suffixsR = null, meaning = null;
		String[] suffixsK = null, suffixsH = null;

		boolean kuru = isKuru();

		if (polite) {

			if (kuru) {

				suffixsR = new String[]{"kimasu",
									 "kimasen",
									 "kimashita",
									 "kimasendeshita",
									 "kimashoo"};

				suffixsH = new String[]{"きます",
									 "きません",
									 "きました",
									 "きませんでした",
									 "きましょう"
									};

				// The kuru kanji keeps its first character, because the loop drops only one, so
				// just the masu endings are added. The kana drops くる and takes きます.
				suffixsK = new String[]{"ます",
									 "ません",
									 "ました",
									 "ませんでした",
									 "ましょう"
									};

			} else {

				suffixsR = new String[]{"shimasu",
									 "shimasen",
									 "shimashita",
									 "shimasendeshita",
									 "shimashoo"};

				// suffixsH and suffixsK share one array for suru, since its kanji and kana both
				// end in the same two kana.
				suffixsH = suffixsK = new String[]{"します",
													"しません",
													"しました",
													"しませんでした",
													"しましょう"
												  };

			}

			meaning = new String[]{"now/future +ve:",
								"now/future -ve:" ,
								"past:" ,
								"past -ve:" ,
								"shall we/let us:"
							};

		} else {

			if (kuru) {

				// The whole kuru is replaced, so konai, kita and the rest stand in for the last
				// four romanji letters.
				suffixsR = new String[]{"kuru", "konai", "kita", "konakatta", "koyoo"};

				suffixsH = new String[]{"くる",
									 "こない",
									 "きた",
									 "こなかった",
									 "こよう"
									};

				suffixsK = new String[]{"る",
									 "ない",
									 "た",
									 "なかった",
									 "よう"
									};

			}

			else {

				suffixsR = new String[]{"suru",
									 "shinai",
									 "shita",
									 "shinakatta",
									 "shiyoo"};

				suffixsH = suffixsK = new String[]{"する",
													"しない",
													"した",
													"しなかった",
													"しよう"
												  };

			}

			meaning = new String[]{"now/future +ve:",
								"now/future -ve:",
								"past:",
								"past -ve:",
								"shall we/let us:"};

		}

		Card[] entries = new Card[suffixsR.length];

		for (int x = 0; x < suffixsR.length; x++) {
			entries[x] = new Card(entry);

			// Kuru's kanji drops only る, keeping its kanji, while suru's drops both kana of する.
			if (kuru)
				entries[x].kanji = dropEnding(entry.kanji, 1) + suffixsK[x];

			else
				entries[x].kanji = dropEnding(entry.kanji, 2) + suffixsK[x];

			entries[x].kana = dropEnding(entry.kana, 2) + suffixsH[x];
			// Kana always drops two characters and romanji four, e.g. benkyousuru loses suru and
			// takes shimasu, giving benkyoushimasu.
			entries[x].romanji = dropEnding(entry.romanji, 4) + suffixsR[x];
			entries[x].meaning = meaning[x] + entry.meaning;

		}

		return entries;

	}

	/**
	 * The returned Card has type 2, so conjugate on it takes the ichidan path.
	 */
	public final Card passive() {

		//.. godan
		if (entry.type.substring(0, 1).equals("1"))
			return passiveGodan();

		//.. ichidan
		if (entry.type.substring(0, 1).equals("2"))
			return passiveIchidan();

		//.. irregular
		else if (entry.type.substring(0, 1).equals("3"))
			return passiveIrregular(entry);

		else
			return null;

	}

	private Card passiveGodan() {

		String tail = RomajiConverter.kanaToRomanji(entry.kanji.charAt(entry.kanji.length() - 1)); // hiragana -> tail rōmāji
		String aSyllable = RomajiConverter.appendVowel(tail, 'a');
		char aKana = (char) RomajiConverter.unicodeValue(aSyllable);
		Card newEntry = new Card(entry);

		// Only the first character of type is replaced; whatever follows it is kept after the new
		// 2.
		if (entry.type.length() > 1)
			newEntry.type = "2" + entry.type.substring(1, entry.type.length());

		else
			newEntry.type = "2";

		// Romanji drops the whole tail syllable before appending the a-column syllable, e.g.
		// "kaku" gives "kakareru".
		newEntry.romanji = dropEnding(entry.romanji, tail.length()) + aSyllable + "reru";
		// The a-column kana plus れる follows the stem, e.g. for kaku the ka kana.
		newEntry.kanji = dropLastChar(entry.kanji) + aKana + "れる";
		newEntry.meaning = entry.meaning;
		newEntry.kana = dropLastChar(entry.kana) + aKana + "れる";

		return newEntry;

	}

	private Card passiveIchidan() {

		Card newEntry = new Card(entry);

		if (entry.type.length() > 1)
			newEntry.type = "2" + entry.type.substring(1, entry.type.length());

		else
			newEntry.type = "2";

		// taberu gives tabe + rareru = taberareru, the same text the ichidan potential builds.
		newEntry.romanji = dropEnding(entry.romanji, 2) + "rareru";
		newEntry.kanji = dropLastChar(entry.kanji) + "られる";
		newEntry.meaning = entry.meaning;
		newEntry.kana = dropLastChar(entry.kana) + "られる";

		return newEntry;

	}

	private Card passiveIrregular(Card entry) {

		// Called with the field itself, so the parameter and this.entry are the same Card. Type
		// becomes plain 2, keeping no following characters.
		Card newEntry = new Card(this.entry);

		newEntry.type = "2";

		if (isKuru()) {

			// kuru becomes korareru. The kanji keeps its first character and adds られる, while the
			// kana drops くる and adds こられる.
			newEntry.romanji = dropEnding(entry.romanji, 4) + "korareru";
			newEntry.kanji = dropEnding(entry.kanji, 1) + "られる";
			newEntry.meaning = this.entry.meaning;
			newEntry.kana = dropEnding(entry.kana, 2) + "こられる";

		}

		else {

			// For suru, the last four letters give way to sareru, e.g. benkyousuru becomes
			// benkyousareru.
			newEntry.romanji = dropEnding(entry.romanji, 4) + "sareru";
			newEntry.kanji = dropEnding(entry.kanji, 2) + "される";
			newEntry.meaning = this.entry.meaning;
			newEntry.kana = dropEnding(entry.kana, 2) + "される";

		}

		return newEntry;

	}

	//. potential form, e.g. gohan wo taberareru
	public final Card potential() {

		//.. godan
		if (entry.type.substring(0, 1).equals("1"))
			return potentialGodan();

		//.. ichidan
		if (entry.type.substring(0, 1).equals("2"))
			return potentialIchidan();

		//.. irregular
		else if (entry.type.substring(0, 1).equals("3"))
			return potentialIrregular(entry);

		else
			return null;

	}

	private Card potentialGodan() {

		String tail = RomajiConverter.kanaToRomanji(entry.kanji.charAt(entry.kanji.length() - 1)); 
		// The e-column syllable plus ru makes the potential, e.g. kaku becomes kakeru.
		String eSyllable = RomajiConverter.appendVowel(tail, 'e');
		char eKana = (char) RomajiConverter.unicodeValue(eSyllable);

		Card newEntry = new Card(entry);
		if (entry.type.length() > 1)
			newEntry.type = "2" + entry.type.substring(1, entry.type.length());

		else
			newEntry.type = "2";

		//.. potential: e-column stem + ru
		newEntry.romanji = dropEnding(entry.romanji, tail.length()) + eSyllable + "ru";
		newEntry.kanji = dropLastChar(entry.kanji) + eKana + "る";
		newEntry.meaning = entry.meaning;
		newEntry.kana = dropLastChar(entry.kana) + eKana + "る";

		return newEntry;

	}

	private Card potentialIchidan() {

		Card newEntry = new Card(entry);

		if (entry.type.length() > 1)
			newEntry.type = "2" + entry.type.substring(1, entry.type.length());

		else
			newEntry.type = "2";

		//.. potential: stem + rareru
		newEntry.romanji = dropEnding(entry.romanji, 2) + "rareru";
		newEntry.kanji = dropLastChar(entry.kanji) + "られる";
		newEntry.meaning = entry.meaning;
		newEntry.kana = dropLastChar(entry.kana) + "られる";

		return newEntry;

	}

	private Card potentialIrregular(Card entry) {

		Card newEntry = new Card(this.entry);

		newEntry.type = "2";

		if (isKuru()) {

			newEntry.romanji = dropEnding(entry.romanji, 4) + "korareru";
			newEntry.kanji = dropEnding(entry.kanji, 1) + "られる";
			newEntry.meaning = this.entry.meaning;
			newEntry.kana = dropEnding(entry.kana, 2) + "こられる";

		}

		else {

			// Suru verbs take dekiru, so benkyousuru becomes benkyoudekiru.
			newEntry.romanji = dropEnding(entry.romanji, 4) + "dekiru";
			newEntry.kanji = dropEnding(entry.kanji, 2) + "できる";
			newEntry.meaning = this.entry.meaning;
			newEntry.kana = dropEnding(entry.kana, 2) + "できる";

		}

		return newEntry;

	}

	//. causative form: make sb do
	public final Card causative() {

		//.. godan
		if (entry.type.substring(0, 1).equals("1"))
			return causativeGodan();

		//.. ichidan
		if (entry.type.substring(0, 1).equals("2"))
			return causativeIchidan();

		//.. irregular
		else if (entry.type.substring(0, 1).equals("3"))
			return causativeIrregular(entry);

		else
			return null;

	}

	private Card causativeGodan() {

		String tail = RomajiConverter.kanaToRomanji(entry.kanji.charAt(entry.kanji.length() - 1)); 
		String aSyllable = RomajiConverter.appendVowel(tail, 'a');
		char aKana = (char) RomajiConverter.unicodeValue(aSyllable);

		Card newEntry = new Card(entry);

		if (entry.type.length() > 1)
			newEntry.type = "2" + entry.type.substring(1, entry.type.length());
		else
			newEntry.type = "2";

		// The a-column syllable plus seru, e.g. kaku becomes kakaseru.
		newEntry.romanji = dropEnding(entry.romanji, tail.length()) + aSyllable + "seru";
		newEntry.kanji = dropLastChar(entry.kanji) + aKana + "せる";
		newEntry.kana = dropLastChar(entry.kana) + aKana + "せる";

		return newEntry;

	}

	private Card causativeIchidan() {

		Card newEntry = new Card(entry);

		if (entry.type.length() > 1)
			newEntry.type = "2" + entry.type.substring(1, entry.type.length());

		else
			newEntry.type = "2";

		// taberu gives tabe + saseru = tabesaseru.
		newEntry.romanji = dropEnding(entry.romanji, 2) + "saseru";
		newEntry.kanji = dropLastChar(entry.kanji) + "させる";
		newEntry.meaning = entry.meaning;
		newEntry.kana = dropLastChar(entry.kana) + "させる";

		return newEntry;

	}

	private Card causativeIrregular(Card entry) {

		Card newEntry = new Card(this.entry);

		newEntry.type = "2";

		if (isKuru()) {

			// kuru becomes kosaseru; in the other branch suru becomes saseru.
			newEntry.romanji = dropEnding(entry.romanji, 4) + "kosaseru";
			newEntry.kanji = dropEnding(entry.kanji, 1) + "させる";
			newEntry.meaning = this.entry.meaning;
			newEntry.kana = dropEnding(entry.kana, 2) + "こさせる";

		}

		else {

			newEntry.romanji = dropEnding(entry.romanji, 4) + "saseru";
			newEntry.kanji = dropEnding(entry.kanji, 2) + "させる";
			newEntry.meaning = this.entry.meaning;
			newEntry.kana = dropEnding(entry.kana, 2) + "させる";

		}

		return newEntry;

	}

	/**
	 * Removes the last n characters; an n larger than the length makes substring throw
	 * StringIndexOutOfBoundsException.
	 */
	private static String dropEnding(String s, int n) {

		return s.substring(0, s.length() - n);

	}

	/**
	 * Removes the final character; an empty string makes substring throw.
	 */
	private static String dropLastChar(String s) {

		return s.substring(0, s.length() - 1);

	}

}
