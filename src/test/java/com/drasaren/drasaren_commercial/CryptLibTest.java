/*
 * Checks CryptLib's random-IV scheme. Encrypting the same text twice with the same key gives
 * different ciphertexts, any instance decrypts them with that key, and non-ASCII text survives the
 * round trip. Decrypting with a wrong key throws instead of returning text.
 */
package com.drasaren.drasaren_commercial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CryptLibTest {

    @Test
    public void whatOneCallEncryptsTheOtherDecryptsWithTheSameKey() throws Exception {
        CryptLib crypt = new CryptLib();
        String first = crypt.encryptPlainTextWithRandomIV("123456", "key-1");
        String second = crypt.encryptPlainTextWithRandomIV("123456", "key-1");

        // A fresh IV each time, so the same password never gives the same stored text.
        assertNotEquals(first, second);
        assertNotEquals("123456", first);
        // A fresh instance decrypts the text, so nothing about the IV is kept in the object
        // between calls.
        assertEquals("123456", new CryptLib().decryptCipherTextWithRandomIV(first, "key-1"));
        assertEquals("123456", crypt.decryptCipherTextWithRandomIV(second, "key-1"));
        // Accented and Japanese characters must survive the round trip.
        assertEquals("pässwörd ロック", crypt.decryptCipherTextWithRandomIV(
                crypt.encryptPlainTextWithRandomIV("pässwörd ロック", "key-1"), "key-1"));
    }

    @Test
    public void aWrongKeyThrowsInsteadOfGivingText() throws Exception {
        CryptLib crypt = new CryptLib();
        String cipherText = crypt.encryptPlainTextWithRandomIV("123456", "key-1");
        try {
            // Reaching fail() here would mean the wrong key produced some text.
            String result = crypt.decryptCipherTextWithRandomIV(cipherText, "key-2");
            fail("decrypted with the wrong key to " + result);
        } catch (Exception expected) {
            // The callers catch this and return "".
        }
    }
}
