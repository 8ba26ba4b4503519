/*
 * Drives a sign-up screen where the user enters name, company, email and a password twice. The
 * create-account button checks the input in order (required fields filled, passwords equal, email
 * accepted by the helper) and then asks Firebase Authentication to create the account. The submit
 * button is dimmed and disabled when a check starts and is restored on each failure branch, so a
 * second request can't start while one is pending. On success the activity returns RESULT_OK,
 * saves the entered details to default shared preferences and writes a profile and an email entry
 * under the new uid in the Realtime Database. Other buttons open the policy and terms pages, the
 * forgot-password screen or the main screen.
 */
package com.drasaren.drasaren_commercial;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.drasaren.drasaren_commercial.helper.Helper_EmailValidation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;
import java.util.Locale;

public class Signup extends AppCompatActivity {

    EditText signup_name, signup_first_name, signup_last_name, signup_company_name, signup_email, signup_password1, signup_password2;
    public static String firstname,lastname, companyname, email, password;
    CheckBox checkbox_agreement, checkbox_subscription;
    Boolean agreement = true;
    /**
     * Follows the subscription checkbox and stays true until the box is unchecked.
     */
    Boolean subcription = true;
    Button bt_submit;

    private FirebaseAuth mAuth;
    /**
     * Taken when the field is initialised, so it is ready before onCreate runs.
     */
    private FirebaseDatabase mDatabase = FirebaseDatabase.getInstance();
    private ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.signup_test);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getSupportActionBar().setTitle(R.string.sign_up);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        signup_first_name = (EditText) findViewById(R.id.editText_first_name);
        signup_last_name = (EditText) findViewById(R.id.editText_last_name);
        signup_company_name = (EditText) findViewById(R.id.editText_companyname);
        signup_email = (EditText) findViewById(R.id.editText_email);
        signup_password1 = (EditText) findViewById(R.id.editText_password1);
        signup_password2 = (EditText) findViewById(R.id.editText_password2);
        bt_submit = (Button) findViewById(R.id.button1_createAcc);

        // Keeps the keyboard closed when the screen opens; onResume sets it again so it stays
        // closed after returning to this screen.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        //Hide keyboard when click outside of edittext
        LinearLayout ll = (LinearLayout) findViewById(R.id.LinearLayout_signup_defocus_editbox);
        // Only ACTION_UP hides the keyboard and consumes the event. Down and move events return
        // false and pass on to other handlers.
        ll.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_UP:
                        hideKeyboard(v);
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        break;
                }
                return false;
            }
        });

        // Starts fully opaque and enabled; btn_createAccount uses alpha 0.3 with the button
        // disabled as its busy state.
        bt_submit.setAlpha(1.0f);
        bt_submit.setEnabled(true);

        checkbox_subscription = (CheckBox) findViewById(R.id.checkBox_subscription);
        checkbox_subscription.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener () {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {

                    subcription = true;
                } else {

                    subcription = false;
                }
            }
        });


        // btn_createAccount relies on this instance being set before any click.
        mAuth = FirebaseAuth.getInstance();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // The dialog may never have been created, so the null check comes first; the reference
            // is cleared afterwards so no stale dialog is kept.
            if (pDialog != null) {
                if (pDialog.isShowing())
                    pDialog.dismiss();
            }
        }catch(Exception e) {
            new SweetAlertDialog(MainActivity.context, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText(MainActivity.context.getResources().getString(R.string.sign_up2))
                    .setContentText(e.toString())
                    .setConfirmText(MainActivity.context.getResources().getString(R.string.ok))
                    .show();
            e.printStackTrace();
        }
        pDialog = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // The action-bar up arrow closes the screen; after the break, super still handles the
            // item.
            case android.R.id.home:

                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns RESULT_OK with an empty intent so the calling screen learns the user chose to log in
     * instead.
     */
    public void btn_haveAccount(View view) {
        Intent returnIntent = new Intent();
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    public void btn_forgotpassword(View view) {
        Intent intent = new Intent(Signup.this, com.drasaren.drasaren_commercial.ForgotPassword.class);
        startActivity(intent);
    }

    /**
     * The required fields are first name, company, email and both password fields; last name is
     * not checked.
     */
    public void btn_createAccount(View view) {

        bt_submit.setAlpha(0.3f);
        // Disabled first so repeated taps can't send duplicate requests while validation or the
        // network call runs.
        bt_submit.setEnabled(false);

        //Check that every required field is filled, the passwords match and the email is valid,
        //then create the account with Firebase

        if (!signup_first_name.getText().toString().equals("") && !signup_company_name.getText().toString().equals("") && !signup_email.getText().toString().equals("") && !signup_password1.getText().toString().equals("") && !signup_password2.getText().toString().equals("")) {

            // An exact string comparison, so a difference in case or whitespace counts as a
            // mismatch.
            if (signup_password1.getText().toString().equals(signup_password2.getText().toString())) {
                //Validate email address
                if (Helper_EmailValidation.isEmailValid(signup_email.getText().toString())) {

                    // The call is asynchronous and the result arrives in onComplete. Binding the
                    // listener to this activity lets Firebase remove it when the activity stops.
                    mAuth.createUserWithEmailAndPassword(signup_email.getText().toString(), signup_password1.getText().toString())
                            .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                                @Override
                                public void onComplete(@NonNull Task<AuthResult> task) {
                                    if (task.isSuccessful()) {
                                        // The integer division happens before the cast, so the
                                        // value is whole seconds, e.g. 1700000000999 ms becomes
                                        // 1700000000.0.
                                        Double double_createUserCurrentTimeStamp = (double) (System.currentTimeMillis() / 1000);

                                        // After a successful create, the signed-in user is the new
                                        // account, which supplies the uid used below.
                                        FirebaseUser user = mAuth.getCurrentUser();
                                        Toast.makeText(getApplicationContext(), "Successfully Signed Up, Please Log In", Toast.LENGTH_LONG).show();

                                        Intent returnIntent = new Intent();
                                        // finish() only schedules the close; the rest of this
                                        // callback still runs and can still read the field texts.
                                        setResult(RESULT_OK, returnIntent);

                                        //Close the sign up screen once the account was created
                                        finish();

                                        //Store the entered details in the default preferences

                                        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                        // Remembers name, company and email for the login screen
                                        // and drops any stored password. commit writes
                                        // synchronously.
                                        SharedPreferences.Editor editor = sp.edit();

                                        editor.putString("rmbMe_firstname", signup_first_name.getText().toString());
                                        editor.putString("rmbMe_companyname", signup_company_name.getText().toString());
                                        editor.putString("rmbMe_email", signup_email.getText().toString());
                                        editor.remove("rmbMe_password");
                                        editor.commit();


                                        //Add the written email lowercase in the database to the user account
                                        HashMap<String, Object> userAccountDetailsHashMap = new HashMap<>();
                                        // Builds the profile record that is stored under the
                                        // user's uid.
                                        userAccountDetailsHashMap.put("company", signup_company_name.getText().toString());
                                        // Stored lowercased, while the registeredUsersOnPlatform
                                        // entry below uses the email as Firebase returns it.
                                        userAccountDetailsHashMap.put("email", signup_email.getText().toString().toLowerCase());
                                        userAccountDetailsHashMap.put("lastLoggedInPlatform", "ANDROID-Commercial");
                                        userAccountDetailsHashMap.put("lastSeenLocation", "");
                                        userAccountDetailsHashMap.put("name", signup_first_name.getText().toString());
                                        // The counters start at zero, and shareCreditsRemaining
                                        // starts at 200.
                                        userAccountDetailsHashMap.put("numberOfLocksInAccount", 0);
                                        userAccountDetailsHashMap.put("numberOfTotalLockUnlocks", 0);
                                        userAccountDetailsHashMap.put("numberOfUsersSharedTo", 0);
                                        userAccountDetailsHashMap.put("registeredOn", double_createUserCurrentTimeStamp);
                                        userAccountDetailsHashMap.put("shareCreditsRemaining", 200);
                                        userAccountDetailsHashMap.put("uid", user.getUid());

                                        // setValue replaces whatever is at this uid node with the
                                        // map as a whole.
                                        mDatabase.getReference("registeredIndustrialUsersOnPlatform").child(user.getUid()).setValue(userAccountDetailsHashMap);

                                        mDatabase.getReference("registeredUsersOnPlatform").child(user.getUid()).setValue(user.getEmail());


                                    } else {
                                        // On failure the button is restored so the user can
                                        // correct the input and retry. The toast shows the
                                        // exception's localized message.
                                        bt_submit.setAlpha(1.0f);
                                        bt_submit.setEnabled(true);
                                        // If sign up fails, display a message to the user.
                                        Toast.makeText(getApplicationContext(), task.getException().getLocalizedMessage(), Toast.LENGTH_SHORT).show();

                                    }
                                }
                            });

                } else {
                    // The email failed the helper's check; the button is re-enabled so the user
                    // can edit it and try again.
                    bt_submit.setAlpha(1.0f);
                    bt_submit.setEnabled(true);
                    Toast.makeText(getApplicationContext(), R.string.email_not_valid, Toast.LENGTH_LONG).show();
                }

            } else {
                // Passwords differ; the button is re-enabled and no account request is sent.
                bt_submit.setAlpha(1.0f);
                bt_submit.setEnabled(true);
                Toast.makeText(getApplicationContext(), R.string.passwords_dont_match, Toast.LENGTH_LONG).show();
            }

        } else {
            // At least one required field is empty; the button is re-enabled before the user is
            // asked to fill in the fields.
            bt_submit.setAlpha(1.0f);
            bt_submit.setEnabled(true);
            Toast.makeText(getApplicationContext(), R.string.please_fill_up_fields, Toast.LENGTH_LONG).show();
        }


    }

    public void btn_policy(View view) {

        String url = "https://www.lockvendor.example/privacy-policy";

        //For Japanese locale
        if (Locale.getDefault().getLanguage().equals("ja"))
            url = "https://www.lockvendor.example/jp/privacy-policy";

        // ACTION_VIEW with a web URI lets the system pick a browser to show the page.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    public void btn_terms(View view) {

        String url = "https://www.lockvendor.example/terms-conditions";

        //For Japanese locale
        if (Locale.getDefault().getLanguage().equals("ja"))
            url = "https://www.lockvendor.example/jp/terms-conditions";

        // Same as btn_policy: the URL is chosen by the device's language and opened in an external
        // viewer.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    public void btn_skip(View view) {

        // Request code 3 ties this launch to the check in onActivityResult.
        Intent intent = new Intent(Signup.this, com.drasaren.drasaren_commercial.MainActivity.class);
        startActivityForResult(intent, 3);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When the main screen launched by btn_skip returns RESULT_OK, this screen closes too;
        // other codes and results are ignored.
        if ( requestCode == 3) {
            if (resultCode == RESULT_OK) {
                finish();
            }
        }
    }

    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager =(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Uses the window token of the touched view, so the keyboard for this window is closed;
        // flag 0 applies no extra conditions.
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
