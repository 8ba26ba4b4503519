package com.drasaren.drasaren_commercial.helper;

/**
 * Firebase keys may not contain ".", so an e-mail address used as a key is stored with each "."
 * written as ","; a comma cannot occur in an address, so the change can be undone.
 */
public class Helper_Firebase {

    /**
     * Turns a key-encoded e-mail address back into the address ("a,b@mail,example" becomes
     * "a.b@mail.example"). Text without commas is returned unchanged.
     */
    public static String DecodeString(String encoded) {
        return encoded.replace(",", ".");
    }
}
