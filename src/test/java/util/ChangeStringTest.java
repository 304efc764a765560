/*
 * Checks the kana-to-key converter. ChangeModeKey picks a spelling: mode 0 gives forms such as si
 * and tu, mode 1 gives shi and tsu, and modes 2 and 3 set small kana to an x or l prefix.
 * CustomizeKey switches one kana away from its mode's default and back again. convert and GetHash
 * turn a kana string into key strings.
 */
package util;

import static org.junit.Assert.*;

import org.junit.Test;

public class ChangeStringTest {

    @Test
    public void romanAndHepburnSpellings() {
        ChangeString cs = new ChangeString();
        cs.ChangeModeKey(0);
        // Mode 0 spells し ち つ ふ じ as si ti tu hu zi, while mode 1 below gives shi chi tsu fu ji.
        assertEquals("sitituhuzi", cs.convert("しちつふじ"));
        assertEquals("syatyozyu", cs.GetHash("しゃちょじゅ"));
        cs.ChangeModeKey(1);
        assertEquals("shichitsufuji", cs.convert("しちつふじ"));
        assertEquals("shachoju", cs.GetHash("しゃちょじゅ"));
        // Contracted kana join into one spelling, so きゃ gives kya and ふぇ gives fe.
        assertEquals("kyafe", cs.convert("きゃふぇ"));
    }

    @Test
    public void smallKanaWithXOrL() {
        ChangeString cs = new ChangeString();
        cs.ChangeModeKey(2);
        assertEquals(2, cs.smallMode);
        // Mode 2 puts x before each small kana and mode 3 puts l before it.
        assertEquals("xaxyaxtu", cs.convert("ぁゃっ"));
        cs.ChangeModeKey(3);
        assertEquals("lalyaltu", cs.convert("ぁゃっ"));
    }

    @Test
    public void customisedKeyIsNoLongerDefaultUntilTheModeIsSetAgain() {
        ChangeString cs = new ChangeString();
        cs.ChangeModeKey(0);
        cs.ChangeModeKey(2);
        // Each call switches the kana: し turns to shi under mode 0, and っ turns to ltu under mode
        // 2.
        cs.CustomizeKey("し");
        cs.CustomizeKey("っ");
        assertEquals("shi", cs.convert("し"));
        assertEquals("ltu", cs.convert("っ"));
        assertFalse(cs.IsDefaultKey("し"));
        assertFalse(cs.IsDefaultKey("っ"));
        assertTrue(cs.IsDefaultKey("ち"));
        assertTrue(cs.IsDefaultKey("か"));
        // A second call on the same kana makes it default again.
        cs.CustomizeKey("し");
        assertTrue(cs.IsDefaultKey("し"));
        cs.CustomizeKey("し");
        // Setting a mode again drops the customisation, so し is default once more and spells shi
        // in mode 1.
        cs.ChangeModeKey(1);
        assertTrue(cs.IsDefaultKey("し"));
        assertEquals("shi", cs.convert("し"));
        assertEquals(1, cs.mainMode);
    }

    @Test
    public void smallTsuNAndLongVowelInWords() {
        ChangeString cs = new ChangeString();
        cs.ChangeModeKey(1);
        // っ doubles the next consonant, as in kippu and rassha.
        assertEquals("kippu", cs.convert("きっぷ"));
        assertEquals("rassha", cs.convert("らっしゃ"));
        // ん gives nn at the end or before な and ゆ, but a single n before ぐ; ー gives a hyphen, and
        // づ gives du.
        assertEquals("shouryuukenn", cs.convert("しょうりゅうけん"));
        assertEquals("minnna", cs.convert("みんな"));
        assertEquals("kannyuu", cs.convert("かんゆう"));
        assertEquals("ringu", cs.convert("りんぐ"));
        assertEquals("su-pa-dutsuki", cs.convert("すーぱーづつき"));
        assertEquals("yogafaiya-", cs.convert("よがふぁいやー"));
        assertEquals("ro-ringukurisutarufurasshu", cs.convert("ろーりんぐくりすたるふらっしゅ"));
    }

    @Test
    public void unknownCharacterLeavesNull() {
        // A character with no spelling, here a kanji, shows up as the text null in the result.
        assertTrue(new ChangeString().GetHash("あ漢").indexOf("null") >= 0);
    }

    @Test
    public void baseKanaAreSingleAndConvertible() {
        ChangeString cs = new ChangeString();
        String[] base = cs.GetBaseKana();
        // There are 71 base kana, each one character long and each spelled without a null.
        assertEquals(71, base.length);
        for (int i = 0; i < base.length; i++) {
            assertEquals(1, base[i].length());
            assertEquals(base[i], -1, cs.GetHash(base[i]).indexOf("null"));
        }
    }

    @Test
    public void cloneKeepsItsOwnSpellings() {
        ChangeString cs = new ChangeString();
        ChangeString copy = (ChangeString) cs.clone();
        // Customising the clone's ふ to fu leaves the original spelling it hu.
        copy.CustomizeKey("ふ");
        assertEquals("hu", cs.convert("ふ"));
        assertEquals("fu", copy.convert("ふ"));
    }
}
