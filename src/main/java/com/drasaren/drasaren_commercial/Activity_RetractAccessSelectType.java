/*
 * Lets the user choose between retracting access for a single lock and for a lock group, and opens
 * the matching retract screen. The lock-group card and the "or" label between the two cards are
 * shown only when the shared Firebase_DB_management.userInfo reports a super admin. Other users
 * see only the single-lock option.
 */
package com.drasaren.drasaren_commercial;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

public class Activity_RetractAccessSelectType extends AppCompatActivity {

    CardView btn_lock, btn_lock_group;
    TextView tv_or;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retract_access_select_type);
        getSupportActionBar().setTitle(R.string.retract_access);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        btn_lock = (CardView) findViewById(R.id.btn_lock);
        btn_lock_group = (CardView) findViewById(R.id.btn_lock_group);
        tv_or = (TextView) findViewById(R.id.tv_or);

        // Each card opens its own retract screen and leaves this chooser on the back stack, so
        // Back returns here.
        btn_lock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Activity_RetractAccessSelectType.this,
                        Activity_retract_access.class);
                startActivity(intent);
            }
        });

        btn_lock_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Activity_RetractAccessSelectType.this,
                        Activity_retract_access_lock_group.class);
                startActivity(intent);
            }
        });

        // Reads the role from Firebase_DB_management.userInfo rather than from
        // UserAccountInfo.getInstance(), so it depends on that static field being set before this
        // screen opens.
        if (Firebase_DB_management.userInfo.isSuperAdmin()) {
            btn_lock_group.setVisibility(View.VISIBLE);
            tv_or.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so the hidden card and label take no space and the
            // single-lock card is laid out alone.
            btn_lock_group.setVisibility(View.GONE);
            tv_or.setVisibility(View.GONE);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item is reported as handled, and only home/up closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }
}
