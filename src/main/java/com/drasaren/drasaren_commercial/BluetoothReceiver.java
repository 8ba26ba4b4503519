/*
 * Reacts to Bluetooth adapter state broadcasts for ActivityNearbyScan. When Bluetooth turns off,
 * it stops that screen's scan, reruns its Bluetooth check and posts a high-priority notification.
 * A static flag limits this to once per off period: handling an OFF clears the flag, and the next
 * ON sets it again.
 */
package com.drasaren.drasaren_commercial;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.lang.ref.WeakReference;

public class BluetoothReceiver extends BroadcastReceiver {

    /**
     * Held weakly so that a registered receiver does not keep the activity alive; get() may return
     * null once the activity has been collected.
     */
    private WeakReference<ActivityNearbyScan> activityReference;
    /**
     * Static, so it is shared by all receiver instances; true means the next STATE_OFF should be
     * handled.
     */
    public static boolean switch_off_bluetooth = true;

    // Constructor yang menerima referensi Activity
    public BluetoothReceiver(ActivityNearbyScan activity) {
        this.activityReference = new WeakReference<>(activity);
    }

    /**
     * With this constructor there is no activity, so STATE_OFF broadcasts cause neither UI calls
     * nor a notification.
     */
    public BluetoothReceiver() {
        this.activityReference = null;  // Default constructor tanpa referensi Activity
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (action != null && action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
            final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);

            // Cek apakah Activity sudah tersedia dan tidak di-finish atau di-destroy
            ActivityNearbyScan activity = null;
            if (activityReference != null) {
                activity = activityReference.get();
            }

            // Any state other than ON or OFF, including the turning-on and turning-off transitions
            // and ERROR, is ignored.
            if (state == BluetoothAdapter.STATE_ON) {
                // Bluetooth telah menyala
                switch_off_bluetooth = true;
            } else if (state == BluetoothAdapter.STATE_OFF) {
                // Bluetooth telah mati
                if (activity != null && !activity.isFinishing() && !activity.isDestroyed() && switch_off_bluetooth) {
                    // Gunakan referensi Activity untuk memanggil UI thread
                    ActivityNearbyScan finalActivity = activity;
                    // The UI calls are posted to the activity's UI thread; any exception from them
                    // is caught and printed rather than thrown.
                    activity.runOnUiThread(() -> {
                        try {
                            finalActivity.buttonStopScan();
                            finalActivity.isBluetoothEnabled();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
                    sendNotificationBluetoothOff(context);
                    // Clearing the flag stops repeated OFF broadcasts from notifying again until
                    // Bluetooth comes back on.
                    switch_off_bluetooth = false;
                }
            }
        }
    }


    private void sendNotificationBluetoothOff(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The channel is built and registered on every call; registering an existing channel ID
        // again does not create a duplicate.
        NotificationChannel channel = new NotificationChannel("BLUETOOTH_CHANNEL", "Bluetooth Alerts", NotificationManager.IMPORTANCE_HIGH);
        channel.setDescription("Notifikasi saat Bluetooth mati");

        if (notificationManager != null) {
            notificationManager.createNotificationChannel(channel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "BLUETOOTH_CHANNEL")
                .setSmallIcon(R.drawable.icon_notification)
                .setColor(context.getResources().getColor(R.color.drasaren_orange))
                .setContentTitle(context.getString(R.string.quick_unlock_stop_running))
                .setContentText(context.getString(R.string.quick_unlock_stop_running_cause_bluetooth_die))
                .setPriority(NotificationCompat.PRIORITY_HIGH);

        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
        // The fixed notification ID 2 makes each new alert replace any notification already shown
        // with that ID, so alerts do not stack.
        notificationManagerCompat.notify(2, builder.build());
    }


}
