/*
 * Shows the admin "more options" menu and opens the chosen management screen. onCreate replaces
 * the initial layout with one of two role layouts, chosen by the super-admin flag of the shared
 * UserAccountInfo instance. Each public handler taking a View starts one target activity, and some
 * also show a toast naming that screen. quickUnlock only opens the nearby scan after checkGps
 * confirms that the GPS provider is on. onResume refreshes the recipient data through
 * Firebase_DB_management whenever a user is signed in.
 */
package com.drasaren.drasaren_commercial;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.drasaren.drasaren_commercial.globalInstance.UserAccountInfo;
import com.drasaren.drasaren_commercial.liveTracking.Activity_track_user_location;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;

import es.dmoral.toasty.Toasty;

public class Activity_MoreOptions extends AppCompatActivity {
    FirebaseDatabase database;
    Context context;
    UserAccountInfo userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_options);
        getSupportActionBar().setTitle(R.string.more_options);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Both window flags are set before the role layout is inflated below, so hardware
        // acceleration and full-screen apply to whichever layout ends up showing.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);


        // Kept so the AlertDialog.Builder in checkGps can be given this activity as its context.
        context = this;
        database = FirebaseDatabase.getInstance();

        userInfo = UserAccountInfo.getInstance();

        // Read once per creation, so a role change only shows after the activity is recreated.
        boolean isSuper = userInfo.isSuperAdmin();

        // The role layout replaces the one set at the start of onCreate, so only one of these two
        // layouts is on screen.
        if (isSuper) {
            setContentView(R.layout.activity_more_options_super);
        } else {
            setContentView(R.layout.activity_more_options_admin);
        }


    }

    /**
     * The toast is shown after the new activity has been requested, so it appears over the screen
     * being opened.
     */
    public void grantAccess(View view) {
        Intent grantIntent = new Intent(Activity_MoreOptions.this, Activity_share_lock.class);
        startActivity(grantIntent);
        Toasty.normal(this, getResources().getString(R.string.share_lock)).show();
    }

    public void shareHistory(View view) {
        Intent logIntent = new Intent(Activity_MoreOptions.this, Activity_share_history.class);
        startActivity(logIntent);
        Toasty.normal(this, getResources().getString(R.string.share_history)).show();

    }

    public void multiApproval(View view) {
        Intent mIntent = new Intent(Activity_MoreOptions.this, Activity_MultiApproval.class);
        startActivity(mIntent);
        Toasty.normal(this, getResources().getString(R.string.multi_approval)).show();
    }

    public void auditTrail(View view) {
        Intent trailIntent = new Intent(Activity_MoreOptions.this, Activity_access_log_lock_list.class);
        startActivity(trailIntent);
        Toasty.normal(this, getResources().getString(R.string.access_locks)).show();
    }

    public void retractAccess(View view) {
        Intent retractIntent = new Intent(Activity_MoreOptions.this, Activity_RetractAccessSelectType.class);
        startActivity(retractIntent);
        Toasty.normal(this, getResources().getString(R.string.retract_access)).show();
    }

    public void manageRecipient(View view) {
        Intent recipientIntent = new Intent(Activity_MoreOptions.this, Activity_manage_recipients.class);
        startActivity(recipientIntent);
        Toasty.normal(this, getResources().getString(R.string.manage_recipient)).show();
    }

    /**
     * Unlike the handlers above, this handler and the three after it start their screen without a
     * toast.
     */
    public void manageGroup(View view) {
        Intent grpIntent = new Intent(Activity_MoreOptions.this, Activity_ManageGroup.class);
        startActivity(grpIntent);
    }

    public void userManagement(View view) {
        Intent userIntent = new Intent(Activity_MoreOptions.this, Activity_UserManagement.class);
        startActivity(userIntent);
    }

    public void lockGroupManagement(View view) {
        Intent lockGroupIntent = new Intent(Activity_MoreOptions.this, Activity_ManageLockGroup.class);
        startActivity(lockGroupIntent);
    }

    public void liveTracking(View view) {
        Intent trackingIntent = new Intent(Activity_MoreOptions.this, Activity_track_user_location.class);
        startActivity(trackingIntent);
    }

    /**
     * When GPS is off, checkGps has already shown its dialog and returned false, so nothing is
     * started here; the user must tap again after enabling GPS.
     */
    public void quickUnlock(View view) {
        boolean gps_enabled = checkGps();
        if (gps_enabled) {
            Intent intent = new Intent(Activity_MoreOptions.this, ActivityNearbyScan.class);
            startActivity(intent);
        }
    }

    /**
     * Returns at once and does not wait for the user's choice. It returns true when the GPS
     * provider is enabled. Otherwise it shows a dialog and returns false: OK opens the system
     * location settings, and Cancel resets MainActivity.clickFlag to 0.
     */
    public boolean checkGps() {
        boolean returnValue = true;
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(getString(R.string.location_permission));
            builder.setMessage(getString(R.string.gps_for_scanning));
            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                }
            });

            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Clears the shared flag on MainActivity when the user declines to turn GPS
                    // on.
                    MainActivity.clickFlag = 0;
                    dialogInterface.cancel();
                }
            });
            builder.show();
            returnValue = false;
        }
        return returnValue;
    }

    @Override
    protected void onResume() {
        super.onResume();
        FirebaseUser current_user = FirebaseAuth.getInstance().getCurrentUser();
        // only fetch recipients when a user is signed in
        if (current_user != null) {
            // The recipient fetch is keyed by the UID stored in the singleton, not by
            // current_user, and runs on every resume.
            Firebase_DB_management.fetch_Recipient(userInfo.getUserUID());
        }
    }

    //Ask user for Adding permission
    private void RequestPermission() {
        // Request code 700 is the value onActivityResult checks to recognise the return from the
        // overlay-permission settings screen.
        startActivityForResult(new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())), 700);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 700) {
            Settings.canDrawOverlays(this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home/up item closes the screen, but every item is reported as handled because
        // true is returned for all of them.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

}
