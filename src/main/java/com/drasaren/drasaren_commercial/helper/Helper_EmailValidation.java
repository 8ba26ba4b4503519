package com.drasaren.drasaren_commercial.helper;

import android.util.Patterns;

/**
 * E-mail syntax check for the sign-up, plan and member forms.
 */
public class Helper_EmailValidation {

    /**
     * True when the whole text is one e-mail address (local part, "@", domain with a dot). Null
     * and empty text are not valid.
     */
    public static boolean isEmailValid(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
