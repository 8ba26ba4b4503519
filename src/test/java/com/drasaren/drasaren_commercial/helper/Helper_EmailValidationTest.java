/*
 * Checks that Helper_EmailValidation.isEmailValid accepts an address with dots, a plus tag and a
 * subdomain. It returns false for a missing domain, no @ sign, the empty string and null.
 */
package com.drasaren.drasaren_commercial.helper;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Helper_EmailValidationTest {

    @Test
    public void acceptsAnAddressAndRejectsOtherText() {
        assertTrue(Helper_EmailValidation.isEmailValid("first.last+lock@mail.example.com"));
        assertFalse(Helper_EmailValidation.isEmailValid("first.last@"));
        assertFalse(Helper_EmailValidation.isEmailValid("no at sign.example"));
        assertFalse(Helper_EmailValidation.isEmailValid(""));
        // Passing null must return false, not throw.
        assertFalse(Helper_EmailValidation.isEmailValid(null));
    }
}
