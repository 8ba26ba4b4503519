/*
 * Screen that shows a signed-in user the newest pending account notification from the realtime
 * database and lets them accept or reject it. checkNotification watches the newest entry under the
 * user's notifications by createdOn, then watches that entry itself to fill in the message, the
 * group name and the super-admin UID. Accepting finds the user's member record in that
 * super-admin's group, reads its admin flag, then listens to the group's payment-valid flag;
 * goToMainPage either stores the access details and opens the main screen or shows the
 * contact-admin message. Rejecting deletes the displayed entry, and the live listeners then
 * refresh the view. Each long-lived listener is kept in a field with its query so it can be
 * replaced on refresh and detached in onDestroy.
 */
package com.drasaren.drasaren_commercial;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.UnderlineSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.drasaren.drasaren_commercial.helper.Helper_Network;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import es.dmoral.toasty.Toasty;

public class LoginNotification_Activity extends AppCompatActivity {


    private SwipeRefreshLayout refresh;
    private FirebaseAuth mAuth;
    /**
     * user_uid and user_email are read from default shared preferences in onCreate. superAdminUID
     * stays null until the watched entry supplies a superadminUID child, and Accept returns early
     * until then.
     */
    private String user_uid, user_email, superAdminUID;
    private FirebaseDatabase mDatabase;
    private TextView tv_notification, tv_groupName, tv_need_help, tv_subscribe_here, tv_account_admin, tv_free_drasaren, tv_redeem_code;
    private LinearLayout ll_refresh, ll_subscribe, ll_free_mobile;
    private ProgressBar refresh_pro;
    private Button bt_accept, bt_reject;
    private ImageView im_groupIcon, im_message_icon, drasaren_logo;
    SweetAlertDialog RejectDialog;
    SweetAlertDialog LogoutDialog;
    private Menu menu;
    /**
     * Read from the matched member record during Accept and written to preferences by
     * goToMainPage.
     */
    private boolean isAdmin;
    /**
     * Mirrors the last isPaymentValid value delivered to the payment listener.
     */
    private boolean isPaid = false;
    /**
     * Key of the entry whose message is on screen; Reject builds its delete path from this key.
     */
    private String current_displaySnap = "";
    /**
     * Each query is paired with the listener registered on it, so the same pair can be detached
     * later; both stay null until the first registration.
     */
    private Query notificationQuery, entryQuery;
    private ValueEventListener notificationListener, entryListener, paymentListener;
    private DatabaseReference paymentRef;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_notification);
        // Fullscreen plus an always-hidden soft keyboard, since this screen has no text input.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportActionBar().setTitle(R.string.subscription_verification);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        mDatabase= FirebaseDatabase.getInstance();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Both fall back to an empty string when nothing is stored; user_uid forms every
        // notification path and user_email is matched against member emails on Accept.
        user_uid=sharedPreferences.getString("userID","");
        user_email=sharedPreferences.getString("rmbMe_email","");


        tv_notification=(TextView)findViewById(R.id.TV_notification);
        tv_groupName=(TextView)findViewById(R.id.tv_groupName);
        bt_accept=(Button)findViewById(R.id.btn_Accept);
        bt_reject=(Button)findViewById(R.id.bt_Reject);
        im_groupIcon=(ImageView)findViewById(R.id.image_group_icon);
        im_message_icon=(ImageView)findViewById(R.id.image_message_icon);
        ll_refresh=(LinearLayout) findViewById(R.id.ll_refresh);
        refresh_pro=(ProgressBar) findViewById(R.id.progress_bar);
        ll_subscribe=(LinearLayout) findViewById(R.id.ll_subscribe);
        drasaren_logo=(ImageView) findViewById(R.id.drasaren_logo);
        tv_account_admin=(TextView) findViewById(R.id.tv_for_account_administrator);
        tv_need_help=(TextView) findViewById(R.id.tv_need_help);
        tv_subscribe_here=(TextView) findViewById(R.id.tv_subscribe_here);

        SpannableString content = new SpannableString(getString(R.string.subscribe_here));
        // The underline runs from 0 to the full length, so the whole label is underlined.
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        tv_subscribe_here.setText(content);

        tv_redeem_code=(TextView) findViewById(R.id.tv_redeem_code);
        SpannableString content2 = new SpannableString(getString(R.string.redeem_code));
        content2.setSpan(new UnderlineSpan(), 0, content2.length(), 0);
        tv_redeem_code.setText(content2);

        ll_free_mobile=(LinearLayout)findViewById(R.id.ll_free_mobile);

        tv_free_drasaren=(TextView) findViewById(R.id.tv_free_drasaren);
        // Without a link movement method, links inside this text would be drawn but would not
        // respond to taps.
        tv_free_drasaren.setMovementMethod(LinkMovementMethod.getInstance());
        // Hidden until the entry provides a groupName; INVISIBLE keeps its layout space, so the
        // layout does not shift when it appears.
        tv_groupName.setVisibility(View.INVISIBLE);

        // The handlesPayment extra is optional: if the extras are absent or the value is missing,
        // the lookup or the unboxing throws and is caught, so the screen still opens.
        try {
            boolean paymentType= (Boolean) getIntent().getExtras().get("handlesPayment");
            ifUserHandlesPayment(paymentType);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ll_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A refresh re-registers the listeners only when there is a connection; offline it
                // shows a toast and leaves the current listeners in place.
                if(Helper_Network.haveNetworkConnection(LoginNotification_Activity.this)){
                    checkNotification();
                }else {
                    Toasty.custom(LoginNotification_Activity.this,getResources().getString(R.string.you_are_not_connected_access_lock),getResources().getDrawable(R.drawable.ic_cloud_off_black_24dp), getResources().getColor(R.color.white),getResources().getColor(R.color.drasaren_background), 1,true,true).show();
                }
            }
        });
        //get notification from database
        checkNotification();

        ll_subscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://iam.lockvendor.example/package"));
                startActivity(intent);
            }
        });
        tv_subscribe_here.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(LoginNotification_Activity.this, SubscribeActivity.class);
                startActivity(intent);
            }
        });
        tv_redeem_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(LoginNotification_Activity.this, RedeemActivity.class);
                startActivity(intent);
            }
        });

        drasaren_logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // setPackage limits the view intent to the store app, so the listing opens there
                // rather than in a browser.
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.drasaren.drasaren_manager"));
                intent.setPackage("com.android.vending");
                startActivity(intent);
            }
        });
    }

    private void ifUserHandlesPayment(boolean payment) {

    }

    /**
     * Two-level watch: the outer listener tracks which entry is newest, and for that entry an
     * inner listener tracks its fields and updates the views. Calling it again replaces both
     * registrations instead of adding more.
     */
    public void checkNotification(){
        // Detaching first stops repeated refresh taps from stacking listeners that would each
        // update the same views.
        if(notificationQuery!=null && notificationListener!=null){
            notificationQuery.removeEventListener(notificationListener);
        }
        // Sorting by createdOn and keeping the last one leaves only the newest entry; for example,
        // with entries created at 100 and 250, only the one at 250 is delivered.
        Query query=mDatabase.getReference("industrialNotifications")
                .child(user_uid)
                .child("Accounts")
                .orderByChild("createdOn")
                .limitToLast(1);
        notificationQuery=query;
        // This listener stays live, so adding or deleting an entry reruns this callback, which
        // moves the inner listener to whatever entry is now newest.
        notificationListener=query.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if(dataSnapshot.exists()){
                    // Because of limitToLast(1) this loop runs at most once, so only one entry
                    // listener is live at a time.
                    for (DataSnapshot accountsChildSnap:dataSnapshot.getChildren()) {
                        Query query =mDatabase.getReference("industrialNotifications")
                                .child(user_uid)
                                .child("Accounts")
                                .child(accountsChildSnap.getKey());
                        // The previous entry's listener is removed before watching the new key, so
                        // a replaced entry no longer writes to the views.
                        if(entryQuery!=null && entryListener!=null){
                            entryQuery.removeEventListener(entryListener);
                        }
                        entryQuery=query;
                        // Fires for edits to the entry's fields and for its deletion; deletion
                        // lands in the else branch below.
                        entryListener=query.addValueEventListener(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                if(dataSnapshot.exists()){
                                    // Fields are handled by key: message, superadminUID and
                                    // groupName; any other child is ignored.
                                    for (DataSnapshot snapshot: dataSnapshot.getChildren()) {
                                        if(snapshot.getKey().equals("message")){
                                            // The message child's parent is the entry itself, so
                                            // this is the watched entry's key, which Reject later
                                            // uses.
                                            current_displaySnap=snapshot.getRef().getParent().getKey().toString();
                                            tv_notification.setTypeface(tv_notification.getTypeface(), Typeface.NORMAL);
                                            tv_notification.setText(snapshot.getValue().toString());
                                            bt_reject.setVisibility(View.VISIBLE);
                                            bt_accept.setVisibility(View.VISIBLE);
                                            im_message_icon.setVisibility(View.VISIBLE);
                                            tv_notification.setTextColor(getResources().getColor(R.color.white));
                                            Toasty.custom(LoginNotification_Activity.this,"Refreshed !", getResources().getDrawable(R.drawable.ic_refresh_black_24dp),
                                                    getResources().getColor(R.color.white),
                                                    getResources().getColor(R.color.drasaren_background), Toast.LENGTH_SHORT, true, true).show();
                                        }else if(snapshot.getKey().equals("superadminUID")){
                                            // Stored for Accept, whose member and payment lookups
                                            // are both paths under this UID.
                                            superAdminUID= snapshot.getValue().toString();
                                        }else if(snapshot.getKey().equals("groupName")){
                                            im_groupIcon.setVisibility(View.VISIBLE);
                                            tv_groupName.setText(snapshot.getValue().toString());
                                            tv_groupName.setVisibility(View.VISIBLE);
                                            Toasty.custom(LoginNotification_Activity.this,"Refreshed !", getResources().getDrawable(R.drawable.ic_refresh_black_24dp),
                                                    getResources().getColor(R.color.white),
                                                    getResources().getColor(R.color.drasaren_background), Toast.LENGTH_SHORT, true, true).show();
                                        }
                                    }
                                }else{
                                    // The entry no longer exists, for example after Reject: the
                                    // decision buttons and group details are hidden and the text
                                    // is greyed.
                                    tv_notification.setText(R.string.please_contact_the_admin_or_service_provider);
                                    bt_accept.setVisibility(View.INVISIBLE);
                                    bt_reject.setVisibility(View.INVISIBLE);
                                    tv_groupName.setVisibility(View.INVISIBLE);
                                    im_groupIcon.setVisibility(View.GONE);
                                    im_message_icon.setVisibility(View.GONE);
                                    tv_notification.setTextColor(getResources().getColor(R.color.ligth_grey));
                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {

                            }
                        });
                    }
                }else{
                    // No notifications at all: only the icons and text change here, and the
                    // buttons and group name keep their current visibility.
                    im_message_icon.setVisibility(View.GONE);
                    im_groupIcon.setVisibility(View.GONE);
                    Toasty.custom(LoginNotification_Activity.this,"Refreshed !", getResources().getDrawable(R.drawable.ic_refresh_black_24dp),
                            getResources().getColor(R.color.white),
                            getResources().getColor(R.color.drasaren_background), Toast.LENGTH_SHORT, true, true).show();
                    tv_notification.setText(getString(R.string.please_contact_the_admin_or_service_provider));
                    tv_notification.setTextColor(getResources().getColor(R.color.gray_btn_bg_pressed_color));

                }
            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }

    /**
     * Builds the confirmation dialog on each call; only Yes deletes the entry keyed by
     * current_displaySnap, and No just closes the dialog.
     */
    public void btn_RejectCall(View view){
        RejectDialog=new SweetAlertDialog(this,SweetAlertDialog.NORMAL_TYPE);
        RejectDialog.setTitleText("Reject");
        RejectDialog.setContentText("Are you sure want to Reject ?");
        RejectDialog.setConfirmText("Yes");
        RejectDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                Query query =mDatabase.getReference("industrialNotifications")
                        .child(user_uid)
                        .child("Accounts")
                        .child(current_displaySnap);
                // A single read confirms the entry still exists before it is removed. The removal
                // then fires the entry and notification listeners, which update the screen.
                query.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        if(dataSnapshot.exists()){
                            dataSnapshot.getRef().removeValue();
                        }
                    }
                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                    }
                });
                // The dialog closes at once and does not wait for the read or the removal to
                // finish.
                RejectDialog.dismiss();
            }

        });
        RejectDialog.setCancelText("No");
        RejectDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                RejectDialog.dismiss();
            }
        });
        RejectDialog.show();
    }

    /**
     * Accept runs only online and only after the entry has supplied the super-admin UID. Each step
     * is an asynchronous read nested in the previous one's callback, ending in a live payment
     * listener that calls goToMainPage.
     */
    public void btn_AcceptCall(View view){
        if(!Helper_Network.haveNetworkConnection(LoginNotification_Activity.this)){
            Toasty.normal(LoginNotification_Activity.this,R.string.you_are_not_connected_access_lock,getResources().getDrawable(R.drawable.ic_cloud_off_black_24dp)).show();
            return;
        }
        // Returns silently if the entry's superadminUID has not arrived yet.
        if(superAdminUID==null){
            return;
        }
        final DatabaseReference checkAdminRef=mDatabase.getReference("groupAccounts").child(superAdminUID).child("members");
        // Matches each member record whose memberEmail equals the stored email. No match shows the
        // account-error toast, and several matches each run the lookup below.
        Query checkAdmin=checkAdminRef.orderByChild("memberEmail").equalTo(user_email);
        checkAdmin.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if(dataSnapshot.exists()){
                    for (DataSnapshot childSnap:dataSnapshot.getChildren()) {
                        // Re-reads the matched record once and scans its children for isAdmin; a
                        // record without that key never attaches the payment listener.
                        checkAdminRef.child(childSnap.getKey()).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                if(dataSnapshot.exists()){
                                    for ( DataSnapshot snapshot:dataSnapshot.getChildren()) {
                                        if(snapshot.getKey().equals("isAdmin")){
                                            // Boolean.valueOf(String) is true only for "true" in
                                            // any letter case; for example "TRUE" gives true,
                                            // while "1" or "yes" gives false.
                                            isAdmin= Boolean.valueOf(snapshot.getValue().toString());
                                            // This payment listener stays attached while the screen
                                            // lives, so a later change of isPaymentValid can still
                                            // call goToMainPage. A second Accept replaces it.
                                            if(paymentRef!=null && paymentListener!=null){
                                                paymentRef.removeEventListener(paymentListener);
                                            }
                                            paymentRef=mDatabase.getReference("groupAccounts")
                                                    .child(superAdminUID)
                                                    .child("payment")
                                                    .child("isPaymentValid");
                                            paymentListener=paymentRef
                                                    .addValueEventListener(new ValueEventListener() {
                                                        @Override
                                                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                                            if(dataSnapshot.exists()){
                                                                // Each new value reruns goToMainPage: a false value
                                                                // first shows the contact message, and a later
                                                                // switch to true opens the main screen.
                                                                isPaid= Boolean.valueOf(dataSnapshot.getValue().toString());
                                                                goToMainPage(isPaid);
                                                            }
                                                        }
                                                        @Override
                                                        public void onCancelled(@NonNull DatabaseError databaseError) {
                                                        }
                                                    });
                                        }
                                    }
                                }
                            }
                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {
                            }
                        });
                    }

                }else {
                    Toasty.custom(LoginNotification_Activity.this,"Account Error! Please Contact the System Administrator",
                            getResources().getDrawable(R.drawable.ic_warning_black_24dp),
                            getResources().getColor(R.color.red_btn_bg_pressed_color),getResources().getColor(R.color.white),
                            Toast.LENGTH_SHORT, true, true).show();
                }
            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }

    /**
     * True stores the access state and leaves for the main screen; false keeps the user here with
     * the decision buttons hidden.
     */
    public void goToMainPage(boolean isPaid){
        if(isPaid){
            SharedPreferences sharedPreferences= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            SharedPreferences.Editor editor=sharedPreferences.edit();
            editor.putBoolean("isAdmin",isAdmin);
            editor.putString("superAdminUID",superAdminUID);
            editor.putBoolean("keep_access",true);
            // commit writes synchronously, so the flags are saved before the next screen is
            // started.
            editor.commit();

            Intent intent=new Intent(LoginNotification_Activity.this, MainActivity.class);
            startActivity(intent);
            // Finishing leads to onDestroy, which detaches the payment listener so it cannot fire
            // again for this screen.
            finish();
        }else {
            // Not paid: the notification is replaced by the contact message, and the Accept and
            // Reject buttons are hidden.
            tv_notification.setText(getString(R.string.please_contact_the_admin_or_service_provider));
            bt_reject.setVisibility(View.INVISIBLE);
            bt_accept.setVisibility(View.INVISIBLE);
            tv_notification.setTextColor(getResources().getColor(R.color.ligth_grey));
            tv_groupName.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        // All three live listeners are removed so their callbacks stop touching this screen's
        // views once it is destroyed.
        if(notificationQuery!=null && notificationListener!=null){
            notificationQuery.removeEventListener(notificationListener);
        }
        if(entryQuery!=null && entryListener!=null){
            entryQuery.removeEventListener(entryListener);
        }
        if(paymentRef!=null && paymentListener!=null){
            paymentRef.removeEventListener(paymentListener);
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the logout menu; handling is in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.logout, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The selected item is not inspected, so any entry in this menu logs out: the access flags
        // are cleared, the stored login email and password are blanked, the user is signed out,
        // and the Login screen opens.
        SharedPreferences sharedPreferences= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor=sharedPreferences.edit();
        editor.putBoolean("isAdmin",false);
        editor.putBoolean("keep_access",false);
        editor.putString("login_email","");
        editor.putString("login_password","");
        editor.commit();
        FirebaseAuth.getInstance().signOut();
        finish();
        Intent intent=new Intent(LoginNotification_Activity.this, Login.class);
        startActivity(intent);


        return  true;
    }
}
