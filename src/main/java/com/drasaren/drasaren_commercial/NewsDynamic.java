package com.drasaren.drasaren_commercial;

import androidx.appcompat.app.AppCompatActivity;

/**
 * News screen opened from the navigation drawer.
 */
public class NewsDynamic extends AppCompatActivity {
}
