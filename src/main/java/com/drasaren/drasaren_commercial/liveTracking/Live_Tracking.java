package com.drasaren.drasaren_commercial.liveTracking;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Live-tracking entry screen opened from the access-log lock list menu.
 */
public class Live_Tracking extends AppCompatActivity {
}
