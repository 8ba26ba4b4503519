package com.drasaren.drasaren_commercial;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows an audit-trail location ("latitude"/"longitude" extras) on a map.
 */
public class MapActivity extends AppCompatActivity {
}
