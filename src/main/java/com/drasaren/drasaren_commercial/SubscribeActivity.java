package com.drasaren.drasaren_commercial;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Subscription purchase screen opened from LoginNotification_Activity.
 */
public class SubscribeActivity extends AppCompatActivity {
}
