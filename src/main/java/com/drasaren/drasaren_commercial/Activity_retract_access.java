package com.drasaren.drasaren_commercial;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Screen to retract individually shared lock access.
 */
public class Activity_retract_access extends AppCompatActivity {
}
