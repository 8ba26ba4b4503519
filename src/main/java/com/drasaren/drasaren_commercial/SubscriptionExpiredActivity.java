/*
 * Expired-subscription screen that picks its message from the "handlesPayment" intent extra and
 * offers one way out. The button clears the "keep_access" preference, signs the user out of
 * Firebase, opens Login and finishes this screen.
 */
package com.drasaren.drasaren_commercial;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;

/**
 * Shown to users whose account subscription has expired. Its callers pass "handlesPayment":
 * false for a member, whose group's admin renews the plan. The button signs out and goes back to
 * Login.
 */
public class SubscriptionExpiredActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription_expired);
        getSupportActionBar().setTitle(R.string.subscription_ended);

        // A missing extra counts as false, so a caller that passes nothing gets the
        // contact-the-admin message.
        boolean handlesPayment = getIntent().getBooleanExtra("handlesPayment", false);
        TextView tv_expired_message = (TextView) findViewById(R.id.tv_expired_message);
        tv_expired_message.setText(handlesPayment ? R.string.please_renew_your_subscription_plan : R.string.please_contact_the_admin_or_service_provider);

        findViewById(R.id.btn_back_to_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                editor.putBoolean("keep_access", false);
                // commit() writes synchronously, so the cleared flag is stored before Login
                // starts.
                editor.commit();
                FirebaseAuth.getInstance().signOut();
                Intent intent = new Intent(SubscriptionExpiredActivity.this, Login.class);
                startActivity(intent);
                // Finishing removes this screen from the back stack, so Back from Login does not
                // return to it.
                finish();
            }
        });
    }
}
