/*
 * Checks Encrypter both ways: encrypting plain, Hebrew and JSON text gives a different string that
 * decrypts back to the input, and decrypting a string that is not cipher text, such as an HTML
 * error page, gives null.
 */
package com.talrilix.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class EncrypterTest {

    @Test
    public void encodingRoundTripsPlainAndHebrewText() {
        for (String text : new String[]{"table", "שלום, הזמנה 616 ללקוח", "{\"Table\":[],\"HasMoreRows\":false}"}) {
            String sent = Encrypter.encrypt(text);
            assertNotEquals(text, sent);
            assertEquals(text, Encrypter.decrypt(sent));
        }
    }

    @Test
    public void aReplyThatIsNotCipherTextDecodesToNull() {
        assertNull(Encrypter.decrypt("<html>Service unavailable</html>"));
    }
}
