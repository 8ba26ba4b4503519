/*
 * Walks a user who has forgotten a lock's password through recovery: first it checks a
 * four-character master tag against the cloud database, and if that fails it sends a support
 * request. The intent's serial and model extras and the signed-in account's email prefill the
 * form, and the model decides whether the tag step or the request step is shown first. A matching
 * tag leads to stepOneSuccess, which reads the newest password backup for the serial and hands it
 * to addLockToFirebase, which saves the lock under the user and shows a success panel. The request
 * path runs uploadRequest, processFirebase and sendMailgun in that order through chained
 * asynchronous callbacks, with an optional attachment, a once-a-day limit based on estimated
 * server time, and two template emails. A progress dialog opened by a button stays up across each
 * chain and is closed by the callbacks that end it.
 */
package com.drasaren.drasaren_commercial;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.OpenableColumns;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.drasaren.drasaren_commercial.helper.Helper_Network;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.card.MaterialCardView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityForgotLockPassword extends AppCompatActivity {

    EditText et_email, et_serial, et_tag, et_comment;
    MaterialCardView mcv_select_file;
    TextView tv_file_name;
    Button btn_send_first, btn_send_second;
    /**
     * Attachment picked in onActivityResult; it stays null until a file within the size limit is
     * chosen, and uploadRequest branches on whether it is null.
     */
    Uri file;
    /**
     * file_name holds the picked file's display name, which uploadRequest uses as the object name
     * inside the attachment folder in storage.
     */
    String file_path = "", file_name = "";
    /**
     * Tag typed in step one, kept after the lookup so a later support request can include it; it
     * stays empty if the user starts directly on step two.
     */
    String tried_tag = "";
    /**
     * Model from the intent extras, or empty; it chooses the first step shown, the database used
     * for the tag lookup and the picture on the success panel.
     */
    String model = "";
    ConstraintLayout cl_step_one, cl_step_two, cl_step_one_success;
    ImageView ImageView_lock_model;
    TextView TextView_lockname, TextView_serial;
    /**
     * Request code that ties the picker launched from mcv_select_file to the branch in
     * onActivityResult.
     */
    final int PICKFILE_RESULT_CODE = 100;

    /**
     * Filled in onCreate from the package info and inserted into the email template data; being
     * static, it is shared by every instance of the activity.
     */
    public static String versionName = "";



    /**
     * Handler created on the thread that builds the activity, so connectionCheck runs on the main
     * thread.
     */
    Handler handler =new Handler();
    Runnable connectionCheck = new Runnable() {
        @Override
        public void run() {
            // Only while a lock is connected does this clear the add-lock flags in MainActivity,
            // cancel scanning and set the BLE mode; the first check that finds no connection ends
            // the loop, because nothing reposts it after that.
            if (BLEService.mConnectionState == BluetoothProfile.STATE_CONNECTED) {
                MainActivity.scanning_new_lock = false;
                MainActivity.add_old_lock = false;
                MainActivity.addlock_model = 0;
                BLEService.cancel_scaning_triggered = true;
                BLEService.Ble_Mode = 112;
                // Schedule the next check in 500 milliseconds
                handler.postDelayed(this, 500);
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_lock_password);

        // Enables the up arrow, whose click reaches onOptionsItemSelected as android.R.id.home and
        // closes the screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        // connection check
        handler.postDelayed(connectionCheck, 500);



        // Reads the version of this app's own package; the checked NameNotFoundException is
        // rethrown unchecked instead of being handled.
        try {
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }

        et_email = (EditText) findViewById(R.id.et_email);
        et_serial = (EditText) findViewById(R.id.et_serial);
        et_tag = (EditText) findViewById(R.id.et_tag);
        et_comment = (EditText) findViewById(R.id.et_comment);
        mcv_select_file = (MaterialCardView) findViewById(R.id.mcv_select_file);
        tv_file_name = (TextView) findViewById(R.id.tv_file_name);
        btn_send_first = (Button) findViewById(R.id.btn_send_first);
        btn_send_second = (Button) findViewById(R.id.btn_send_second);
        cl_step_one = (ConstraintLayout) findViewById(R.id.cl_step_one);
        cl_step_two = (ConstraintLayout) findViewById(R.id.cl_step_two);
        cl_step_one_success = (ConstraintLayout) findViewById(R.id.cl_step_one_success);
        ImageView_lock_model = (ImageView) findViewById(R.id.ImageView_lock_model);
        TextView_lockname = (TextView) findViewById(R.id.TextView_lockname);
        TextView_serial = (TextView) findViewById(R.id.TextView_serial);

        // Also hides the success panel; the model check below may then swap step one for step two.
        showStepOne();

        // When an account email is present it is shown read-only at reduced opacity; any
        // exception, such as getCurrentUser returning null when nobody is signed in, leaves the
        // field editable.
        try {
            if (FirebaseAuth.getInstance().getCurrentUser().getEmail().length() > 0) {
                et_email.setText(FirebaseAuth.getInstance().getCurrentUser().getEmail());
                et_email.setFocusable(false);
                et_email.setAlpha(0.7f);
            } else {
                et_email.setFocusable(true);
                et_email.setAlpha(1f);
            }
        } catch (Exception e) {
            et_email.setFocusable(true);
            et_email.setAlpha(1f);
        }

        // Same prefill rule for the serial; a missing extras bundle or a missing key throws, and
        // the catch leaves the field editable.
        try {
            if (getIntent().getExtras().get("serial").toString().length() > 0) {
                et_serial.setText(getIntent().getExtras().get("serial").toString());
                et_serial.setFocusable(false);
                et_serial.setAlpha(0.7f);
            } else {
                et_serial.setFocusable(true);
                et_serial.setAlpha(1f);
            }
        } catch (Exception e) {
            et_serial.setFocusable(true);
            et_serial.setAlpha(1f);
        }

        // A missing or empty model extra leaves model empty, which later selects no lock image and
        // goes to lockHasMasterTag as an empty string.
        try {
            if (getIntent().getExtras().get("model").toString().length() > 0) {
                model = getIntent().getExtras().get("model").toString();
            }
        } catch (Exception e) {
            model = "";
        }

        // Models that have a master tag start on the tag check; all others go straight to the
        // request form.
        if (LockTypeClass.lockHasMasterTag(model)) {
            cl_step_one.setVisibility(View.VISIBLE);
            cl_step_two.setVisibility(View.GONE);
        } else {
            cl_step_two.setVisibility(View.VISIBLE);
            cl_step_one.setVisibility(View.GONE);
        }

        mcv_select_file.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                String[] mimeTypes = {"image/*", "application/pdf"};
                intent.setType("*/*");
                intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
                startActivityForResult(intent, PICKFILE_RESULT_CODE);
            }
        });

        btn_send_first.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network connection a notice dialog is shown and no lookup starts.
                if (Helper_Network.haveNetworkConnection(ActivityForgotLockPassword.this)) {
                    // The tag must be exactly four characters; for example, "AB1" or "AB123" only
                    // sets an error on the field.
                    if (et_tag.getText().toString().length() != 4) {
                        et_tag.setError(getString(R.string.please_enter_correct_tag_id));
                    } else {
                        tried_tag = et_tag.getText().toString();
                        // On a match this dialog stays open through stepOneSuccess until the lock
                        // write in addLockToFirebase succeeds; every other outcome below closes
                        // it.
                        customProgressBar.ShowProgressBar(ActivityForgotLockPassword.this, "pleaseWait");

                        FirebaseDatabase database;

                        // IP66 models are looked up in the database held by
                        // BLEService.managerDatabase, all others in the default Firebase instance.
                        if(LockTypeClass.isIP66(model)){
                            database = BLEService.managerDatabase;
                        }
                        else {
                            database = FirebaseDatabase.getInstance();
                        }


                        // Reads masterTagID/<serial>; limitToLast(1) returns at most the newest
                        // child, so the loop below runs no more than once.
                        database .getReference("masterTagID").child(et_serial.getText().toString()).limitToLast(1).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                if (snapshot.exists()) {
                                    for (DataSnapshot ds : snapshot.getChildren()) {
                                        // Spaces are stripped from the stored tag and the typed
                                        // tag is upper-cased, so a stored "AB 12" matches a typed
                                        // "ab12" because both become "AB12".
                                        if (ds.child("tagID").getValue().toString().replaceAll(" ", "").equals(et_tag.getText().toString().toUpperCase())) {
                                            stepOneSuccess();
                                        } else {
                                            customProgressBar.closeDialog(0);
                                            showStepTwo();
                                        }
                                    }
                                } else {
                                    // A serial with no stored tag record is sent to the request
                                    // form, as a mismatch is.
                                    customProgressBar.closeDialog(0);
                                    showStepTwo();
                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError error) {
                                // A cancelled read leaves the current step shown so the user can
                                // try again.
                                customProgressBar.closeDialog(0);
                                Toast.makeText(ActivityForgotLockPassword.this, getString(R.string.error_pls_try_again), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } else {
                    SweetAlertDialog dialog = new SweetAlertDialog(ActivityForgotLockPassword.this, SweetAlertDialog.NORMAL_TYPE);
                    dialog.setTitleText(getString(R.string.pls_note));
                    dialog.setContentText(getString(R.string.you_are_not_connected_access_lock));
                    dialog.show();
                }
            }
        });


        btn_send_second.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Helper_Network.haveNetworkConnection(ActivityForgotLockPassword.this)) {
                    // Email and serial are required, and the email is checked first; the comment
                    // and the attachment are optional.
                    if (et_email.getText().toString().length() <= 0) {
                        et_email.setError(getString(R.string.this_field_is_required));
                    } else if (et_serial.getText().toString().length() <= 0) {
                        et_serial.setError(getString(R.string.this_field_is_required));
                    } else {
                        // The upload chain starts only after the user confirms in this dialog;
                        // choosing No just dismisses it.
                        SweetAlertDialog confirm_dialog = new SweetAlertDialog(ActivityForgotLockPassword.this, SweetAlertDialog.WARNING_TYPE);
                        confirm_dialog.setTitleText(getString(R.string.pls_confirm));
                        confirm_dialog.setContentText(getString(R.string.are_you_sure_you_want_to_send_a_request));
                        confirm_dialog.setConfirmText(getString(R.string.yes));
                        confirm_dialog.setCancelText(getString(R.string.no));
                        confirm_dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                // The progress dialog opened here is closed by whichever callback
                                // ends the upload, time-check or email chain.
                                customProgressBar.ShowProgressBar(ActivityForgotLockPassword.this, "pleaseWait");
                                uploadRequest();
                                confirm_dialog.dismissWithAnimation();
                            }
                        });
                        confirm_dialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                confirm_dialog.dismissWithAnimation();
                            }
                        });
                        confirm_dialog.show();
                    }
                } else {
                    SweetAlertDialog dialog = new SweetAlertDialog(ActivityForgotLockPassword.this, SweetAlertDialog.NORMAL_TYPE);
                    dialog.setTitleText(getString(R.string.pls_note));
                    dialog.setContentText(getString(R.string.you_are_not_connected_access_lock));
                    dialog.show();
                }
            }
        });
    }

    /**
     * Shows only the tag-entry panel.
     */
    private void showStepOne() {
        cl_step_one.setVisibility(View.VISIBLE);
        cl_step_two.setVisibility(View.GONE);
        cl_step_one_success.setVisibility(View.GONE);
    }

    /**
     * Shows only the request form; used after a tag mismatch, when no tag or backup is found, and
     * by onCreate's model check.
     */
    private void showStepTwo() {
        cl_step_one.setVisibility(View.GONE);
        cl_step_two.setVisibility(View.VISIBLE);
        cl_step_one_success.setVisibility(View.GONE);
    }


    private void stepOneSuccess() {
        // Reads passwordBackups/<serial> from the default database instance; limitToLast(1)
        // returns only the newest backup entry.
        FirebaseDatabase.getInstance().getReference("passwordBackups").child(et_serial.getText().toString()).limitToLast(1).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    for (DataSnapshot ds : snapshot.getChildren()) {
                        // The stored password string is passed on, and addLockToFirebase saves it
                        // as the lock's password for this user.
                        addLockToFirebase(ds.child("password").getValue().toString());
                    }
                } else {
                    // A correct tag with no backup on record still falls back to the request form.
                    customProgressBar.closeDialog(0);
                    showStepTwo();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                customProgressBar.closeDialog(0);
                Toast.makeText(ActivityForgotLockPassword.this, getString(R.string.error_pls_try_again), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * With an attachment, the file is uploaded, its download URL is fetched and the server time
     * offset is read before processFirebase runs; without one, the offset is read directly and an
     * empty URL is passed on.
     */
    private void uploadRequest() {
        if (file != null) {
            // The object path is requestLockPasswordAttachment/<file_name>, using the display name
            // taken in onActivityResult.
            StorageReference attachment_reference = FirebaseStorage.getInstance().getReference().child("requestLockPasswordAttachment/" + file_name);
            attachment_reference.putFile(file).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot snapshot) {
                    attachment_reference.getDownloadUrl().addOnSuccessListener(uri -> {
                        // .info/serverTimeOffset gives Firebase's estimate, in milliseconds, of
                        // how far the server clock is from the local clock.
                        FirebaseDatabase.getInstance().getReference(".info/serverTimeOffset").addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                processFirebase(snapshot, uri.toString());
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError error) {
                                customProgressBar.closeDialog(0);
                                Toast.makeText(ActivityForgotLockPassword.this, getString(R.string.error_pls_try_again), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }).addOnFailureListener(e -> {
                        customProgressBar.closeDialog(0);
                        Toast.makeText(ActivityForgotLockPassword.this, getString(R.string.error_pls_try_again), Toast.LENGTH_SHORT).show();
                    });
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    customProgressBar.closeDialog(0);
                    Toast.makeText(ActivityForgotLockPassword.this, getString(R.string.error_pls_try_again), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            FirebaseDatabase.getInstance().getReference(".info/serverTimeOffset").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    // An empty string is stored as attachment_url and sent as the attachment link
                    // when no file was picked.
                    processFirebase(snapshot, "");
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    customProgressBar.closeDialog(0);
                    Toast.makeText(ActivityForgotLockPassword.this, getString(R.string.error_pls_try_again), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Estimates server time, allows at most one stored request per user in any 24-hour span,
     * stores the request and then triggers the emails.
     */
    private void processFirebase(DataSnapshot snapshot, String url) {
        double offset = snapshot.getValue(Double.class);
        // For example, a local clock of 1,000,000 ms and an offset of -2,500 give an estimated
        // server time of 997,500 ms.
        double estimatedServerTimeMs = System.currentTimeMillis() + offset;

        // The time of the user's last accepted request is kept under lastRequestTimestamps/<uid>.
        FirebaseDatabase.getInstance().getReference("forgotLockPasswordRequests").child("lastRequestTimestamps").child(FirebaseAuth.getInstance().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // With no earlier stamp, last_request stays 0, so any current time passes the
                // check below.
                long last_request = 0;
                if (snapshot.exists()) {
                    last_request = Long.parseLong(snapshot.getValue().toString());
                }

                // 86,400,000 ms is 24 hours; with a last stamp of 1,000,000,000, a new estimate of
                // 1,050,000,000 is not greater than 1,086,400,000, so that request is refused.
                if (estimatedServerTimeMs > last_request + 86400000) {
                    HashMap<String, Object> objectHashMap = new HashMap<>();
                    objectHashMap.put("email", et_email.getText().toString());
                    objectHashMap.put("serial", et_serial.getText().toString());
                    objectHashMap.put("master_tag", tried_tag);
                    objectHashMap.put("comment", et_comment.getText().toString());
                    // The timestamp is stored as the estimated server time, a double, not the
                    // local clock.
                    objectHashMap.put("timestamp", estimatedServerTimeMs);
                    objectHashMap.put("attachment_url", url);

                    // push() gives each request its own generated key under requests, so earlier
                    // requests are never overwritten.
                    FirebaseDatabase.getInstance().getReference("forgotLockPasswordRequests").child("requests").push().setValue(objectHashMap).addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void unused) {
                            // The per-user stamp is written only after the request itself is
                            // stored, and the emails are sent without waiting for that write to
                            // finish.
                            FirebaseDatabase.getInstance().getReference("forgotLockPasswordRequests").child("lastRequestTimestamps").child(FirebaseAuth.getInstance().getUid()).setValue(estimatedServerTimeMs);
                            sendMailgun(url);
                        }
                    });
                } else {
                    // A refused request closes the dialog and tells the user about the daily
                    // limit, leaving the form in place.
                    customProgressBar.closeDialog(0);
                    Toast.makeText(ActivityForgotLockPassword.this, R.string.you_can_only_send_one_request_a_day, Toast.LENGTH_LONG).show();
                }


            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                customProgressBar.closeDialog(0);
                Toast.makeText(ActivityForgotLockPassword.this, getString(R.string.error_pls_try_again), Toast.LENGTH_SHORT).show();
            }
        });
    }



    /**
     * Builds the template variables and posts the same email through RetrofitClient to two
     * recipients, each as its own asynchronous call.
     */
    private void sendMailgun(String attachment)  {


        String from = "The Support Team <noreply@mailer.example>";
        String[] to = {"staff@requests.example"};
        String subject = "Reset Primary Password";
        String text = "";
        String customTemplate = "reset-primary-password-lock";

        // The date uses the device's default locale and the local clock, not the estimated server
        // time used for the rate limit.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
        long epochMillis = System.currentTimeMillis();

        // This date and versionName are placed between literal quotes without JSONObject.quote,
        // unlike the user-entered fields.
        String formattedDate = sdf.format(new Date(epochMillis));

        // User-entered values are quoted so they cannot break the JSON template data
        String jsonString = "{"
                + "\"customerEmail\": " + JSONObject.quote(FirebaseAuth.getInstance().getCurrentUser().getEmail()) + ","
                + "\"lockSerial\": " + JSONObject.quote(et_serial.getText().toString()) + ","
                + "\"attachmentLink\": " + JSONObject.quote(attachment) + ","
                + "\"appVersion\": \"" + versionName + "\","
                + "\"timestamp\": \"" + formattedDate + "\","
                + "\"message\": " + JSONObject.quote(et_comment.getText().toString())
                + "}";

        // The first request goes to the address in to[0], with the subject, the template name and
        // the JSON string as template variables.
        Call<ResponseBody> call = RetrofitClient.getInstance().getApi().sendEmail(from, to[0], subject, text, customTemplate, jsonString);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                int code = response.code();
                // Only a 200 reply counts as sent; its body is read as JSON, its "message" is
                // shown, and the activity finishes.
                if (code == 200) {
                    try {
                        JSONObject json = new JSONObject(response.body().string());
                        Toast.makeText(ActivityForgotLockPassword.this, json.getString("message"), Toast.LENGTH_LONG).show();
                        customProgressBar.closeDialog(0);
                        ActivityForgotLockPassword.this.finish();
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                        customProgressBar.closeDialog(0);
                        Toast.makeText(ActivityForgotLockPassword.this, getString(R.string.error_pls_try_again), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    customProgressBar.closeDialog(0);
                    Toast.makeText(ActivityForgotLockPassword.this, getString(R.string.error_pls_try_again), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                customProgressBar.closeDialog(0);
                // The transport error text is shown using MainActivity.context rather than this
                // activity.
                Toast.makeText(MainActivity.context, t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });

        // The second call carries the same payload to a second recipient; because both success
        // paths close the dialog and finish the activity, the screen ends with the first 200
        // reply.
        Call<ResponseBody> call2 = RetrofitClient.getInstance().getApi().sendEmail(from, "support@helpdesk.example", subject, text, customTemplate, jsonString);
        call2.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                int code = response.code();
                if (code == 200) {
                    try {
                        JSONObject json = new JSONObject(response.body().string());
                        Toast.makeText(ActivityForgotLockPassword.this, json.getString("message"), Toast.LENGTH_LONG).show();
                        customProgressBar.closeDialog(0);
                        ActivityForgotLockPassword.this.finish();
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                        customProgressBar.closeDialog(0);
                        Toast.makeText(ActivityForgotLockPassword.this, getString(R.string.error_pls_try_again), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    customProgressBar.closeDialog(0);
                    Toast.makeText(ActivityForgotLockPassword.this, getString(R.string.error_pls_try_again), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                customProgressBar.closeDialog(0);
                Toast.makeText(MainActivity.context, t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Saves the recovered lock under the current user, with a generated unique name, and shows the
     * success panel.
     */
    private void addLockToFirebase(String pass) {
        int count_lock_name = 1;
        int locktype = 0;
        // Names follow the pattern "[RESET PASSWORD] N", starting at N = 1, and are stored in the
        // shared BLEService.selected_lock_name.
        BLEService.selected_lock_name = "[RESET PASSWORD] " + count_lock_name;
        // check if lockname already exists
        while (count_lock_name != 0) {
            // Uniqueness is checked only against the local SQLite lock table, with each cursor
            // closed right after its count is read.
            Cursor cursor_Check_name_exist = DatabaseVariable.db_lock.rawQuery(DatabaseVariable.lockdb_Query_name_exist(), new String[]{BLEService.selected_lock_name});
            int name_count = cursor_Check_name_exist.getCount();
            cursor_Check_name_exist.close();
            if (name_count > 0) {
                count_lock_name++;
                BLEService.selected_lock_name = "[RESET PASSWORD] " + count_lock_name;
            } else {
                count_lock_name = 0;
            }
        }
        // The new name and serial are appended to static lists held by Fragment_add_tag and
        // MainActivity, so other screens see them.
        Fragment_add_tag.list.add(BLEService.selected_lock_name);
        MainActivity.serial_list.add(et_serial.getText().toString());
        FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
        // push() only generates a key here; the same key is stored as "id" and used as the child
        // path in the setValue call below.
        DatabaseReference myRef = firebaseDatabase.getReference("userLocks").child(FirebaseAuth.getInstance().getUid()).push();
        HashMap<String, Object> objectHashMap = new HashMap<>();
        objectHashMap.put("Name", BLEService.selected_lock_name);
        objectHashMap.put("Password", pass);
        objectHashMap.put("shareEndTime", 0);
        objectHashMap.put("shareStartTime", 0);
        objectHashMap.put("ip45SerialNumber", et_serial.getText().toString());
        objectHashMap.put("id", myRef.getKey());
        objectHashMap.put("isOfflineLock", true);
        // The lock is recorded as owned by the current uid, with no share window and no sharing
        // user.
        objectHashMap.put("ownedBy", FirebaseAuth.getInstance().getUid());
        objectHashMap.put("sharePermissionType", 2);
        objectHashMap.put("sharedBy", "");

        // Checks run in this order on BLEService.selected_lock_model, not on the intent's model,
        // and the first substring hit wins; GT3100 and GT3002 both map to 1, and GT5100 and GT5300
        // both map to 7.
        if (BLEService.selected_lock_model.contains("GT2100")) {
            locktype = 4;
            objectHashMap.put("Type", 4);
        } else if (BLEService.selected_lock_model.contains("GT2002")) {
            locktype = 3;
            objectHashMap.put("Type", 3);
        } else if (BLEService.selected_lock_model.contains("GT1000")) {
            locktype = 2;
            objectHashMap.put("Type", 2);
        } else if (BLEService.selected_lock_model.contains("GT3100")) {
            locktype = 1;
            objectHashMap.put("Type", 1);
        } else if (BLEService.selected_lock_model.contains("GT3002")) {
            locktype = 1;
            objectHashMap.put("Type", 1);
        } else if (BLEService.selected_lock_model.contains("GT5100")) {
            locktype = 7;
            objectHashMap.put("Type", 7);
        } else if (BLEService.selected_lock_model.contains("GT5107")) {
            locktype = 8;
            objectHashMap.put("Type", 8);
        } else if (BLEService.selected_lock_model.contains("GT5109")) {
            locktype = 9;
            objectHashMap.put("Type", 9);
        } else if (BLEService.selected_lock_model.contains("GT5300")) {
            locktype = 7;
            objectHashMap.put("Type", 7);
        } else if (BLEService.selected_lock_model.contains("GT2500")) {
            locktype = 10;
            objectHashMap.put("Type", 10);
        } else if (BLEService.selected_lock_model.contains("GT2550")) {
            locktype = 11;
            objectHashMap.put("Type", 11);
        } else {
            // An unmatched model stores the model string itself as Type, while locktype stays 0
            // for the admin record below.
            objectHashMap.put("Type", BLEService.selected_lock_model);
        }


        // Copied into a final local so the anonymous listener below can read it.
        int finalLockType = locktype;

        // Only a successful write closes the progress dialog and swaps in the success panel.
        firebaseDatabase.getReference("userLocks").child(FirebaseAuth.getInstance().getUid()).child(myRef.getKey()).setValue(objectHashMap).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void unused) {
                customProgressBar.closeDialog(0);
                cl_step_one.setVisibility(View.GONE);
                cl_step_two.setVisibility(View.GONE);
                cl_step_one_success.setVisibility(View.VISIBLE);
            }
        });

        // The admin-lock record is attempted only for a non-empty serial, in parallel with the
        // user-lock write above.
        if (!et_serial.getText().toString().equals("")) {

            // Admin locks are keyed by Firebase_DB_management.userInfo.getUserUID(), not by
            // FirebaseAuth's uid as the user lock is.
            DatabaseReference databaseref = firebaseDatabase.getReference("MyAdminLocks").child(Firebase_DB_management.userInfo.getUserUID());

            databaseref.orderByChild("ip45SerialNumber").equalTo(et_serial.getText().toString()).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    // A new admin entry is pushed only when none exists for this serial, and the
                    // panel's image, name and serial are filled only in that case.
                    if (!snapshot.exists()) {
                        HashMap<String, Object> hashMap = new HashMap<>();
                        hashMap.put("ip45SerialNumber", et_serial.getText().toString());
                        hashMap.put("lockModel", finalLockType);
                        hashMap.put("lockAlias", BLEService.selected_lock_name);
                        databaseref.push().setValue(hashMap);
                        // The picture is chosen by exact match on the intent's model; a model not
                        // listed leaves the image unchanged.
                        if (model.equals("GT1000")) {
                            ImageView_lock_model.setImageResource(R.drawable.gt1000);
                        } else if (model.equals("GT2000")) {
                            ImageView_lock_model.setImageResource(R.drawable.gt2000);
                        } else if (model.equals("GT2002")) {
                            ImageView_lock_model.setImageResource(R.drawable.gt2000_2);
                        } else if (model.equals("GT2003")) {
                            ImageView_lock_model.setImageResource(R.drawable.gt2000_3);
                        } else if (model.equals("GT3000")) {
                            ImageView_lock_model.setImageResource(R.drawable.gt3000);
                        } else if (model.equals("GT3002")) {
                            ImageView_lock_model.setImageResource(R.drawable.gt3000_2);
                        } else if (model.equals("GT2100")) {
                            ImageView_lock_model.setImageResource(R.drawable.ip45_4th_gen);
                        } else if (model.equals("GT5100")) {
                            ImageView_lock_model.setImageResource(R.drawable.loto_metalic_lock);
                        } else if (model.equals("GT5107")) {
                            ImageView_lock_model.setImageResource(R.drawable.loto_red_lock);
                        } else if (model.equals("GT5109")) {
                            ImageView_lock_model.setImageResource(R.drawable.loto_black_lock);
                        } else if (model.equals("GT5300")) {
                            ImageView_lock_model.setImageResource(R.drawable.loto_metalic_lock);
                        } else if (model.equals("GT2500")) {
                            ImageView_lock_model.setImageResource(R.drawable.ip66_shortshackle);
                        } else if (model.equals("GT2550")) {
                            ImageView_lock_model.setImageResource(R.drawable.anticut);
                        } else if (model.equals("GT5207")) {
                            ImageView_lock_model.setImageResource(R.drawable.new_lock_loto_nfc);
                        }

                        TextView_lockname.setText(BLEService.selected_lock_name);
                        TextView_serial.setText(et_serial.getText().toString());
                    }
                }

                // A cancelled admin lookup is ignored, so the success panel still shows but
                // without the lock details.
                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case PICKFILE_RESULT_CODE:
                if (resultCode == RESULT_OK) {
                    // getFileSize divides bytes by 1024 using integer division, so 1,025,023 bytes
                    // gives 1000 and is accepted, while 1,025,024 gives 1001 and is refused.
                    if (getFileSize(data.getData()) / 1024 <= 1000) {
                        // A refused file keeps any earlier accepted choice, because these fields
                        // change only on acceptance.
                        file = data.getData();
                        file_path = data.getData().getPath();
                        // The name shown here is also the storage object name used later by
                        // uploadRequest.
                        file_name = getFileName(file);
                        tv_file_name.setText(file_name);
                    } else {
                        Toast.makeText(this, getString(R.string.file_size_cannot_exceed_1mb), Toast.LENGTH_SHORT).show();
                    }
                }
                break;

        }
    }

    /**
     * Reads the provider's SIZE column from the first row of a query on the Uri.
     */
    private long getFileSize(Uri uri){
        Cursor returnCursor =getContentResolver().query(uri, null, null, null, null);
        // A null cursor yields 0, which passes the size limit in onActivityResult.
        if (returnCursor == null) {
            return 0;
        }
        try {
            int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
            returnCursor.moveToFirst();
            return returnCursor.getLong(sizeIndex);
        } finally {
            returnCursor.close();
        }
    }

    @SuppressLint("Range")
    public String getFileName(Uri uri) {
        String result = null;
        if (uri.getScheme().equals("content")) {
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            } finally {
                // The cursor is closed in finally so it is released even if reading the name
                // throws.
                cursor.close();
            }
        }
        if (result == null) {
            // For example, a path "/storage/docs/scan.pdf" gives "scan.pdf", and a path with no
            // slash is returned whole.
            result = uri.getPath();
            int cut = result.lastIndexOf('/');
            if (cut != -1) {
                result = result.substring(cut + 1);
            }
        }
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        // Returns true for every item, so any item other than home is reported as handled without
        // doing anything.
        return true;
    }
}
