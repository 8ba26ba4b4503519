/*
 * Runs a screen where a signed-in user enters a four-part redemption code, checks it against the
 * Firebase Realtime Database, and turns a valid, unused code into a new group account. The
 * validate handler joins the four fields, picks plan limits from the code's prefix, and reads
 * redemptionCodes/<plan>/<code>. If the code is free, it shows the matching plan card and wires
 * that card's button. Pressing the button runs three writes in a fixed chain: the group account,
 * the code's redeemed record, then a redeemedRedemptionCodes entry. Each write starts only after
 * the previous one succeeds, and the chain ends by signing out and opening Login.
 */
package com.drasaren.drasaren_commercial;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.drasaren.drasaren_commercial.helper.Helper_Network;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import es.dmoral.toasty.Toasty;

import java.util.HashMap;
import java.util.Locale;

/**
 * Holds the view references plus the signed-in user's uid and email, which the nested Firebase
 * callbacks read when they build records.
 */
public class RedeemActivity extends AppCompatActivity {

    TextView tv_email;

    /**
     * Holds the four product-key segments, joined in order 1 to 4 to form the code, with focus
     * moving between them as the user types.
     */
    EditText et_key_1, et_key_2, et_key_3, et_key_4;

    /**
     * Redeem buttons for each plan, in the same order as the card layouts so one index selects
     * both a card and its button.
     */
    Button btn_validate, btn_redeem_s, btn_redeem_sp, btn_redeem_e, btn_redeem_ep, btn_redeem_p;

    /**
     * ll_redeem_card wraps the whole entry form; the five plan cards stay hidden until a lookup
     * finds a matching unused code.
     */
    LinearLayout ll_redeem_card, ll_valid, ll_card_e, ll_card_ep, ll_card_p, ll_card_s, ll_card_sp;

    TextView tv_invalid;

    /**
     * Both stay null when no user is signed in, since only the signed-in branch of onCreate
     * assigns them.
     */
    String email;

