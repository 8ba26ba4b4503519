package com.drasaren.drasaren_commercial;

import android.app.Dialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;
import com.drasaren.drasaren_commercial.helper.Helper_Network;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.navigation.NavigationView;

import es.dmoral.toasty.Toasty;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener
        , GoogleApiClient.ConnectionCallbacks
        , GoogleApiClient.OnConnectionFailedListener
{
    public static Context context;
    static AnimationDrawable animation;
    public static int current_icon, shutdown_status;
    public static boolean ready_2_pair;
    public static boolean is_admin, user_isAdmin;

    boolean is_geofence, reminded_geofence;

    public static FragmentManager fragmentManager;
    public SharedPreferences sharedPref;

    UI_BLE ui_ble;
    DatabaseVariable mDatabaseVariable;

    private boolean add_lock_pressed;

    public static ListView dashboard_listview;
    public static Button fab, fab_share;
    public static SwipeRefreshLayout pullToRefresh, pull_to_refresh_add_ons;

    private void closeDialogAfterFetchingLocks()
    {
        customProgressBar.closeDialog(20);

        new Handler().postDelayed(new Runnable()
        {
            public void run()
            {
                if(is_geofence)
                {
                    is_geofence = false;

                    Intent intent = new Intent(MainActivity.this, ActivityNearbyScan.class);
                    intent.putExtra("is_geofence", true);
                    startActivity(intent);
                }
                else if(!reminded_geofence)
                {
                    reminded_geofence = true;

                    final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplication());

                    if(sharedPref.getBoolean("GEOFENCE_REMINDER_KEY", true)
                            && sharedPref.getBoolean("GEOFENCE_CHECKED_KEY", false))
                    {
                        final Dialog dialog = new Dialog(MainActivity.this);
                        dialog.setContentView(R.layout.dialog_geofence_reminder);
                        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        dialog.getWindow().setLayout((int) (getResources().getDisplayMetrics().widthPixels * 0.80), ViewGroup.LayoutParams.WRAP_CONTENT);

                        TextView tv_do_not_remind_me = (TextView) dialog.findViewById(R.id.tv_do_not_remind_me);
                        Button btn_take_me_there = (Button) dialog.findViewById(R.id.btn_take_me_there);
                        Button btn_close = (Button) dialog.findViewById(R.id.btn_close);

                        btn_take_me_there.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {
                                dialog.dismiss();

                                Intent intent = new Intent(MainActivity.this, ActivityNearbyScan.class);
                                startActivity(intent);
                            }
                        });

                        btn_close.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {
                                dialog.dismiss();
                            }
                        });

                        tv_do_not_remind_me.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {
                                sharedPref.edit().putBoolean("GEOFENCE_REMINDER_KEY", false).commit();
                                dialog.dismiss();
                            }
                        });

                        dialog.show();
                    }
                }
            }
        }, 500);
    }

    public void transfer_data()
    {
        Intent intent = new Intent(MainActivity.this, Activity_access_log_lock_list.class);
        startActivityFunc(intent, true);
    }

    public void btn_retract_access(View view)
    {
        if(Helper_Network.haveNetworkConnection(MainActivity.this))
        {
            Intent intent = new Intent(view.getContext(), Activity_retract_access.class);
            startActivityFunc(intent, true);
        }
        else
        {
            SweetAlertDialog pDialog = new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE);

            pDialog.setTitleText(getString(R.string.pls_note))
                    .setContentText(getString(R.string.you_are_not_connected_access_lock))
                    .show();
        }
    }

    public void btn_save_pair(View view)
    {
        EditText editText_lockname2 = (EditText) MainActivity.this.findViewById(R.id.editText_lockname2);
        EditText editText_primarypassword2 = (EditText) MainActivity.this.findViewById(R.id.editText_primarypassword2);

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        if (!editText_lockname2.getText().toString().equals(""))
        {
            if (!editText_primarypassword2.getText().toString().equals(""))
            {
                if (editText_primarypassword2.getText().length() >= 6)
                {
                    Cursor cursor_lock = DatabaseVariable.db_lock.rawQuery(DatabaseVariable.Query_lock_db, null);
                    int cursor_lock_count = 1;

                    while (cursor_lock.moveToNext())
                    {
                        cursor_lock_count = cursor_lock_count + 1;
                    }

                    if (cursor_lock_count <= 20)
                    {
                        String lockname = editText_lockname2.getText().toString();
                        String password = editText_primarypassword2.getText().toString();

                        InputMethodManager imm2 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm2.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                        String query = DatabaseVariable.lockdb_Query_name_exist(lockname);
                        Cursor cursor = DatabaseVariable.db_lock.rawQuery(query, null);

                        if (cursor.moveToNext())
                        {
                            Toasty.warning(MainActivity.this, getString(R.string.lock_name_duplicated), Toast.LENGTH_LONG).show();
                        }
                        else
                        {
                            DatabaseVariable.db_lock.execSQL(mDatabaseVariable.lockdb_insert_value(lockname,
                                    password, BLEService.selected_lock_model
                                    , "0", "0", BLEService.selectedLockIP45Serial, "0", "0"
                                    , "0", "0", null, "", "", "", "0", "true", "", "", ""
                                    , "", "", "", "", "", "", "", "", "", "", "", ""));

                            BLEService.selected_lock_name = lockname;
                            TaskManagement.password_varified = false;
                            TaskManagement.password_varified_correct = false;
                            TaskManagement.current_function = 48;

                            Fragment_pairing fragment_pairing = Fragment_pairing.newInstance();
                            fragmentManager.beginTransaction().replace(R.id.container, fragment_pairing).addToBackStack("20").commit();
                            add_lock_pressed = false;
                        }
                    }
                    else
                    {
                        Toasty.warning(MainActivity.this, getString(R.string.max_lock), Toast.LENGTH_LONG).show();
                    }
                }
                else
                {
                    editText_primarypassword2.setError(view.getResources().getString(R.string.password_length));
                }
            }
            else
            {
                editText_primarypassword2.setError(view.getResources().getString(R.string.please_key_in_password));
            }
        }
        else
        {
            editText_lockname2.setError(view.getResources().getString(R.string.please_enter_lock_name));
        }
    }

    public void btn_lock_icon(View view)
    {
        if(Fragment_lock_setting.initial_setup)
        {
            UI_BLE.BLE_UI = 20;
            ui_ble.update();
        }
        else
        {
            BLEService.vicinity_on = false;

            if(current_icon != 1 && current_icon != 2)
            {
                current_icon = 1;
                getSupportActionBar().setTitle(R.string.lock_access);
            }
            else if(current_icon == 2)
            {
                current_icon = 1;
                getSupportActionBar().setTitle(R.string.lock_access);
            }
        }
    }

    public void btn_proximity(View view)
    {
        shutdown_status = 0;

        if(BLEService.selected_lock_role == 0)
        {
            if(Fragment_lock_setting.initial_setup)
            {
                UI_BLE.BLE_UI = 20;
                ui_ble.update();
            }
            else
            {
                BLEService.vicinity_on = true;

                if (current_icon != 1 && current_icon != 2)
                {
                    current_icon = 2;

                    MediaPlayer mp = MediaPlayer.create(MainActivity.this, R.raw.vicinity);
                    if (mp != null)
                    {
                        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
                        {
                            public void onCompletion(MediaPlayer mp)
                            {
                                mp.stop();
                                mp.reset();
                                mp.release();
                            }
                        });
                        mp.start();
                    }

                    Fragment_BLE.stop_count_down_timer();

                    getSupportActionBar().setTitle(R.string.vicinity_tracking);
                } else if (current_icon == 1)
                {
                    MediaPlayer mp = MediaPlayer.create(MainActivity.this, R.raw.vicinity);
                    if (mp != null)
                    {
                        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
                        {
                            public void onCompletion(MediaPlayer mp)
                            {
                                mp.stop();
                                mp.reset();
                                mp.release();
                            }
                        });
                        mp.start();
                    }

                    current_icon = 2;
                    getSupportActionBar().setTitle(R.string.vicinity_tracking);
                }
            }
        }
        else
        {
            new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText(context.getResources().getString(R.string.user_logged_in))
                    .setContentText(context.getResources().getString(R.string.please_login_as_admin))
                    .setConfirmText(context.getResources().getString(R.string.ok))
                    .show();
        }
    }

    public void btn_proximity_sound(View view)
    {
        shutdown_status = 0;

        if(BLEService.proximity_sound == 1)
        {
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(100);
            BLEService.proximity_sound = 2;
        }
        else if(BLEService.proximity_sound == 2)
        {
            BLEService.proximity_sound = 3;
        }
        else if(BLEService.proximity_sound == 3)
        {
            BLEService.proximity_sound = 1;
        }
    }

    public void btn_dash_board(View view)
    {
        if(animation.isRunning())
        {
            animation.stop();
        }

        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        if(user_isAdmin)
        {
            fab.setVisibility(View.VISIBLE);
            fab_share.setVisibility(View.VISIBLE);
        }
        else
        {
            fab.setVisibility(View.GONE);
            fab_share.setVisibility(View.GONE);
        }

        if(dashboard_listview != null)
        {
            dashboard_listview.setVisibility(View.VISIBLE);
        }

        pullToRefresh.setEnabled(true);
        pull_to_refresh_add_ons.setEnabled(true);

        current_icon = 0;
        getSupportActionBar().setTitle(R.string.dashboard);
        show_dashboard_list();
    }

    public void btn_more_function(View view)
    {
        if(animation.isRunning())
        {
            animation.stop();
        }

        if(TaskManagement.password_varified && TaskManagement.password_varified_correct && is_admin == false)
        {
            new SweetAlertDialog(context , SweetAlertDialog.WARNING_TYPE)
                    .setTitleText(context.getResources().getString(R.string.user_logged_in))
                    .setContentText(context.getResources().getString(R.string.please_login_as_admin))
                    .setConfirmText(context.getResources().getString(R.string.ok))
                    .show();
        }
        else if(TaskManagement.password_varified && TaskManagement.password_varified_correct && is_admin)
        {
            Fragment_morefunctions fragment_morefunctions = Fragment_morefunctions.newInstance();
            fragmentManager.beginTransaction().replace(R.id.container, fragment_morefunctions).addToBackStack("8").commit();
        }
    }

    public void btn_change_lock_name(View view)
    {
        if(animation.isRunning())
        {
            animation.stop();
        }

        ready_2_pair = false;

        final TextView lock_name = (TextView) MainActivity.this.findViewById(R.id.textView_pairing_lock_name);
        final EditText new_lock_name = (EditText) MainActivity.this.findViewById(R.id.editText_new_lock_name);
        final LinearLayout confirmation_button = (LinearLayout) MainActivity.this.findViewById(R.id.LinearLayout_edit_name_buttons);
        Button button_new_lock_name_save = (Button) MainActivity.this.findViewById(R.id.button_new_lock_name_save);
        Button button_new_lock_name_cancel = (Button) MainActivity.this.findViewById(R.id.button_new_lock_name_cancel);

        lock_name.setVisibility(View.INVISIBLE);
        new_lock_name.setVisibility(View.VISIBLE);
        confirmation_button.setVisibility(View.VISIBLE);
        new_lock_name.setText(BLEService.selected_lock_name);

        button_new_lock_name_save.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                hideKeyboard(view);

                new SweetAlertDialog(MainActivity.this)
                        .setTitleText(view.getResources().getString(R.string.change_lock_name_nfc))
                        .setContentText(view.getResources().getString(R.string.make) + " " + new_lock_name.getText() + " " + view.getResources().getString(R.string.as_new_name))
                        .setConfirmText(getString(R.string.yes))
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener()
                        {
                            @Override
                            public void onClick(final SweetAlertDialog sweetAlertDialog)
                            {
                                sweetAlertDialog.dismissWithAnimation();

                                String new_name = new_lock_name.getText().toString();

                                if(new_name.contains("'"))
                                {
                                    new_name = DatabaseUtils.sqlEscapeString(new_name);
                                }

                                String query_name_exist = DatabaseVariable.lockdb_Query_name_exist(new_name);
                                Cursor cursor_name_exist = DatabaseVariable.db_lock.rawQuery(query_name_exist, null);

                                if (cursor_name_exist.moveToNext())
                                {
                                    new SweetAlertDialog(MainActivity.this, SweetAlertDialog.ERROR_TYPE)
                                            .setTitleText("")
                                            .setContentText(view.getResources().getString(R.string.lock_name_duplicated))
                                            .setConfirmText(getString(R.string.ok))
                                            .show();
                                }
                                else
                                {
                                    String old_name = BLEService.selected_lock_name;

                                    // Names are bound as arguments so quotes in them cannot alter the statements
                                    String updateQuery = "UPDATE " + DatabaseVariable.Element_name_lock + " SET " + DatabaseVariable.D1_lock + " = ? WHERE " + DatabaseVariable.D1_lock + "=?";
                                    DatabaseVariable.db_lock.execSQL(updateQuery, new Object[]{new_name, old_name});

                                    String updateQuery2 = "UPDATE " + DatabaseVariable.Element_name_tag + " SET " + DatabaseVariable.D3_tag + " = ? WHERE " + DatabaseVariable.D3_tag + "=?";
                                    DatabaseVariable.db_tag.execSQL(updateQuery2, new Object[]{new_name, old_name});

                                    String updateQuery3 = "UPDATE " + DatabaseVariable.Element_name_user + " SET " + DatabaseVariable.D3_user + " = ? WHERE " + DatabaseVariable.D3_user + "=?";
                                    DatabaseVariable.db_user.execSQL(updateQuery3, new Object[]{new_name, old_name});

                                    String updateQuery4 = "UPDATE " + DatabaseVariable.Element_name_audittrail + " SET " + DatabaseVariable.D7_audittrail + " = ? WHERE " + DatabaseVariable.D7_audittrail + "=?";
                                    DatabaseVariable.db_audittrail.execSQL(updateQuery4, new Object[]{new_name, old_name});

                                    String updateQuery5 = "UPDATE " + DatabaseVariable.Element_name_location + " SET " + DatabaseVariable.D3_location + " = ? WHERE " + DatabaseVariable.D3_location + "=?";
                                    DatabaseVariable.db_location.execSQL(updateQuery5, new Object[]{new_name, old_name});

                                    lock_name.setText(new_name);
                                    BLEService.selected_lock_name = new_name;

                                    new SweetAlertDialog(MainActivity.this, SweetAlertDialog.SUCCESS_TYPE)
                                            .setTitleText("")
                                            .setContentText(view.getResources().getString(R.string.update_successfully))
                                            .setConfirmText(getString(R.string.ok))
                                            .show();
                                }

                                lock_name.setVisibility(View.VISIBLE);
                                new_lock_name.setVisibility(View.GONE);
                                confirmation_button.setVisibility(View.GONE);

                                if(!animation.isRunning())
                                {
                                    animation.start();
                                }

                                TaskManagement.current_function = 48;

                                ready_2_pair = true;
                            }
                        })
                        .setCancelText(getString(R.string.no))
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener()
                        {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog)
                            {
                                sweetAlertDialog.dismissWithAnimation();

                                lock_name.setVisibility(View.VISIBLE);
                                new_lock_name.setVisibility(View.INVISIBLE);
                                confirmation_button.setVisibility(View.INVISIBLE);

                                if(!animation.isRunning())
                                {
                                    animation.start();
                                }

                                ready_2_pair = true;
                            }
                        })
                        .show();
            }
        });

        button_new_lock_name_cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                lock_name.setVisibility(View.VISIBLE);
                new_lock_name.setVisibility(View.INVISIBLE);
                confirmation_button.setVisibility(View.INVISIBLE);

                if(!animation.isRunning())
                {
                    animation.start();
                }

                ready_2_pair = true;
            }
        });
    }

    public void btn_save_newUser(View view)
    {
        EditText editText_newusername = (EditText) MainActivity.this.findViewById(R.id.editText_newusername);
        EditText editText_userpassword = (EditText) MainActivity.this.findViewById(R.id.editText_userpassword);
        EditText editText_userpassword2 = (EditText) MainActivity.this.findViewById(R.id.editText_userpassword2);

        int user_count = 0;
        String user_name_list = DatabaseVariable.userdb_Query_user_name_in_lock(BLEService.selected_lock_name);
        Cursor cursor_user_name_list = DatabaseVariable.db_user.rawQuery(user_name_list, null);

        while (cursor_user_name_list.moveToNext())
        {
            user_count = user_count + 1;
        }

        cursor_user_name_list.close();

        int max_user_count = 5;

        if(BLEService.selected_lock_model.equals("GT2000") || BLEService.selected_lock_model.equals("GT3000"))
        {
            max_user_count = 20;
        }
        else if(BLEService.selected_lock_model.equals("GT1000") || BLEService.selected_lock_model.equals("GT2002"))
        {
            max_user_count = 5;
        }
        else if(BLEService.selected_lock_model.equals("GT3100"))
        {
            max_user_count = 5;
        }

        if(user_count < max_user_count)
        {
            if (!editText_newusername.getText().toString().equals(""))
            {
                if (!editText_userpassword.getText().toString().equals("") && !editText_userpassword2.getText().toString().equals(""))
                {
                    if (editText_userpassword.getText().toString().equals(editText_userpassword2.getText().toString()))
                    {
                        if (editText_userpassword.getText().length() >= 6)
                        {
                            hideKeyboard(view);

                            String user_name_exist = DatabaseVariable.userdb_Query_user_name_exist_in_lock(BLEService.selected_lock_name, editText_newusername.getText().toString());
                            Cursor cursor_user_name_exist = DatabaseVariable.db_user.rawQuery(user_name_exist, null);

                            if (cursor_user_name_exist.moveToNext())
                            {
                                Toast.makeText(MainActivity.this, view.getResources().getString(R.string.user_name_used), Toast.LENGTH_SHORT).show();
                            }
                            else
                            {
                                String password = "      ";

                                String lock_model = DatabaseVariable.lockdb_Query_model(BLEService.selected_lock_name);
                                Cursor cursor_lock_model = DatabaseVariable.db_lock.rawQuery(lock_model, null);

                                if (cursor_lock_model.moveToNext())
                                {
                                    password = cursor_lock_model.getString(1);
                                }

                                cursor_lock_model.close();

                                String primary_password = DatabaseVariable.userdb_Query_password_exist_in_lock(BLEService.selected_lock_name, editText_userpassword.getText().toString());
                                Cursor cursor_primary_password_exist = DatabaseVariable.db_user.rawQuery(primary_password, null);

                                if (password.equals(editText_userpassword.getText().toString()))
                                {
                                    Toast.makeText(MainActivity.this, view.getResources().getString(R.string.password_used), Toast.LENGTH_SHORT).show();
                                } else
                                {
                                    if (cursor_primary_password_exist.moveToNext())
                                    {
                                        Toast.makeText(MainActivity.this, view.getResources().getString(R.string.password_used), Toast.LENGTH_SHORT).show();
                                    } else
                                    {
                                        DatabaseVariable.db_user.execSQL(DatabaseVariable.userdb_insert_value(editText_newusername.getText().toString(), editText_userpassword.getText().toString(), BLEService.selected_lock_name));
                                    }
                                }
                            }

                            cursor_user_name_exist.close();
                            fragmentManager.popBackStack();
                        }
                        else
                        {
                            editText_userpassword.setError(getString(R.string.password_length));
                        }
                    }
                    else
                    {
                        editText_userpassword.setError(getString(R.string.password_is_not_identical));
                    }
                }
                else
                {
                    if (editText_userpassword.getText().toString().equals(""))
                    {
                        editText_userpassword.setError(getString(R.string.please_key_in_password));
                    }
                    else
                    {
                        editText_userpassword2.setError(getString(R.string.please_key_in_password));
                    }
                }
            }
            else
            {
                editText_newusername.setError(getString(R.string.please_enter_user_name));
            }
        }
        else
        {
            SweetAlertDialog pDialog = new SweetAlertDialog(MainActivity.this, SweetAlertDialog.ERROR_TYPE);

            pDialog.setTitleText("")
                    .setContentText(view.getResources().getString(R.string.max_user))
                    .setConfirmText(getString(R.string.ok))
                    .show();
        }
    }

    public void hideKeyboard(View view)
    {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
