/*
 * Activity that only inflates its layout in onCreate; it has no listeners, state or other logic.
 */
package com.drasaren.drasaren_commercial;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class ChooseDurationActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_duration);
    }
}
