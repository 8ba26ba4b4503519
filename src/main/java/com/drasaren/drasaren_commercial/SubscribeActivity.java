package com.drasaren.drasaren_commercial;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import standin.Billing;

/**
 * Subscription purchase screen opened from LoginNotification_Activity. It shows the plan state
 * that the billing reports and asks it to buy a plan; it writes no payment and unlocks nothing.
 */
public class SubscribeActivity extends AppCompatActivity {

    TextView tv_plan_state;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscribe);
        getSupportActionBar().setTitle(R.string.subscribe);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tv_plan_state = (TextView) findViewById(R.id.tv_plan_state);
        showPlanState(Billing.isPaid());

        findViewById(R.id.btn_subscribe).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPlanState(Billing.purchase());
            }
        });
    }

    private void showPlanState(boolean paid) {
        tv_plan_state.setText(paid ? R.string.plan_paid : R.string.plan_not_paid);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }
}
