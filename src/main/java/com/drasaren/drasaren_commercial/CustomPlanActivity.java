/*
 * Collects a custom-plan request from a form, checks it, and sends it as a URL-encoded JSON body
 * in a POST to a cloud function endpoint. A submit click runs in a fixed order: it hides the
 * keyboard, validates the fields, checks the network, builds the JSON with createJson, starts
 * sendPost on a worker thread, and then shows the progress bar. The worker closes that progress
 * bar on every outcome. It then posts either a success dialog, which ends the activity, an error
 * dialog, or a toast back to the UI thread.
 */
package com.drasaren.drasaren_commercial;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.drasaren.drasaren_commercial.helper.Helper_EmailValidation;
import com.drasaren.drasaren_commercial.helper.Helper_Network;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import es.dmoral.toasty.Toasty;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomPlanActivity extends AppCompatActivity {
    // creating attributes that will be used for this activity
    EditText et_name, et_email, et_phone, et_smartlocks, et_users, et_tag, et_description, et_requirements;

    Button btn_submit;

    /**
     * The base address comes from a system property and falls back to a fixed default. It is read
     * once, when the activity instance is constructed, so changing the property later does not
     * affect an open screen.
     */
    String url_post =  System.getProperty("drasaren.functions.base", "https://functions.example") + "/contactUs2"; /// the endpoint for the firebase cloud function

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_plan);
        // The Up arrow enabled here is handled in onOptionsItemSelected, which finishes the
        // activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); // enabling the back arrow button

        // finding the views using their id
        et_name = (EditText) findViewById(R.id.editText_custom_name);
        et_email = (EditText) findViewById(R.id.editText_custom_email);
        et_phone = (EditText) findViewById(R.id.editText_custom_phone);
        et_smartlocks = (EditText) findViewById(R.id.editText_custom_smartlock);
        et_users = (EditText) findViewById(R.id.editText_custom_users);
        et_tag = (EditText) findViewById(R.id.editText_custom_tag);
        et_description = (EditText) findViewById(R.id.editText_description);
        et_requirements = (EditText) findViewById(R.id.editText_other_requirements);

        btn_submit = (Button) findViewById(R.id.btn_send_custom);

        // the onclick listener
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard(view);

                // On false nothing is sent, and each invalid field already shows its own error
                // marker.
                if (checkAllFieldsReady()) {
                    try {

                        // Without a connection this returns before the JSON is built or the
                        // progress bar is shown, so there is no dialog to close.
                        if (!Helper_Network.haveNetworkConnection(CustomPlanActivity.this)){
                            Toasty.normal(CustomPlanActivity.this, R.string.you_are_not_connected, CustomPlanActivity.this.getResources().getDrawable(R.drawable.ic_cloud_off_black_24dp)).show();
                            return;
                        }

                        // empty optional fields are sent as "null"
                        JSONObject requestObject = createJson("The Sales Team", et_name.getText().toString(), et_email.getText().toString(), et_phone.getText().toString().length() > 0 ? et_phone.getText().toString() : "null",
                                "Required Custom Plan", et_description.getText().toString().length() > 0 ? et_description.getText().toString() : "null",
                                true, et_smartlocks.getText().toString(), et_users.getText().toString(), et_tag.getText().toString(), et_requirements.getText().toString().length() > 0 ? et_requirements.getText().toString() : "null");

                        // sendPost only starts a thread and returns at once, so the line below
                        // runs while the request may still be in flight.
                        sendPost(requestObject, url_post); // method to send request

                        // Each branch of the worker in sendPost closes this progress bar, whether
                        // the outcome is success, a non-200 code, or an exception.
                        customProgressBar.ShowProgressBar(CustomPlanActivity.this, "loading");

                    } catch (Exception e) {
                        e.printStackTrace();
                        // A RuntimeException thrown by createJson when it wraps a JSONException
                        // ends up here, along with any other failure while building the request.
                        Toast.makeText(CustomPlanActivity.this, getString(R.string.please_check_your_fields_contents), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });


    }

    ///// send POST as a json object
    public void sendPost(final JSONObject theJSONObj, final String url_string) {
        ///// the request is running in a thread
        new Thread(new Runnable() {
            // Runs off the main thread, because connecting and reading the response block. Every
            // UI change below is posted back with runOnUiThread.
            public void run() {
                HttpURLConnection conn = null;
                try {
                    ///// Standard Protocols
                    URL url = new URL(url_string); // the url to connect to
                    // Firebase Performance wraps the connection so the request is traced. The
                    // wrapped object is still used as an HttpURLConnection.
                    conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

                    conn.setRequestMethod("POST"); // POST method

                    conn.setRequestProperty("Content-Type", "application/text;charset=UTF-8");
                    conn.setRequestProperty("Accept", "application/text");
                    conn.setDoOutput(true); // enabling output
                    conn.setDoInput(true);
                    ///// the DataOutputStream will be used to write the parameters
                    DataOutputStream os = new DataOutputStream(conn.getOutputStream());
                    // Uri.encode percent-encodes everything except unreserved characters, so
                    // {"a":1} is written as %7B%22a%22%3A1%7D. The result is pure ASCII, which is
                    // why writeBytes, keeping only the low byte of each char, loses nothing.
                    os.writeBytes(Uri.encode(theJSONObj.toString())); // encoding all the parameters
                    os.flush();
                    os.close();

                    // getResponseCode sends the request and blocks until the server answers. 200
                    // gets the success dialog; any other code gets the error dialog.
                    String response = String.valueOf(conn.getResponseCode());

                    ///// check the response code
                    if (response.equals("200")) {
                        // In the success path the progress bar is closed here, before the success
                        // dialog is queued on the UI thread.
                        customProgressBar.closeDialog(0L);

                        ///// working on the UI thread to show the dialog
                        runOnUiThread(new Runnable() {
                            public void run() {
                                // SHOW AN SWEET ALERT NOTIFICATION

                                SweetAlertDialog alertDialog = new SweetAlertDialog(CustomPlanActivity.this, SweetAlertDialog.SUCCESS_TYPE);
                                alertDialog.setTitleText(getString(R.string.request_sent));
                                alertDialog.setContentText(getString(R.string.custom_plan_content));
                                // Touching outside does not dismiss the dialog, but the back key
                                // can still cancel it, and that is handled by the cancel listener
                                // below.
                                alertDialog.setCanceledOnTouchOutside(false);
                                alertDialog.setConfirmButton(getString(R.string.ok), new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {

                                        alertDialog.dismiss(); // call dismiss method
                                        // Confirming closes the form, since the request has
                                        // already been accepted.
                                        finish();
                                    }
                                });
                                // Cancelling with back also finishes the activity, so every way
                                // out of the success dialog leaves the screen.
                                alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialogInterface) {
                                        finish();
                                    }
                                });
                                alertDialog.show();
                            }
                        });
                    } else {
                        // Any code other than 200, including redirects and 4xx or 5xx responses,
                        // lands here. The activity stays open with the form intact so the user can
                        // submit again.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                customProgressBar.closeDialog(0L);


                                SweetAlertDialog alertDialog = new SweetAlertDialog(CustomPlanActivity.this, SweetAlertDialog.ERROR_TYPE);
                                alertDialog.setTitleText(getString(R.string.error));
                                alertDialog.setContentText(getString(R.string.error_pls_try_again));
                                alertDialog.setConfirmButton(getString(R.string.ok), new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        alertDialog.dismiss(); // call dismiss method
                                    }
                                });
                                alertDialog.show();
                            }
                        });
                    }
                } catch (Exception e) {
                    // Covers a malformed URL and I/O failures while connecting, writing or reading
                    // the code. These show a short toast instead of a dialog.
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            customProgressBar.closeDialog(0L);
                            Toast.makeText(CustomPlanActivity.this, getString(R.string.error_pls_try_again), Toast.LENGTH_SHORT).show();
                        }
                    });
                } finally {
                    // Runs on success, error code and exception alike, releasing the connection
                    // once the outcome is handled.
                    if (conn != null) conn.disconnect();
                }
            }
        }).start();
    }

    /**
     * Maps its positional arguments onto fixed JSON keys and adds the device's default language
     * code, for example "en". env is stored as a JSON boolean. The three counts stay strings even
     * though checkAllFieldsReady has already limited them to digits.
     */
    private JSONObject createJson(String type, String n, String em, String no, String subj, String mssg,
                                  boolean env, String num_lock, String num_users, String num_tag, String other) {

        JSONObject requestObject = new JSONObject();
        try {
            requestObject.put("supportType", type);
            requestObject.put("name", n.toString());
            requestObject.put("email", em.toString());
            requestObject.put("phoneNo", no.toString());
            requestObject.put("subject", subj);
            requestObject.put("message",mssg.toString());

            requestObject.put("deploymentEnvironment", env);
            requestObject.put("numberLock", num_lock.toString());
            requestObject.put("numberUsers", num_users.toString());
            requestObject.put("numberTag", num_tag.toString());
            requestObject.put("otherRequirement",other.toString());
            requestObject.put("language", Locale.getDefault().getLanguage());

        } catch (JSONException e) {
            // Wrapping the checked JSONException in an unchecked one lets callers skip a throws
            // clause. In onClick it is caught by the general catch and reported as a field-content
            // toast.
            throw new RuntimeException(e);
        }
        return requestObject;
    }

    /**
     * Every check runs even after one fails, so several fields can be marked at once, and the
     * result is the AND of all of them. Only name, email and the three counts are checked. Phone,
     * description and other requirements may be empty and are sent as "null" by the caller.
     */
    private boolean checkAllFieldsReady(){
        boolean vall = true;
        // check name
        if (et_name.getText().toString().length() <= 0){
            et_name.setError(getString(R.string.please_enter_your_name));
            vall = false;
        }

        // check email
        if (et_email.getText().toString().length() <= 0) {
            et_email.setError(getString(R.string.please_enter_your_email));
            vall = false;
        } else {
            // email available, check validity
            if (!Helper_EmailValidation.isEmailValid(et_email.getText().toString())) {
                et_email.setError(getString(R.string.please_enter_an_valid_email));
                vall = false;
            }
        }

        // Empty is tested before the pattern so that an empty field gets the "at least one"
        // message instead of the "only numeric" one.
        if (et_smartlocks.getText().toString().length() <= 0) {
            et_smartlocks.setError(getString(R.string.please_enter_at_least_one_numeric_character));
            vall = false;
        } else {

            // matches must cover the whole string, so "12" passes while "1.5", "-3" and " 4" fail.
            // There is no length limit, so a very long run of digits is accepted.
            if(!et_smartlocks.getText().toString().matches("[0-9]+")){
                et_smartlocks.setError(getString(R.string.please_enter_only_numeric_characters));
                vall = false;
            }
        }

        if (et_users.getText().toString().length() <= 0) {
            et_users.setError(getString(R.string.please_enter_at_least_one_numeric_character));
            vall = false;
        } else {

            // Same empty-then-digits rule as the smart lock count, with the same messages.
            if(!et_users.getText().toString().matches("[0-9]+")){
                et_users.setError(getString(R.string.please_enter_only_numeric_characters));
                vall = false;
            }
        }

        if (et_tag.getText().toString().length() <= 0) {
            et_tag.setError(getString(R.string.please_enter_at_least_one_numeric_character));
            vall = false;
        } else {

            // Same empty-then-digits rule as the other two counts.
            if(!et_tag.getText().toString().matches("[0-9]+")){
                et_tag.setError(getString(R.string.please_enter_only_numeric_characters));
                vall = false;
            }
        }

        return vall;
    }

    /**
     * Uses the window token of the clicked view with no flags. Any exception is printed and
     * ignored, so a failure here never stops the submit logic that follows.
     */
    public void hideKeyboard(View view) {
        try{

            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns true for every item, so all menu selections are treated as handled, but only the
     * home item has an effect.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish(); // call finish
        }

        return true;
    }

}
