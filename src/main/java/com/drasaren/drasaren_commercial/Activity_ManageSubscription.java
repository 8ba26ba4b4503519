/*
 * Shows the current subscription of the group's super admin and lets the user cancel it or open
 * the plan-switching screen. onCreate reads the group's payment record once from Firebase, fills
 * in the plan name and limits, and picks where the end date comes from: the trial end, the
 * redemption end, or a live lookup through sendPost. Every path ends in proceedFetch, which writes
 * the expiry or renewal text, looks up a localized price and hides the loading overlay. Cancelling
 * goes through a countdown dialog driven by a Handler and then marks the payment record invalid.
 */
package com.drasaren.drasaren_commercial;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.drasaren.drasaren_commercial.helper.Helper_Network;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public class Activity_ManageSubscription extends AppCompatActivity {

    /**
     * ll_loading covers the screen from the start of onCreate until a price lookup in proceedFetch
     * hides it.
     */
    LinearLayout ll_price_plan, ll_plan_expires, ll_loading;
    TextView tv_plan_name, tv_plan_expiry, tv_limit_padlock, tv_limit_account, tv_limit_layer, tv_limit_nfc_tags, tv_plan_price;
    Button btn_unsub, btn_switch_plan;

    SweetAlertDialog dialog_unsub;
    /**
     * Seconds left before the cancel dialog's confirm button accepts a click; reset to 5 each time
     * the dialog opens and lowered by runnable_unsub.
     */
    int countdown = 5;
    /**
     * Holds the current countdown tick so the cancel and dismiss listeners can remove it from
     * handler_unsub.
     */
    Runnable runnable_unsub;
    Handler handler_unsub  = new Handler();
    /**
     * Stops a second cancel dialog from opening while one is showing; the dialog's cancel and
     * dismiss listeners set it back to true.
     */
    Boolean show_unsub_dialog = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_subscription);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Shown at once because every value on the screen arrives through asynchronous callbacks.
        ll_loading  = findViewById(R.id.ll_loading);
        ll_loading.setVisibility(View.VISIBLE);

        tv_plan_name    = findViewById(R.id.tv_plan_name);
        tv_plan_price   = findViewById(R.id.tv_plan_price);
        tv_plan_expiry  = findViewById(R.id.tv_plan_expiry);
        tv_limit_padlock= findViewById(R.id.tv_limit_padlock);
        tv_limit_account= findViewById(R.id.tv_limit_account);
        tv_limit_layer  = findViewById(R.id.tv_limit_layer);
        tv_limit_nfc_tags = findViewById(R.id.tv_limit_nfc_tags);
        btn_unsub       = findViewById(R.id.btn_cancel_plan);
        btn_switch_plan = findViewById(R.id.btn_switch_plan);
        ll_plan_expires = findViewById(R.id.ll_plan_expires);
        ll_price_plan   = findViewById(R.id.ll_price_plan);

        // A single-value listener reads the payment node once and does not keep watching it, so
        // later changes are not reflected until the screen is reopened.
        FirebaseDatabase.getInstance().getReference("groupAccounts")
                .child(Firebase_DB_management.userInfo.getSuperAdminUID())
                .child("payment")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()) {
                            final String planDirName;
                            // The stored plan code is parsed as an int and mapped to a name and
                            // fixed limits; for example code 2 gives "essential" with limits 100,
                            // 40 and 4. planDirName is also the key used later to find the plan's
                            // price under mobileSubscriptionPlans.
                            switch (Integer.parseInt(dataSnapshot.child("plan").getValue().toString())) {
                                case 1:
                                    planDirName = "starter";
                                    tv_plan_name.setText(getString(R.string.drasaren_plan,getString(R.string.starter)));
                                    tv_limit_padlock.setText("50");
                                    tv_limit_account.setText("20");
                                    tv_limit_layer.setText("4");
                                    break;
                                case 2:
                                    planDirName = "essential";
                                    tv_plan_name.setText(getString(R.string.drasaren_plan,getString(R.string.essential)));
                                    tv_limit_padlock.setText("100");
                                    tv_limit_account.setText("40");
                                    tv_limit_layer.setText("4");
                                    break;
                                case 3:
                                    planDirName = "professional";
                                    tv_plan_name.setText(getString(R.string.drasaren_plan,getString(R.string.professional)));
                                    tv_limit_padlock.setText("500");
                                    tv_limit_account.setText("100");
                                    tv_limit_layer.setText("8");
                                    break;
                                case 5:
                                    planDirName = "starter_plus";
                                    tv_plan_name.setText(getString(R.string.drasaren_plan,getString(R.string.starter_plus)));
                                    tv_limit_padlock.setText("12");
                                    tv_limit_account.setText("200");
                                    tv_limit_layer.setText("4");
                                    break;
                                case 6:
                                    planDirName = "essential_plus";
                                    tv_plan_name.setText(getString(R.string.drasaren_plan, getString(R.string.essential_plus)));
                                    tv_limit_padlock.setText("24");
                                    tv_limit_account.setText("500");
                                    tv_limit_layer.setText("8");
                                    break;
                                // Any other code leaves the labels untouched and sets an empty
                                // planDirName.
                                default:
                                    planDirName = "";
                                    break;
                            }

                            // Seconds value passed on to proceedFetch; it stays 0 unless a branch
                            // below finds an end date.
                            Long longDate = 0L;
                            // Special trial mode is checked first and wins over the payment type;
                            // its end date comes from trialEndDate.
                            if (dataSnapshot.child("specialTrialMode").getValue() != null &&
                                    Boolean.parseBoolean(dataSnapshot.child("specialTrialMode").getValue().toString())){
                                longDate = Long.parseLong(dataSnapshot.child("trialEndDate").getValue().toString());
                                proceedFetch(dataSnapshot, planDirName, longDate);
                            } else if (dataSnapshot.child("currentPaymentType").getValue().toString().equals("REDEMPTION")){

                                if (dataSnapshot.child("endedOn").getValue() != null){
                                    longDate = Long.parseLong(dataSnapshot.child("endedOn").getValue().toString());
                                }
                                proceedFetch(dataSnapshot, planDirName, longDate);

                            } else if (dataSnapshot.child("stripeSubscriptionId").getValue() != null){
                                // Builds the request body {"subId": <stripeSubscriptionId>}.
                                JSONObject jSubObj = new JSONObject(new HashMap<String, String>(){{
                                    put("subId", dataSnapshot.child("stripeSubscriptionId").getValue().toString());
                                }});

                                // The base URL can be overridden with the
                                // drasaren.cloudFunctions.base system property; otherwise the
                                // built-in default is used, and "/getLiveSubscriptionDetails" is
                                // appended to either.
                                sendPost(jSubObj,
                                        System.getProperty("drasaren.cloudFunctions.base", "https://us-central1-egeetouchindustrial.cloudfunctions.net") + "/getLiveSubscriptionDetails",
                                        dataSnapshot,
                                        planDirName,
                                        longDate);
                            }
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });

        // Opens the countdown confirmation dialog rather than cancelling straight away.
        btn_unsub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCancelPlanDialog();
            }
        });
        btn_switch_plan.setOnClickListener(view -> startActivity(new Intent(Activity_ManageSubscription.this, CustomPlanActivity.class)));
    }

    /**
     * Writes the end-date line and then fetches and shows the price, hiding the loading overlay
     * once a price is set. longDate is in seconds and is multiplied by 1000 for Date, so 90
     * becomes 90000 ms. It must run on the UI thread because it updates views; sendPost posts it
     * with runOnUiThread for that reason.
     */
    private void proceedFetch(DataSnapshot dataSnapshot, String planDirName, long longDate) {
        // Japanese locales get a year-month-day pattern with kanji markers, and others get a
        // pattern such as "Jan 05, 2024"-style month, day and year.
        if (Locale.getDefault().getLanguage().equals("ja")){
            // Redemptions and special trials end without renewing, so they get the "expires on"
            // text; all other payment types get "renews on".
            if (dataSnapshot.child("currentPaymentType").getValue().toString().equals("REDEMPTION")
                    || (dataSnapshot.child("specialTrialMode").getValue() != null &&
                    Boolean.parseBoolean(dataSnapshot.child("specialTrialMode").getValue().toString()))){
                tv_plan_expiry.setText(getString(R.string.your_plan_expires_on, new SimpleDateFormat("yyyy年MM月dd日").format(new Date(longDate * 1000L))));
            } else {
                tv_plan_expiry.setText(getString(R.string.your_plan_renews_on, new SimpleDateFormat("yyyy年MM月dd日").format(new Date(longDate * 1000L))));
            }
        } else {
            if (dataSnapshot.child("currentPaymentType").getValue().toString().equals("REDEMPTION")
                    || (dataSnapshot.child("specialTrialMode").getValue() != null &&
                    Boolean.parseBoolean(dataSnapshot.child("specialTrialMode").getValue().toString()))){
                tv_plan_expiry.setText(getString(R.string.your_plan_expires_on, new SimpleDateFormat("MMM dd, yyyy").format(new Date(longDate * 1000L))));
            } else {
                tv_plan_expiry.setText(getString(R.string.your_plan_renews_on, new SimpleDateFormat("MMM dd, yyyy").format(new Date(longDate * 1000L))));
            }
        }

        // A planType marks a recurring plan whose billing period picks the price field; without
        // it, only redemption payment types go on to a price lookup.
        if (dataSnapshot.child("planType").getValue() != null){
            // The whole price table is read once, then indexed by region, plan name and price
            // field.
            FirebaseDatabase.getInstance().getReference("mobileSubscriptionPlans")
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot prixSnapshot) {
                            // The match ignores case and needs only a substring, so "Monthly" or
                            // "month" both choose price_month.
                            if (dataSnapshot.child("planType").getValue().toString().toLowerCase().contains("month")){
                                String currency, prix;
                                // The device country picks both the symbol and the region node: JP
                                // uses yen, GB or UK use pounds, and any other country uses
                                // dollars with the default-US node.
                                switch (Locale.getDefault().getCountry()) {
                                    case "JP":
                                        currency = "￥";
                                        prix = prixSnapshot.child("JP").child(planDirName).child("price_month").getValue().toString();
                                        break;
                                    case "GB":
                                    case "UK":
                                        currency = "£";
                                        prix = prixSnapshot.child("UK").child(planDirName).child("price_month").getValue().toString();
                                        break;
                                    default:
                                        currency = "$";
                                        prix = prixSnapshot.child("default-US").child(planDirName).child("price_month").getValue().toString();
                                        break;
                                }
                                // Built as symbol, then the stored price, then the localized
                                // per-month suffix, for example "$" + "9.99" + suffix.
                                tv_plan_price.setText(currency+prix + getString(R.string.per_month));
                            } else if (dataSnapshot.child("planType").getValue().toString().toLowerCase().contains("year") ||
                                    (dataSnapshot.child("planType").getValue().toString().toLowerCase().contains("annual"))){
                                String currency, prix;
                                switch (Locale.getDefault().getCountry()) {
                                    case "JP":
                                        currency = "￥";
                                        prix = prixSnapshot.child("JP").child(planDirName).child("price_annual").getValue().toString();
                                        break;
                                    case "GB":
                                    case "UK":
                                        currency = "£";
                                        prix = prixSnapshot.child("UK").child(planDirName).child("price_annual").getValue().toString();
                                        break;
                                    default:
                                        currency = "$";
                                        prix = prixSnapshot.child("default-US").child(planDirName).child("price_annual").getValue().toString();
                                        break;
                                }
                                tv_plan_price.setText(currency+prix + getString(R.string.per_year));
                            }

                            // Hidden here, after the price request returns, because this is the
                            // last value the screen waits for.
                            ll_loading.setVisibility(View.GONE);
                        }
                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {}
                    });
        } else if (dataSnapshot.child("currentPaymentType").getValue() != null &&
                dataSnapshot.child("currentPaymentType").getValue().toString().toLowerCase().contains("rede")){
            FirebaseDatabase.getInstance().getReference("mobileSubscriptionPlans")
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot prixSnapshot) {
                            String currency, prix;
                            switch (Locale.getDefault().getCountry()) {
                                case "JP":
                                    currency = "￥";
                                    prix = prixSnapshot.child("JP").child(planDirName).child("price_month").getValue().toString();
                                    break;
                                case "GB":
                                case "UK":
                                    currency = "£";
                                    prix = prixSnapshot.child("UK").child(planDirName).child("price_month").getValue().toString();
                                    break;
                                default:
                                    currency = "$";
                                    prix = prixSnapshot.child("default-US").child(planDirName).child("price_month").getValue().toString();
                                    break;
                            }
                            tv_plan_price.setText(currency+prix + getString(R.string.per_month));

                            ll_loading.setVisibility(View.GONE);
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {

                        }
                    });
        }
    }

    /**
     * Posts jData as JSON on a new thread, since network calls are not allowed on the main thread,
     * and hands the result back to proceedFetch on the UI thread. The snapshot, plan name and
     * fallback date are only passed through so proceedFetch can run once the reply arrives.
     */
    public void sendPost(JSONObject jData, String urlString, DataSnapshot dataSnapshot, String planDirName, long longDate) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(urlString);

                    // The connection is wrapped by Firebase Performance so the request is recorded
                    // as a network trace; the cast works because the URL is HTTP(S).
                    HttpURLConnection urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    urlConnection.setRequestMethod("POST");
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Accept", "application/json");

                    urlConnection.setDoOutput(true);
                    urlConnection.setDoInput(true);

                    // The body is written and the stream closed before the response code is read,
                    // because reading the code is what sends the request and waits for the reply.
                    DataOutputStream os = new DataOutputStream(urlConnection.getOutputStream());
                    os.writeBytes(jData.toString());
                    os.flush();
                    os.close();

                    // Only 200 and 500 are handled; any other status, or an exception, leaves
                    // proceedFetch uncalled for this path.
                    if (String.valueOf(urlConnection.getResponseCode()).equals("200")){

                        StringBuilder sb = new StringBuilder();
                        BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                        // Reads the whole reply line by line into one string before parsing it as
                        // JSON.
                        String line = "";
                        while ((line = br.readLine()) != null) {
                            sb.append(line).append("\n");
                        }
                        br.close();
                        JSONObject jsonObj = new JSONObject(String.valueOf(sb));

                        // current_period_end is read as a string and parsed as seconds, the same
                        // unit proceedFetch expects; without it the longDate passed in is used,
                        // which on this path is 0.
                        long finalLongDate = jsonObj.has("current_period_end")
                                ? Long.parseLong(jsonObj.getString("current_period_end")) : longDate;
                        // Moved back to the main thread because proceedFetch changes views.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                proceedFetch(dataSnapshot, planDirName, finalLongDate);
                            }
                        });
                    } else if (String.valueOf(urlConnection.getResponseCode()).equals("500")){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                proceedFetch(dataSnapshot, planDirName, 0L);
                            }
                        });
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Builds a warning dialog whose confirm button counts down from 5 and only acts once the count
     * reaches 0. Each tick of runnable_unsub is posted one second apart on handler_unsub, so the
     * button reads 5, 4, 3, 2, 1 and then the localized "yes" after about five seconds.
     */
    private void showCancelPlanDialog() {
        if (show_unsub_dialog) {
            countdown = 5;
            dialog_unsub = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
            dialog_unsub.setTitleText(getString(R.string.we_re_sad_to_see_you_go));
            dialog_unsub.setContentText(getString(R.string.confirm_cancellation_of_subscription));
            // The confirm button first shows the seconds left, "5".
            dialog_unsub.setConfirmText(String.valueOf(countdown));
            dialog_unsub.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sDialog) {
                    // Clicks during the countdown do nothing, so the cancellation cannot be
                    // confirmed by a quick tap.
                    if (countdown <= 0){
                        dialog_unsub.dismissWithAnimation();
                        // Without a connection the dialog is still closed and a notice is shown,
                        // and the payment record is not changed.
                        if (Helper_Network.haveNetworkConnection(Activity_ManageSubscription.this)) {
                            //show progress asynchronously
                            customProgressBar.ShowProgressBar(Activity_ManageSubscription.this, "loading");

                            // Cancelling here means setting payment/isPaymentValid to false for
                            // the super admin's group; only a successful write continues.
                            FirebaseDatabase.getInstance().getReference("groupAccounts")
                                    .child(Firebase_DB_management.userInfo.getSuperAdminUID())
                                    .child("payment")
                                    .child("isPaymentValid")
                                    .setValue(false)
                                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                                        @Override
                                        public void onSuccess(Void aVoid) {
                                            customProgressBar.closeDialog(0L);

                                            // report the cancellation to the calling activity
                                            Intent returnIntent = new Intent();
                                            // Result code 30 tells the activity that started this
                                            // screen that the plan was cancelled.
                                            setResult(30, returnIntent);

                                            Intent intent;
                                            // The super admin goes to the login notification
                                            // screen and everyone else to the expired screen, each
                                            // with handlesPayment set to match.
                                            if (Firebase_DB_management.userInfo.isSuperAdmin()) {
                                                intent = new Intent(Activity_ManageSubscription.this, LoginNotification_Activity.class);
                                                intent.putExtra("handlesPayment", true);
                                            } else {
                                                intent = new Intent(Activity_ManageSubscription.this, SubscriptionExpiredActivity.class);
                                                intent.putExtra("handlesPayment", false);
                                            }
                                            startActivity(intent);
                                            // Closes this screen so the back button does not
                                            // return to a cancelled subscription.
                                            finish();
                                        }
                                    });
                        }else {
                            SweetAlertDialog sweetDialog_;
                            sweetDialog_ = new SweetAlertDialog(Activity_ManageSubscription.this, SweetAlertDialog.NORMAL_TYPE);
                            sweetDialog_.setTitleText(getString(R.string.pls_note));
                            sweetDialog_.setContentText(getString(R.string.you_are_not_connected_access_lock));
                            sweetDialog_.show();
                        }
                    }
                }
            });
            dialog_unsub.setCancelButton(getString(R.string.no), new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    dialog_unsub.dismissWithAnimation();
                }
            });
            // Both listeners stop the pending countdown tick and allow the dialog to open again;
            // dismiss also fires after confirm and after the "no" button.
            dialog_unsub.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    handler_unsub.removeCallbacks(runnable_unsub);
                    show_unsub_dialog = true;
                }
            });
            dialog_unsub.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    handler_unsub.removeCallbacks(runnable_unsub);
                    show_unsub_dialog = true;
                }
            });
            dialog_unsub.show();
            // Set after show() so a second tap on the cancel button is ignored while this dialog
            // is open.
            show_unsub_dialog = false;
            runnable_unsub  = new Runnable() {
                @Override
                public void run() {
                    // Each run lowers the count by one and reposts itself only while the count is
                    // still above 0, so the chain stops by itself at 0.
                    countdown--;

                    if (countdown<=0){
                        dialog_unsub.setConfirmText(getString(R.string.yes));
                    } else  {
                        dialog_unsub.setConfirmText(String.valueOf(countdown));
                    }

                    if (countdown > 0){
                        handler_unsub.postDelayed(this, 1000);
                    }

                }
            };
            // The first tick is scheduled one second after the dialog appears, so "5" stays
            // visible for a full second.
            handler_unsub.postDelayed(runnable_unsub, 1000);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow, enabled in onCreate, simply closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
