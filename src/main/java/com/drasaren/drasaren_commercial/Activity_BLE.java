package com.drasaren.drasaren_commercial;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Lock-control screen opened after a permitted tap on a lock.
 */
public class Activity_BLE extends AppCompatActivity {
    public static Context bleContext;
    public static boolean Activity_CancelTriggered;
    public static boolean Activity_JustDisconnectTriggered;
    public static boolean TagAuditTrailBackup_done;
}