    String uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redeem);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tv_email = (TextView) findViewById(R.id.tv_redeem_email);
        et_key_1 = (EditText) findViewById(R.id.editText_product_key_1);
        et_key_2 = (EditText) findViewById(R.id.editText_product_key_2);
        et_key_3 = (EditText) findViewById(R.id.editText_product_key_3);
        et_key_4 = (EditText) findViewById(R.id.editText_product_key_4);
        btn_validate = (Button) findViewById(R.id.btn_validate);
        ll_redeem_card = (LinearLayout) findViewById(R.id.ll_redeem_card);
        ll_valid = (LinearLayout) findViewById(R.id.ll_valid);
        tv_invalid = (TextView) findViewById(R.id.tv_invalid);
        ll_card_s = (LinearLayout) findViewById(R.id.ll_card_starter);
        ll_card_sp = (LinearLayout) findViewById(R.id.ll_card_starter_plus);
        ll_card_e = (LinearLayout) findViewById(R.id.ll_card_essential);
        ll_card_ep = (LinearLayout) findViewById(R.id.ll_card_essential_plus);
        ll_card_p = (LinearLayout) findViewById(R.id.ll_card_professional);
        btn_redeem_s = (Button) findViewById(R.id.btn_subscribe_1);
        btn_redeem_sp = (Button) findViewById(R.id.btn_subscribe_2);
        btn_redeem_e = (Button) findViewById(R.id.btn_subscribe_3);
        btn_redeem_ep = (Button) findViewById(R.id.btn_subscribe_4);
        btn_redeem_p = (Button) findViewById(R.id.btn_subscribe_5);


        // To make the editTexts CapsSensitive
        EditText[] editTexts = {et_key_1, et_key_2, et_key_3, et_key_4};

        // Appends AllCaps to each field's existing filter array rather than replacing it, so any
        // filters already set on the field stay in effect.
        for (int i = 0; i < editTexts.length; i++) {
            InputFilter[] editFilters = editTexts[i].getFilters();
            InputFilter[] newFilters = new InputFilter[editFilters.length + 1];
            System.arraycopy(editFilters, 0, newFilters, 0, editFilters.length);
            newFilters[editFilters.length] = new InputFilter.AllCaps();
            editTexts[i].setFilters(newFilters);
        }

        // The current user is read here, once per creation; later writes use the uid and email
        // captured now.
        if(FirebaseAuth.getInstance().getCurrentUser() != null) {

            tv_email.setText(FirebaseAuth.getInstance().getCurrentUser().getEmail());
            uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
            email = FirebaseAuth.getInstance().getCurrentUser().getEmail();
        }
        else {

            // Without a user the entry form is hidden, though the listeners below are still
            // attached.
            Toast.makeText(this, getString(R.string.please_relogin), Toast.LENGTH_SHORT).show();
            ll_redeem_card.setVisibility(View.GONE);
        }

        // Listeners are attached only after every view reference above is assigned, because the
        // anonymous classes read those fields.
        assignListeners();

    }

    /**
     * Wires the validate button, which does the lookup and in turn wires a plan's redeem button.
     * It also adds key watchers that move focus forward when a field reaches four characters and
     * back when it empties or Delete is pressed in an empty field.
     */
    private void assignListeners() {

        btn_validate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // keyFieldsReady marks every bad field with an error before returning, so the user
                // sees all problems at once, not just the first.
                if (keyFieldsReady()){

                    if (!Helper_Network.haveNetworkConnection(RedeemActivity.this)){

                        Toasty.normal(RedeemActivity.this, R.string.you_are_not_connected, getResources().getDrawable(R.drawable.ic_cloud_off_black_24dp)).show();
                    }

                    else {

                        // Every path out of this lookup closes the progress display again: the
                        // data callback at its end and the cancel callback.
                        customProgressBar.ShowProgressBar(RedeemActivity.this, "loading");
                        tv_invalid.setVisibility(View.GONE);
                        // Both arrays use the order starter, starter plus, essential, essential
                        // plus, professional, which is the meaning of index 0 to 4 below.
                        LinearLayout[] linearLayouts = new LinearLayout[]{ll_card_s, ll_card_sp, ll_card_e, ll_card_ep, ll_card_p};
                        Button[] buttons = new Button[]{btn_redeem_s, btn_redeem_sp, btn_redeem_e, btn_redeem_ep, btn_redeem_p};
                        // Hides any card a previous validation showed, so only the card for the
                        // current code can appear.
                        for (int i = 0; i < linearLayouts.length; i++) {

                            linearLayouts[i].setVisibility(View.GONE);
                        }

                        // Example: fields "EP12", "ab34", "CD56", "EF78" give "EP12AB34CD56EF78",
                        // which takes the EP branch. The upper-casing repeats what the AllCaps
                        // filter does, using the root locale.
                        String redeemKey = (et_key_1.getText().toString() + et_key_2.getText().toString() + et_key_3.getText().toString() + et_key_4.getText().toString()).toUpperCase(Locale.ROOT);
                        // These starting values are the STARTER plan's: index 0, plan 1, 50 locks,
                        // 4 multi, 20 users. The S branch only sets the name.
                        int index = 0;
                        int plan = 1;
                        String planName = "";
                        String maxLocks = "50";
                        String maxMulti = "4";
                        String maxUsers = "20";

                        // The two-letter prefixes must be checked before the one-letter ones
                        if (redeemKey.startsWith("SP")) {

                            index = 1;
                            planName = "STARTER_PLUS";
                            maxLocks = "12";
                            maxUsers = "200";
                            plan = 5;
                        }
                        else if (redeemKey.startsWith("EP")) {

                            index = 3;
                            planName = "ESSENTIAL_PLUS";
                            maxLocks = "24";
                            maxMulti = "8";
                            maxUsers = "500";
                            plan = 6;
                        }
                        else if (redeemKey.startsWith("S")) {

                            planName = "STARTER";
                        }
                        else if (redeemKey.startsWith("E")) {

                            index = 2;
                            planName = "ESSENTIAL";
                            maxLocks = "100";
                            maxUsers = "40";
                            plan = 2;
                        }
                        else if (redeemKey.startsWith("P")) {

                            index = 4;
                            planName = "PROFESSIONAL";
                            maxLocks = "500";
                            maxMulti = "8";
                            maxUsers = "100";
                            plan = 3;
                        }

                        // Anonymous listener classes can capture only effectively final locals,
                        // and the variables above are reassigned in the branches, so fixed copies
                        // are made.
                        int finalIndex = index;
                        String finalMaxLocks = maxLocks;
                        String finalMaxMulti = maxMulti;
                        String finalMaxUsers = maxUsers;
                        int finalPlan = plan;
                        String finalPlanName = planName;

                        // The code is looked up under its plan name, so a code stored under
                        // another plan's node is not found here and shows as invalid.
                        FirebaseDatabase.getInstance().getReference("redemptionCodes").child(planName).child(redeemKey).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                                if (dataSnapshot.exists()){

                                    // A missing redeemed child counts as unused. A present one is
                                    // cast to boolean, so it must be stored as a true or false
                                    // value.
                                    if (dataSnapshot.child("redeemed").getValue() == null || !(boolean)dataSnapshot.child("redeemed").getValue()) {

                                        // Shows only the card picked by the prefix. For
                                        // "EP12AB34CD56EF78" that is index 3, the essential plus
                                        // card.
                                        linearLayouts[finalIndex].setVisibility(View.VISIBLE);

                                        // The code's cid child must exist here, since getValue()
                                        // is called on it before toString; the value is copied
                                        // into the redeemed record later.
                                        String cid = dataSnapshot.child("cid").getValue().toString();

                                        // Each successful validation sets a new listener on this
                                        // button, replacing any earlier one, so a press always
                                        // uses the most recently validated code.
                                        buttons[finalIndex].setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                                if (!Helper_Network.haveNetworkConnection(RedeemActivity.this)){

                                                    Toasty.normal(RedeemActivity.this, R.string.you_are_not_connected, getResources().getDrawable(R.drawable.ic_cloud_off_black_24dp)).show();
                                                }
                                                else {

                                                    customProgressBar.ShowProgressBar(RedeemActivity.this, "loading");
                                                    // The admin's first name comes from the saved login
                                                    // preferences and is empty when that key was never
                                                    // stored.
                                                    String adminFirstName = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("rmbMe_firstname", "");
                                                    // The group account sits under the user's uid, and
                                                    // setValue below replaces whatever was stored at
                                                    // that node.
                                                    DatabaseReference groupAccountRef = FirebaseDatabase.getInstance().getReference("groupAccounts").child(uid);
                                                    HashMap<String, Object> groupAcc = new HashMap<>();
                                                    HashMap<String, Object> memberMap = new HashMap<>();
                                                    HashMap<String, Object> memeDetails = new HashMap<>();
                                                    HashMap<String, Object> paymentMap = new HashMap<>();
                                                    HashMap<String, Object> paymentKeys = new HashMap<>();
                                                    HashMap<String, Object> redeemedMap = new HashMap<>();
                                                    // push().getKey() creates unique ordered keys on the
                                                    // client without writing anything, giving ids for
                                                    // the group, the member entry and the payment entry.
                                                    String groupID = groupAccountRef.push().getKey();
                                                    String memKey = groupAccountRef.child("members").push().getKey();
                                                    String payKey = groupAccountRef.child("payment").push().getKey();
                                                    // time is in seconds and is shared by every
                                                    // timestamp in the chain; memberAddedOn below
                                                    // instead stores milliseconds from a separate clock
                                                    // read.
                                                    long time = System.currentTimeMillis() / 1000;
                                                    groupAcc.put("created_on", time);
                                                    groupAcc.put("groupID", groupID);
                                                    groupAcc.put("groupName", "My First Group");
                                                    memeDetails.put("isAdmin", true);
                                                    memeDetails.put("isSuperAdmin", true);
                                                    memeDetails.put("memberAddedOn", System.currentTimeMillis());
                                                    memeDetails.put("memberName", adminFirstName);
                                                    memeDetails.put("memberEmail", email);
                                                    // The member entry is keyed by memKey, and memberUid
                                                    // holds that same generated key.
                                                    memeDetails.put("memberUid", memKey);
                                                    memberMap.put(memKey, memeDetails);
                                                    groupAcc.put("members", memberMap);
                                                    paymentMap.put("currentPaymentType", "REDEMPTION");
                                                    paymentMap.put("planType", "ANNUALLY");
                                                    paymentMap.put("currentRedemptionActiveCode", redeemKey);
                                                    // Adds 365 days in seconds: 86400 × 365 =
                                                    // 31,536,000, so time 1,000,000 gives an end of
                                                    // 32,536,000.
                                                    long endeddOnTime = time + (86400 * 365);
                                                    paymentMap.put("endedOn", endeddOnTime);
                                                    paymentMap.put("isPaymentValid", true);
                                                    // The limits are stored as strings and parsed here;
                                                    // they are written both into the payment node and
                                                    // into the redeemed-code entry.
                                                    paymentMap.put("maxLocks", Integer.valueOf(finalMaxLocks));
                                                    paymentMap.put("maxMulti", Integer.valueOf(finalMaxMulti));
                                                    paymentMap.put("maxTags", 200);
                                                    paymentMap.put("maxUsers", Integer.valueOf(finalMaxUsers));
                                                    paymentMap.put("plan", finalPlan);
                                                    paymentMap.put("startedOn", time);
                                                    redeemedMap.put("maxLocks", Integer.valueOf(finalMaxLocks));
                                                    redeemedMap.put("maxMulti", Integer.valueOf(finalMaxMulti));
                                                    redeemedMap.put("maxTags", 200);
                                                    redeemedMap.put("maxUsers", Integer.valueOf(finalMaxUsers));
                                                    redeemedMap.put("redeemedEndTime", endeddOnTime);
                                                    redeemedMap.put("redeemedStartTime", time);
                                                    redeemedMap.put("redemptionCode", redeemKey);
                                                    // The redeemed entry is nested under payKey, so
                                                    // paymentMap.redeemedRedemptionCode holds a map of
                                                    // payKey to the code's limits and times.
                                                    paymentKeys.put(payKey, redeemedMap);
                                                    paymentMap.put("redeemedRedemptionCode", paymentKeys);
                                                    groupAcc.put("payment", paymentMap);

                                                    // Writes the whole group account in one call, and
                                                    // only its success moves the chain on to marking the
                                                    // code used.
                                                    groupAccountRef.setValue(groupAcc).addOnSuccessListener(new OnSuccessListener<Void>() {
                                                        @Override
                                                        public void onSuccess(Void unused) {

                                                            // This map replaces the code's record at
                                                            // redemptionCodes/<plan>/<code>, with redeemed set
                                                            // true so a later lookup takes the already-used
                                                            // branch.
                                                            HashMap<String, Object> redemMap = new HashMap<>();
                                                            redemMap.put("Plan", finalPlan);
                                                            redemMap.put("cid", cid);
                                                            redemMap.put("email", email);
                                                            redemMap.put("redeemed", true);
                                                            redemMap.put("redeemedDate", time);
                                                            redemMap.put("redeemedUid", uid);

                                                            // finalPlanName and redeemKey point to the same node
                                                            // read during validation.
                                                            FirebaseDatabase.getInstance().getReference("redemptionCodes").child(finalPlanName).child(redeemKey).setValue(redemMap).addOnSuccessListener(new OnSuccessListener<Void>() {
                                                                @Override
                                                                public void onSuccess(Void unused) {

                                                                    HashMap<String, Object> value = new HashMap<>();
                                                                    value.put("currentActive", true);
                                                                    value.put("redeemedEmail", email);
                                                                    value.put("redeemedStartDate", time);
                                                                    value.put("redeemedUid", uid);
                                                                    value.put("redemptionCode", redeemKey);

                                                                    // This third write runs only after both earlier
                                                                    // writes succeed; if it fails, the group account and
                                                                    // the redeemed flag stay as already written.
                                                                    FirebaseDatabase.getInstance().getReference("redeemedRedemptionCodes").child(finalPlanName)
                                                                            .child(redeemKey).setValue(value)
                                                                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                                                                                @Override
                                                                                public void onSuccess(Void unused) {

                                                                                    // Signs out before the dialog appears, so the user
                                                                                    // logs in again and the new group account is then
                                                                                    // read.
                                                                                    FirebaseAuth.getInstance().signOut();
                                                                                    customProgressBar.closeDialog(0);
                                                                                    SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(RedeemActivity.this, SweetAlertDialog.SUCCESS_TYPE);
                                                                                    sweetAlertDialog.setTitleText(getString(R.string.redemption_successful));
                                                                                    // The dialog can't be dismissed by back or an
                                                                                    // outside touch, so OK is the only way forward.
                                                                                    sweetAlertDialog.setCancelable(false);
                                                                                    sweetAlertDialog.setCanceledOnTouchOutside(false);

                                                                                    sweetAlertDialog.setConfirmButton(R.string.ok, new SweetAlertDialog.OnSweetClickListener() {
                                                                                        @Override
                                                                                        public void onClick(SweetAlertDialog sweetAlertDialog) {

                                                                                            sweetAlertDialog.dismiss();
                                                                                            // Opens Login with fromTrial set to true and closes
                                                                                            // this screen.
                                                                                            Intent intent = new Intent(RedeemActivity.this, Login.class);
                                                                                            intent.putExtra("fromTrial", true);
                                                                                            startActivity(intent);
                                                                                            finish();
                                                                                        }
                                                                                    });
                                                                                    sweetAlertDialog.show();

                                                                                }
                                                                            }).addOnFailureListener(new OnFailureListener() {
                                                                                @Override
                                                                                public void onFailure(@NonNull Exception e) {

                                                                                    // Each failure step shows the exception's message
                                                                                    // and closes the progress display, but leaves the
                                                                                    // earlier writes in the chain in place.
                                                                                    Toast.makeText(RedeemActivity.this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                                                                                    customProgressBar.closeDialog(0);
                                                                                }
                                                                            });
                                                                }
                                                            }).addOnFailureListener(new OnFailureListener() {
                                                                @Override
                                                                public void onFailure(@NonNull Exception e) {

                                                                    Toast.makeText(RedeemActivity.this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                                                                    customProgressBar.closeDialog(0);
                                                                }
                                                            });

                                                        }
                                                    }).addOnFailureListener(new OnFailureListener() {
                                                        @Override
                                                        public void onFailure(@NonNull Exception e) {

                                                            Toast.makeText(RedeemActivity.this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                                                            customProgressBar.closeDialog(0);
                                                        }
                                                    });
                                                }
                                            }
                                        });
                                    }
                                    else {
                                        // A code whose redeemed flag is true shows this message
                                        // and no card.
                                        tv_invalid.setVisibility(View.VISIBLE);
                                        tv_invalid.setText(getString(R.string.this_redemption_code_has_already_been_used));
                                    }
                                }
                                else {

                                    // No record under this plan and code, including a code stored
                                    // under another plan, lands here.
                                    tv_invalid.setVisibility(View.VISIBLE);
                                    tv_invalid.setText(getString(R.string.the_code_you_entered_is_invalid));
                                }

                                // Closes the progress display whatever branch ran above, so the
                                // redeem button's own progress display is a separate one.
                                customProgressBar.closeDialog(0);
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError error) {
                                // A cancelled read only closes the progress display and shows no
                                // message.
                                customProgressBar.closeDialog(0);
                            }
                        });

                    }
                }

            }
        });

        // The first field only moves forward, because there is no earlier field to go back to.
        et_key_1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The same check runs in both onTextChanged and afterTextChanged, so reaching four
                // characters moves focus to the next field either way.
                if (s.toString().length() == 4) {

                    et_key_2.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

                if (s.toString().length() == 4) {

                    et_key_2.requestFocus();
                }
            }
        });

        et_key_2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Four characters move focus forward, and an empty field sends it back to the
                // previous one, so deleting the last character steps backward.
                if (s.toString().length() == 4) {

                    et_key_3.requestFocus();
                }
                else if (s.toString().length() == 0){

                    et_key_1.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

                if (s.toString().length() == 4) {

                    et_key_3.requestFocus();
                }
                else if (s.toString().length() == 0){

                    et_key_1.requestFocus();
                }
            }
        });

        // Catches Delete pressed on an already empty field, where no text change fires, and still
        // moves focus back.
        et_key_2.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if(keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {

                    if (et_key_2.getText().toString().length() <= 0) {

                        et_key_1.requestFocus();
                    }
                }
                // Returning false leaves the key event unconsumed, so normal deletion still
                // happens.
                return false;
            }
        });

        et_key_3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (s.toString().length() == 4) {

                    et_key_4.requestFocus();
                }
                else if (s.toString().length() == 0){

                    et_key_2.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

                if (s.toString().length() == 4) {

                    et_key_4.requestFocus();
                }
                else if (s.toString().length() == 0){

                    et_key_2.requestFocus();
                }
            }
        });

        et_key_3.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if(keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {

                    if (et_key_3.getText().toString().length() <= 0) {

                        et_key_2.requestFocus();
                    }
                }
                return false;
            }
        });

        et_key_4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The last field hides the keyboard at four characters instead of moving focus on.
                if (s.toString().length() == 4) {

                    hideKeyboard(et_key_4);
                }
                else if (s.toString().length() == 0){

                    et_key_3.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

                if (s.toString().length() == 4) {

                    hideKeyboard(et_key_4);
                }
                else if (s.toString().length() == 0){

                    et_key_3.requestFocus();
                }
            }
        });

        et_key_4.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if(keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {

                    if (et_key_4.getText().toString().length() <= 0) {

                        et_key_3.requestFocus();
                    }
                }
                return false;
            }
        });

    }

    /**
     * Any exception from the input method service is printed and not rethrown, so hiding the
     * keyboard never stops the caller.
     */
    public void hideKeyboard(View view) {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only if all four fields pass. Each field gets at most one error, checked in the
     * order empty, shorter than four, then non-alphanumeric.
     */
    private boolean keyFieldsReady() {
        boolean b = true;

        EditText[] editTexts = new EditText[]{et_key_1, et_key_2, et_key_3, et_key_4};

        for (int i = 0; i < editTexts.length; i++) {

            // For example "AB" fails the length check and "AB-1" fails the character check. A
            // field longer than four characters passes if it is alphanumeric.
            if(editTexts[i].getText().toString().length() <= 0) {

                editTexts[i].setError(getString(R.string.please_enter_at_least_one_alphanumeric_character));
                b = false;
            }
            else if (editTexts[i].getText().toString().length() < 4) {

                editTexts[i].setError(getString(R.string.incomplete_form));
                b = false;
            }
            else if (!isAlphanumeric(editTexts[i].getText().toString())) {
                b = false;
                editTexts[i].setError(getString(R.string.please_enter_only_alphanumeric_characters));
            }
        }

        return b;
    }

    /**
     * Accepts only ASCII letters and digits. The pattern would also accept an empty string, but
     * keyFieldsReady rejects empty fields before calling it.
     */
    private boolean isAlphanumeric(String str) {

        if (str.matches("[A-Za-z0-9]*")) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Up navigation closes this screen; returning true marks every item as handled, including
        // ones other than home.
        if(item.getItemId() == android.R.id.home)
            finish();

        return true;
    }
}
