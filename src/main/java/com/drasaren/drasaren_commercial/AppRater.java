package com.drasaren.drasaren_commercial;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import com.drasaren.drasaren_commercial.globalInstance.UserAccountInfo;

/**
 * Asks the user to rate the app once per app version, after it has been started a few times over
 * a few days. The stars and the optional review go to Firebase with the version they rate.
 * Cancelling asks again after the same number of starts and days; rating ends the asking for this
 * version. Counts are kept in SharedPreferences and start again with each new version.
 */
public class AppRater {

    private static final int LAUNCHES_UNTIL_PROMPT = 7;
    private static final int DAYS_UNTIL_PROMPT = 3;
    private static final String PREFS_NAME = "apprater";

    /**
     * Called on each start of the main screen with the app's versionCode.
     */
    public static void app_launched(Context context, int versionCode) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        boolean sameVersion = prefs.getInt("versionCode", -1) == versionCode;
        if (sameVersion && prefs.getBoolean("rated", false)) {
            return;
        }

        long now = System.currentTimeMillis();
        long launchCount = (sameVersion ? prefs.getLong("launchCount", 0) : 0) + 1;
        long firstLaunch = sameVersion ? prefs.getLong("firstLaunch", now) : now;
        prefs.edit()
                .clear()
                .putInt("versionCode", versionCode)
                .putLong("launchCount", launchCount)
                .putLong("firstLaunch", firstLaunch)
                .apply();

        if (launchCount >= LAUNCHES_UNTIL_PROMPT && now >= firstLaunch + DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000) {
            showRateDialog(context, versionCode);
        }
    }

    private static void showRateDialog(final Context context, final int versionCode) {
        final RatingBar ratingBar = new RatingBar(context);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1);
        final EditText reviewText = new EditText(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams wrap = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.addView(ratingBar, wrap);
        layout.addView(reviewText, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        new AlertDialog.Builder(context)
                .setTitle(R.string.rate_this_app)
                .setMessage(R.string.rate_this_app_message)
                .setView(layout)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UserAccountInfo userInfo = UserAccountInfo.getInstance();
                        // MainActivity stores the version name just before it calls app_launched.
                        String versionName = PreferenceManager.getDefaultSharedPreferences(context).getString("currentVersionName", "");
                        Firebase_DB_management.sendAppRatingReview(versionCode, ratingBar.getRating(),
                                reviewText.getText().toString(), userInfo.getUserEmail(), userInfo.getUserUID(), versionName);
                        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                                .putBoolean("rated", true).apply();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        askLater(context);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        askLater(context);
                    }
                })
                .show();
    }

    private static void askLater(Context context) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putLong("launchCount", 0)
                .putLong("firstLaunch", System.currentTimeMillis())
                .apply();
    }
}
