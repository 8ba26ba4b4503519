package com.drasaren.drasaren_commercial;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Account password-reset screen opened from Login and Signup.
 */
public class ForgotPassword extends AppCompatActivity {
}
