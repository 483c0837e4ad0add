/*
 * Checks verb conjugation in two ways. One drives the running MIDlet, pressing keys, choosing
 * commands and reading the current screen's fields by reflection. The other builds Cards and
 * compares the forms VerbConjugator returns with the expected romanji, kana and kanji. The direct
 * checks cover godan, ichidan and irregular verbs in plain and polite style, the passive,
 * potential and causative forms, and i-adjectives. EmulatorRunner loads this class through the
 * MIDlet's class loader, so Card and the screen classes here are the ones the MIDlet uses.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EmulatorRunner.class)
public class ConjugationTest {

	private static Card[] forms() throws Exception {
		// The words field may still be null right after the screen appears, so this polls every 50
		// ms for up to 100 tries, about 5 seconds, before reading it.
		for (int i = 0; i < 100 && Phone.field(Phone.current(), "words") == null; i++) Thread.sleep(50);
		return (Card[]) Phone.field(Phone.current(), "words");
	}

	@Test
	public void downConjugatesTheCurrentVerb() throws Exception {
		Phone.load(0);
		// The first DOWN on the first card opens the conjugation screen. The second DOWN switches
		// the forms to polite, so the first form goes from kaku to kakimasu.
		Phone.press(Canvas.DOWN);
		Phone.waitFor(FlashCardCanvas2.class);
		assertEquals("kaku", forms()[0].romanji);
		Phone.press(Canvas.DOWN);
		assertEquals("kakimasu", forms()[0].romanji);
		// Passive replaces the displayed word and keeps the polite style, so the first form
		// becomes kakaremasu.
		Phone.choose("Passive");
		assertEquals("書かれる", ((Card) Phone.field(Phone.current(), "displayWord")).kanji);
		assertEquals("kakaremasu", forms()[0].romanji);
		Phone.choose("OK");
		Phone.waitFor(FlashCanvas.class);
	}

	@Test
	public void downOnANounShowsAnAlert() throws Exception {
		Phone.load(0);
		// LEFT wraps from the first card to the last one, which is a noun, so DOWN is expected to
		// raise an Alert instead of conjugating.
		Phone.press(Canvas.LEFT);
		Phone.press(Canvas.DOWN);
		Phone.waitFor(Alert.class);
		Phone.waitFor(FlashCanvas.class);
	}

	@Test
	public void wordListRunsOnEachFileAndOkReturns() throws Exception {
		// paintCards is private, so it is fetched by reflection and made accessible, letting it
		// paint into an off-screen image.
		Method paintCards = FlashCardCanvas.class.getDeclaredMethod("paintCards", new Class[] { Graphics.class });
		paintCards.setAccessible(true);
		for (int file = 0; file < 3; file++) {
			Phone.load(file);
			Phone.choose("Word list");
			Phone.waitFor(FlashCardCanvas.class);
			// For each file, an image is painted and checked for red before each of four presses:
			// UP, DOWN, FIRE and FIRE again.
			for (int mode = 0; mode < 4; mode++) {
				Image image = Image.createImage(Phone.current().getWidth(), Phone.current().getHeight());
				paintCards.invoke(Phone.current(), new Object[] { image.getGraphics() });
				assertFalse(Phone.hasRed(image));
				Phone.press(mode == 0 ? Canvas.UP : mode == 1 ? Canvas.DOWN : Canvas.FIRE);
			}
			// After a RIGHT, OK must still return to the flash card screen.
			Phone.press(Canvas.RIGHT);
			Phone.choose("OK");
			Phone.waitFor(FlashCanvas.class);
		}
		Phone.assertCommandsRepaint();
	}

	private static Card card(String kanji, String kana, String romanji, String type, String adjective) {
		Card card = new Card();
		card.kanji = kanji;
		card.kana = kana;
		card.romanji = romanji;
		card.type = type;
		card.adjective = adjective;
		return card;
	}

	/**
	 * Conjugates the card and checks the forms' romanji, kana and kanji, each list space separated.
	 */
	private static void assertForms(Card card, boolean polite, String romanji, String kana, String kanji) throws Exception {
		// A fresh conjugator is used for each check, and polite is set before conjugate() because
		// it selects the plain or the polite forms.
		VerbConjugator conjugator = new VerbConjugator(card);
		conjugator.polite = polite;
		Card[] forms = conjugator.conjugate();
		String[] expected = { romanji, kana, kanji };
		for (int field = 0; field < 3; field++) {
			String actual = "";
			// Joins one field of every form with single spaces, so a whole row is compared in one
			// assertEquals and an extra or missing form changes the string.
			for (int i = 0; i < forms.length; i++) {
				actual += (i > 0 ? " " : "") + (field == 0 ? forms[i].romanji : field == 1 ? forms[i].kana : forms[i].kanji);
			}
			assertEquals(expected[field], actual);
		}
	}

	@Test
	public void godanVerbs() throws Exception {
		// Godan cases cover the stem changes: ku becomes i before ta, mu becomes nda, tsu becomes
		// tta with chi in polite forms, and u becomes wa in the negative.
		Card kaku = card("書く", "かく", "kaku", "1", "");
		assertForms(kaku, false, "kaku kakanai kaita kakanakatta kakou",
			"かく かかない かいた かかなかった かこう", "書く 書かない 書いた 書かなかった 書こう");
		assertForms(kaku, true, "kakimasu kakimasen kakimashita kakimasendeshita kakimashoo",
			"かきます かきません かきました かきませんでした かきましょう", "書きます 書きません 書きました 書きませんでした 書きましょう");
		assertForms(card("読む", "よむ", "yomu", "1", ""), false, "yomu yomanai yonda yomanakatta yomou",
			"よむ よまない よんだ よまなかった よもう", "読む 読まない 読んだ 読まなかった 読もう");
		assertForms(card("待つ", "まつ", "matsu", "1", ""), false, "matsu matanai matta matanakatta matou",
			"まつ またない まった またなかった まとう", "待つ 待たない 待った 待たなかった 待とう");
		assertForms(card("待つ", "まつ", "matsu", "1", ""), true, "machimasu machimasen machimashita machimasendeshita machimashoo",
			"まちます まちません まちました まちませんでした まちましょう", "待ちます 待ちません 待ちました 待ちませんでした 待ちましょう");
		assertForms(card("買う", "かう", "kau", "1", ""), false, "kau kawanai katta kawanakatta kaou",
			"かう かわない かった かわなかった かおう", "買う 買わない 買った 買わなかった 買おう");
	}

	@Test
	public void ichidanVerbs() throws Exception {
		// Ichidan verbs drop ru and add the ending to the stem: tabe + nai, tabe + ta, tabe +
		// masu.
		Card taberu = card("食べる", "たべる", "taberu", "2", "");
		assertForms(taberu, false, "taberu tabenai tabeta tabenakatta tabeyoo",
			"たべる たべない たべた たべなかった たべよう", "食べる 食べない 食べた 食べなかった 食べよう");
		assertForms(taberu, true, "tabemasu tabemasen tabemashita tabemasendeshita tabemashoo",
			"たべます たべません たべました たべませんでした たべましょう", "食べます 食べません 食べました 食べませんでした 食べましょう");
	}

	@Test
	public void irregularVerbs() throws Exception {
		// Type 3 covers suru compounds, whose suru becomes shi, and kuru, whose stem becomes ko,
		// ki or ku depending on the form.
		Card benkyou = card("勉強する", "べんきょうする", "benkyousuru", "3", "");
		assertForms(benkyou, false, "benkyousuru benkyoushinai benkyoushita benkyoushinakatta benkyoushiyoo",
			"べんきょうする べんきょうしない べんきょうした べんきょうしなかった べんきょうしよう",
			"勉強する 勉強しない 勉強した 勉強しなかった 勉強しよう");
		assertForms(benkyou, true, "benkyoushimasu benkyoushimasen benkyoushimashita benkyoushimasendeshita benkyoushimashoo",
			"べんきょうします べんきょうしません べんきょうしました べんきょうしませんでした べんきょうしましょう",
			"勉強します 勉強しません 勉強しました 勉強しませんでした 勉強しましょう");
		Card kuru = card("来る", "くる", "kuru", "3", "");
		assertForms(kuru, false, "kuru konai kita konakatta koyoo",
			"くる こない きた こなかった こよう", "来る 来ない 来た 来なかった 来よう");
		assertForms(kuru, true, "kimasu kimasen kimashita kimasendeshita kimashoo",
			"きます きません きました きませんでした きましょう", "来ます 来ません 来ました 来ませんでした 来ましょう");
	}

	/**
	 * Derives each form and checks its romanji, kana and kanji, separated by spaces.
	 */
	private static void assertDerived(Card card, String passive, String potential, String causative) {
		// Each form uses its own conjugator, so one derivation cannot affect the next.
		Card[] forms = { new VerbConjugator(card).passive(), new VerbConjugator(card).potential(), new VerbConjugator(card).causative() };
		String[] expected = { passive, potential, causative };
		for (int i = 0; i < 3; i++) {
			assertEquals(expected[i], forms[i].romanji + " " + forms[i].kana + " " + forms[i].kanji);
			// Every derived form must carry type 2 so that it conjugates like an ichidan verb.
			assertEquals("2", forms[i].type);
		}
	}

	@Test
	public void derivedFormsConjugateAsIchidanVerbs() throws Exception {
		assertDerived(card("書く", "かく", "kaku", "1", ""), "kakareru かかれる 書かれる", "kakeru かける 書ける", "kakaseru かかせる 書かせる");
		assertDerived(card("待つ", "まつ", "matsu", "1", ""), "matareru またれる 待たれる", "materu まてる 待てる", "mataseru またせる 待たせる");
		// For an ichidan verb the passive and the potential are expected to be the same word,
		// taberareru.
		assertDerived(card("食べる", "たべる", "taberu", "2", ""), "taberareru たべられる 食べられる", "taberareru たべられる 食べられる",
			"tabesaseru たべさせる 食べさせる");
		// The potential of suru is the separate verb dekiru, and suru has no kanji, so the kanji
		// field equals the kana.
		assertDerived(card("する", "する", "suru", "3", ""), "sareru される される", "dekiru できる できる", "saseru させる させる");

		// Conjugating the derived card checks the type 2 it carries: kakareru follows the same
		// pattern as taberu.
		Card passive = new VerbConjugator(card("書く", "かく", "kaku", "1", "")).passive();
		assertForms(passive, false, "kakareru kakarenai kakareta kakarenakatta kakareyoo",
			"かかれる かかれない かかれた かかれなかった かかれよう", "書かれる 書かれない 書かれた 書かれなかった 書かれよう");
		assertForms(passive, true, "kakaremasu kakaremasen kakaremashita kakaremasendeshita kakaremashoo",
			"かかれます かかれません かかれました かかれませんでした かかれましょう", "書かれます 書かれません 書かれました 書かれませんでした 書かれましょう");
	}

	@Test
	public void iAdjectives() throws Exception {
		Card takai = card("高い", "たかい", "takai", "", "i");
		takai.meaning = "high";
		// An i-adjective gives four forms with no volitional: i becomes kunai, katta and
		// kunakatta.
		assertForms(takai, false, "takai takakunai takakatta takakunakatta",
			"たかい たかくない たかかった たかくなかった", "高い 高くない 高かった 高くなかった");
		// The fourth form, the past negative, also gets a meaning derived from high.
		assertEquals("was not high", new VerbConjugator(takai).conjugate()[3].meaning);
	}
}
