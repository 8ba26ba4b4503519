/*
 * Checks the typed e-mail and, if it passes, asks FirebaseAuth to send a password-reset mail to
 * it. A success dialog closes the screen once confirmed. A failure dialog shows Firebase's own
 * message and leaves the screen open for another try.
 */
package com.drasaren.drasaren_commercial;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.drasaren.drasaren_commercial.helper.Helper_EmailValidation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;

/**
 * Account password-reset screen opened from Login and Signup: takes the account's e-mail address
 * and asks Firebase to send a reset mail to it.
 */
public class ForgotPassword extends AppCompatActivity {

    EditText et_email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        // getSupportActionBar is used without a null check, so the activity's theme must supply an
        // action bar. The up arrow enabled next is handled in onOptionsItemSelected.
        getSupportActionBar().setTitle(R.string.reset_password);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        et_email = (EditText) findViewById(R.id.editText_reset_email);
        findViewById(R.id.btn_send_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendReset();
            }
        });
    }

    private void sendReset() {
        // Trimmed so surrounding spaces neither count as input nor fail the format check. An entry
        // of only spaces ends up empty and gets the please-enter error instead.
        final String email = et_email.getText().toString().trim();
        if (email.equals("")) {
            et_email.setError(getString(R.string.please_enter_your_email));
        } else if (!Helper_EmailValidation.isEmailValid(email)) {
            et_email.setError(getString(R.string.please_enter_an_valid_email));
        } else {
            // Passing this activity scopes the listener to it, so the Tasks API drops the callback
            // when the activity stops rather than showing a dialog on a closed screen.
            FirebaseAuth.getInstance().sendPasswordResetEmail(email).addOnCompleteListener(this, new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (task.isSuccessful()) {
                        new SweetAlertDialog(ForgotPassword.this, SweetAlertDialog.SUCCESS_TYPE)
                                .setTitleText(getString(R.string.reset_password))
                                .setContentText(getString(R.string.password_reset_email_sent, email))
                                .setConfirmText(getString(R.string.ok))
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        sDialog.dismissWithAnimation();
                                        // Finishing returns to whichever screen started this one,
                                        // but only after the user confirms the sent-mail dialog.
                                        finish();
                                    }
                                })
                                .show();
                    } else {
                        // The text is the failed task's localized exception message, so the user
                        // sees Firebase's reason. Only a dismiss button is set, so the screen
                        // stays open.
                        new SweetAlertDialog(ForgotPassword.this, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText(getString(R.string.reset_password))
                                .setContentText(task.getException().getLocalizedMessage())
                                .setConfirmText(getString(R.string.dismiss))
                                .show();
                    }
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            finish();
        // The home case also falls through to the superclass, and its result is what the method
        // returns.
        return super.onOptionsItemSelected(item);
    }
}
