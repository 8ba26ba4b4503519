/*
 * Shows whether the app may post notifications and walks the user through granting that
 * permission. onCreate binds the views, points the button at settings() and runs checkPermit().
 * onResume runs checkPermit() again, so icons and button state refresh after the user returns from
 * the system dialog or the settings screen. On Android 13 and newer, the first tap swaps in a
 * listener that asks for POST_NOTIFICATIONS up to two times and then opens the app's notification
 * settings. The shared counter notif_perm_req_count drives both that switch and the button label,
 * and once permission is granted the button leaves for MainActivity or Login.
 */
package com.drasaren.drasaren_commercial;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class ActivityNotificationPermission extends AppCompatActivity {
    ImageView notification_check, notification_icon;
    Button btn_settings;
    Boolean notification_permit = false;

    /**
     * Counts system permission requests made from the button; the click handler and checkPermit
     * both compare it against 2 to choose between asking again and sending the user to settings.
     */
    final int[] notif_perm_req_count = {0};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_permission);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        notification_icon = (ImageView) findViewById(R.id.notification_icon);
        notification_check = (ImageView) findViewById(R.id.notification_check);
        btn_settings = (Button) findViewById(R.id.btn_settings);
        btn_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settings();
            }
        });
        checkPermit();
    }

    private void settings() {
        // Below API 33 this branch is skipped, so tapping the button does nothing until
        // checkPermit installs the "done" listener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            btn_settings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Ask twice via the system dialog, then fall back to the app's notification settings
                    if (notif_perm_req_count[0] < 2) {
                        ActivityCompat.requestPermissions(ActivityNotificationPermission.this,
                                new String[]{Manifest.permission.POST_NOTIFICATIONS},
                                1);
                        // Incremented after each request: the first and second taps ask (count
                        // becomes 1, then 2), and the third tap takes the else branch to settings.
                        notif_perm_req_count[0]++;
                    } else {
                        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                .putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName())
                                .putExtra(Settings.EXTRA_CHANNEL_ID, 1);
                        startActivity(intent);
                    }
                }
            });
            btn_settings.performClick(); // the tap that installed this listener runs it too
        }
    }

    private void checkPermit() {
        // The result is kept in notification_permit and decides both the icon colours and which
        // listener the button ends up with.
        notification_permit = ContextCompat.checkSelfPermission(ActivityNotificationPermission.this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
        if (notification_permit) {
            notification_check.setImageResource(R.drawable.ic_check_green);
            notification_icon.setImageTintList(ContextCompat.getColorStateList(getApplicationContext(), R.color.drasaren_orange));
        } else {
            notification_check.setImageResource(R.drawable.ic_close_red);
            notification_icon.setImageTintList(ContextCompat.getColorStateList(getApplicationContext(), R.color.cmd_text_alt));
        }

        // Replaces any request listener set by settings(), so once permission is granted a tap
        // only navigates away.
        if (notification_permit) {
            btn_settings.setText(R.string.done);
            btn_settings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

                    // With keep_access true, the user goes to MainActivity with this activity's
                    // incoming extras forwarded; otherwise to Login. In both cases finish() then
                    // removes this screen.
                    if (sharedPreferences.getBoolean("keep_access", false)) {
                        Intent intent = new Intent(ActivityNotificationPermission.this, MainActivity.class);
                        intent.putExtras(getIntent());
                        startActivityForResult(intent, 3);
                    } else {
                        Intent intent = new Intent(ActivityNotificationPermission.this, Login.class);
                        startActivity(intent);
                    }
                    finish();
                }
            });
        }
        // Relabels the button once two requests have been made without a grant, matching the
        // handler's switch to the settings screen; it refreshes on resume after the second dialog
        // closes.
        if (notif_perm_req_count[0] >= 2 && !notification_permit) {
            btn_settings.setText(R.string.setting);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also follows onCreate, so checkPermit runs twice on first launch; after that it
        // re-reads the permission every time the user comes back.
        checkPermit();
    }
}
