package com.drasaren.drasaren_commercial;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shown to users whose account subscription has expired.
 */
public class SubscriptionExpiredActivity extends AppCompatActivity {
}
