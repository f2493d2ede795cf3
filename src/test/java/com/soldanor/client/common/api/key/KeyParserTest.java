/*
 * Checks that KeyParser.parse splits a key on colons into org, channel and an optional username
 * and password pair, and that it throws IllegalArgumentException for keys of any other shape.
 */
package com.soldanor.client.common.api.key;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class KeyParserTest {

    @Test
    public void keysGiveOrgAndChannelAndOptionalCredentials() {
        KeyParser plain = KeyParser.parse("racing:events");
        assertEquals("racing", plain.getOrg());
        assertEquals("events", plain.getChannel());
        assertNull(plain.getUsername());
        assertNull(plain.getPassword());

        // Dots, hyphens and underscores are accepted in the org and channel, and an equals sign in
        // the password.
        KeyParser full = KeyParser.parse("my-org.1:ch_2:partner:s3cr=t");
        assertEquals("my-org.1", full.getOrg());
        assertEquals("ch_2", full.getChannel());
        assertEquals("partner", full.getUsername());
        assertEquals("s3cr=t", full.getPassword());
    }

    @Test
    public void malformedKeysAreRejected() {
        for (String key : new String[] {null, "", "racing", "racing:", ":events", "racing:events:user",
                "racing:events:user:", "racing:events:u:p:x", "rac/ing:events", "racing:ev ents"}) {
            // The key is the assertion message, so a failure names the case; the rejected keys
            // include null, empty parts, a username with no password, five parts, a slash and a
            // space.
            assertThrows(key, IllegalArgumentException.class, () -> KeyParser.parse(key));
        }
    }
}
