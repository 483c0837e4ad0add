/*
 * Loads a romanji–hiragana mapping resource into shared static tables, then uses them to turn
 * romanji into kana and to derive verb-ending syllables. loadMappings must run first, because
 * every lookup reads these tables and they start empty. toKana splits its input with tokenize,
 * then appends each token's unicode value as a char.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class RomajiConverter {

	//. mapping resource path
	private static String resourcePath = "/res/HiraganaRomanji.xml";

	//. all possible romanji
	private static Hashtable romanjiKeys = new Hashtable();

	//.. romanji -> hiragana
	private static Hashtable romanjiToHiragana = new Hashtable();

	//.. hiragana -> romanji
	private static Hashtable hiraganaToRomanji = new Hashtable();

	private static Hashtable unicodeByRomanji = new Hashtable();
	private static Hashtable lineByRomanji = new Hashtable();

	/**
	 * Each attribute search stops at the next "<map", so an attribute missing from one map reads
	 * as null rather than being taken from a later map. A map lacking hiragana or romanji makes
	 * Hashtable.put throw NullPointerException. That and any other failure is printed and rethrown
	 * as a plain Exception holding only its text.
	 */
	public static void loadMappings() throws Exception {

		try {

			String data = TextFileReader.readText(resourcePath, true);

			//.. load the mapping xml
			int offset = 0;

			while (offset != -1) {

				//.. mappings
				offset = data.indexOf("<map", offset);

				int nextMap = data.indexOf("<map", offset + 4);
				int end = (nextMap == -1) ? Integer.MAX_VALUE : nextMap;

				if (offset != -1) {

					String hiragana = readAttribute(data, offset, "hiragana", end);
					String romanji = readAttribute(data, offset, "romanji", end);
					String unicode = readAttribute(data, offset, "unicode", end);
					String line = readAttribute(data, offset, "line", end);

					romanjiKeys.put(romanji, romanji);
					romanjiToHiragana.put(romanji, hiragana);
					hiraganaToRomanji.put(hiragana, romanji);

					if (unicode != null)
						unicodeByRomanji.put(romanji, unicode);

					if (line != null)
						lineByRomanji.put(romanji, line);

					// Steps past this tag so the next search finds the following map.
					offset += 4;

				}

			}

		} catch (Exception e) {

			e.printStackTrace();
			throw new Exception(e.toString());

		}

	}

	/**
	 * Expects the value to be double-quoted straight after "=", so it starts two characters past
	 * the name. Returns null if the name is absent, lies past end, or has no closing quote.
	 */
	static String readAttribute(String data, int offset, String attr, int end) {

		String lookFor = attr + "=";

		int attrStart = data.indexOf(lookFor, offset);

		if (attrStart == -1) {

			return null;

		} else {

			if (attrStart > end)
				return null;

			int valueStart = attrStart + attr.length() + 2;

			int valueEnd = data.indexOf("\"", valueStart);

			if (valueEnd == -1)
				return null;
			else
				return data.substring(valueStart, valueEnd);

		}

	}

	/**
	 * Any exception is printed and the kana built so far is returned, so a token that fails cuts
	 * the result short.
	 */
	public static String toKana(String romanji) {

		String kana = "";

		try {

			Vector v = tokenize(romanji);

			for (Enumeration e = v.elements(); e.hasMoreElements();) {

				String token = (String)e.nextElement();

				int unicode = unicodeValue(token);

				char c = (char)unicode;

				kana += c;

			}

		} catch (Exception e) {

			e.printStackTrace();

		}

		return kana;

	}

	/**
	 * Returns the past (ta) ending when past is true, else the te ending,
	 * for a godan verb's i-column syllable.
	 */
	public static String teOrTaForm(String syllable, boolean past) {

		if (syllable.equals("chi") || 
			syllable.equals("ri")  ||
			syllable.equals("i")) {

			return past ? "tta" : "tte";

		} else if (syllable.equals("bi") ||
			   syllable.equals("mi") ||
			   syllable.equals("ni")) {

			return past ? "nda" : "nde";

		} else if (syllable.equals("ki")) {

			return past ? "ita" : "ite";

		} else if (syllable.equals("gi")) {

			return past ? "ida" : "ide";

		} else if (syllable.equals("shi")) {

			return past ? "shita" : "shite";

		} else {

			return syllable;

		}

	}

	/**
	 * Returns the syllable on the same consonant line as the given syllable, with vowel c.
	 */
	public static String appendVowel(String syllable, char c) {

		// A one-letter syllable is a bare vowel: a gives wa, and any other vowel is returned as
		// is.
		if (syllable.length() == 1) {

			return (c == 'a') ? "wa" : String.valueOf(c);

		} else {

			// A syllable with no line entry makes substring throw NullPointerException.
			String line = (String)lineByRomanji.get(syllable);

			String f = line.substring(0, 1) + c;

			if (c == 'i') {

				if (f.equals("ti"))
					f = "chi";

				else if (f.equals("si"))
					f = "shi";

			}

			return f;

		}

	}

	public static String kanaToRomanji(char c) {

		String key = String.valueOf(c);

		return (String)hiraganaToRomanji.get(key);

	}

	/**
	 * Parses the stored attribute as a decimal integer; a romanji with no unicode entry throws
	 * NumberFormatException.
	 */
	public static int unicodeValue(String r) {

		return (new Integer((String)unicodeByRomanji.get(r))).intValue();

	}

	/**
	 * Read the romanji and return a vector of token that maps to one
	 * unicode char
	 */
	private static Vector tokenize(String romanji) throws Exception {

		int start = 0;
		int end = 0;

		Vector v = new Vector();

		// Each pass starts with curr one letter long and grows it until a key matches. By then end
		// is one past the match, hence start = end - 1. E.g. for kaki, k fails, ka matches, then
		// ki matches.
		for (end = 1; end <= romanji.length(); start = end - 1) {

			// A doubled consonant, as tt in kitte, adds ttsu (or n for nn) and skips the first
			// letter.
			if (start + 1 < romanji.length() &&
				romanji.charAt(start) == romanji.charAt(start + 1) &&
				!isVowel(romanji.charAt(start))) {

				v.addElement((romanji.charAt(start) == 'n') ? "n" : "ttsu");

				start++;
				end++;

			}

			boolean searching = true;

			while (searching) {

				String curr = romanji.substring(start, end);

				// A . or ~ adds no token and is skipped by the next pass.
				if (isSeparator(curr.charAt(0))) {

					searching = false;

				} else {

					// A lone n is kept only at the end or before a consonant. Before a vowel or y
					// the search widens, so nya becomes one token.
					if (romanjiKeys.get(curr) != null) {

						//. if its n
						if (curr.equals("n") && curr.length() == 1) {

							//.. if at end its n 
							if (start == romanji.length() - 1) {

								v.addElement(curr);
								searching = false;

							} else if (!isVowel(romanji.charAt(end))) {

								v.addElement(curr);
								searching = false;

							}


						} else {

							v.addElement(curr);
							searching = false;

						}

					}

				}

				end++;

				// Five unmatched letters throw; running past the end of the input makes substring
				// throw first.
				if (end - start > 5)
					throw new Exception("Cannot have r char>3:" + curr);

			}

		}

		return v;

	}

	private static boolean isVowel(char c) {

		char[] vowels = new char[]{
								 'a', 'e', 'i', 'o', 'u',
								 'y'
							};

		for (int i = 0; i < vowels.length; i++) {

			if (vowels[i] == c)
				return true;

		}

		return false;

	}

	private static boolean isSeparator(char c) {

		char[] ss = new char[]{'.', '~'};

		for (int i = 0; i < ss.length; i++) {

			if (ss[i] == c)
				return true;

		}

		return false;

	}

}
