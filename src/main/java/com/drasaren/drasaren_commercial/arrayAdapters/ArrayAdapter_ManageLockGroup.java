/*
 * Builds list rows for lock groups from parallel lists of ids, names, descriptions, creation times
 * and per-group lock snapshots, all indexed by the same position. Each row shows the name, the
 * description and a creation date formatted for the current locale, and it has two tap targets.
 * The info icon reads the user's locks once from Firebase, keeps those whose keys belong to the
 * group, turns them into lock entries with share times and modes, and shows them in a dialog
 * through ArrayAdapter_GroupLocks. The edit icon opens the group's edit screen for a result when a
 * network connection is present, and otherwise shows an error alert.
 */
package com.drasaren.drasaren_commercial.arrayAdapters;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.drasaren.drasaren_commercial.Activity_ManageLockGroup;
import com.drasaren.drasaren_commercial.Activity_ManageLockGroupEdit;
import com.drasaren.drasaren_commercial.MyDashboardLocks;
import com.drasaren.drasaren_commercial.R;
import com.drasaren.drasaren_commercial.customProgressBar;
import com.drasaren.drasaren_commercial.helper.Helper_Network;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class ArrayAdapter_ManageLockGroup extends ArrayAdapter<String> {
    private final Context context;
    private ArrayList<String> group_id = new ArrayList<>();
    private ArrayList<String> group_name = new ArrayList<>();
    private ArrayList<String> group_desc = new ArrayList<>();
    private ArrayList<Long> group_created = new ArrayList<>();
    private ArrayList<ArrayList<DataSnapshot>> group_locks;
    boolean bypass_dialog = false;

    /**
     * The adapter keeps the caller's lists rather than copies. Row count comes from group_id, so
     * every other list must have an entry at each of its positions.
     */
    public ArrayAdapter_ManageLockGroup(Context context, ArrayList<String> group_id, ArrayList<String> group_name, ArrayList<String> group_desc, ArrayList<Long> group_created, ArrayList<ArrayList<DataSnapshot>> group_locks) {
        super(context, R.layout.listview_adapter_manage_lock_group, group_id);
        this.context = context;
        this.group_id = group_id;
        this.group_name = group_name;
        this.group_desc = group_desc;
        this.group_created = group_created;
        this.group_locks = group_locks;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call, so listeners are attached fresh each time and
        // always capture the current position.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.listview_adapter_manage_lock_group, parent, false);

        int[] colors = {Color.parseColor("#FFFFFF"), Color.parseColor("#fff5e6")};
        // position % 2 alternates the two colours, so row 0 gets the first colour and row 1 gets
        // the second.
        rowView.setBackgroundColor(colors[position % 2]);

        ImageView imageView_group_info = rowView.findViewById(R.id.imageView_group_info);
        ImageView imageView_group_edit = rowView.findViewById(R.id.imageView_group_edit);
        TextView tv_group_name = rowView.findViewById(R.id.group_name);
        TextView tv_group_desc = rowView.findViewById(R.id.group_description);
        TextView tv_group_created = rowView.findViewById(R.id.group_created);

        tv_group_name.setText(group_name.get(position));
        tv_group_desc.setText(group_desc.get(position));
        // Only a Japanese default locale gets the year-month-day pattern with kanji unit markers.
        // Every other language falls through to the month-name, 12-hour pattern.
        if (Locale.getDefault().getLanguage().equals("ja")) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH時mm分");
            // SimpleDateFormat.format accepts a Number and reads it as epoch milliseconds, so the
            // stored Long needs no conversion to Date.
            String formatted_date = sdf.format(group_created.get(position));
            tv_group_created.setText(context.getString(R.string.created_on, formatted_date));
        }
        else {
            // hh with a gives a 12-hour clock with an AM/PM marker, so 14:05 shows as 02:05 PM.
            SimpleDateFormat sdf = new SimpleDateFormat("MMM dd yyyy hh:mm a");
            String formatted_date = sdf.format(group_created.get(position));
            tv_group_created.setText(context.getString(R.string.created_on, formatted_date));
        }

        imageView_group_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog_info = new Dialog(context);
                dialog_info.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog_info.setContentView(R.layout.dialog_manage_lock_group_info);
                dialog_info.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                // The dialog is sized to 90% of the screen in each direction, so a 1080-pixel-wide
                // display gives a 972-pixel-wide dialog.
                dialog_info.getWindow().setLayout((int) (context.getResources().getDisplayMetrics().widthPixels * 0.90), (int) (context.getResources().getDisplayMetrics().heightPixels * .90));
                dialog_info.setCancelable(true);
                dialog_info.setCanceledOnTouchOutside(true);

                // Reference dialog ui
                TextView lock_info_name = dialog_info.findViewById(R.id.tv_group_name);
                TextView lock_info_desc = dialog_info.findViewById(R.id.tv_group_desc);
                ListView lv_group_lock = dialog_info.findViewById(R.id.lv_group_lock_list);
                ImageView btn_close = dialog_info.findViewById(R.id.btn_close);

                lock_info_name.setText(group_name.get(position));
                lock_info_desc.setText(group_desc.get(position));

                // Load locks
                customProgressBar.ShowProgressBar(context, "loading");

                // Collect group lock keys
                final ArrayList<String> group_lock_key = new ArrayList<>();
                // Both lists are created per click, so opening the same group twice does not stack
                // up locks from the earlier load.
                final ArrayList<DataSnapshot> group_lock_snap = new ArrayList<>();
                // Only the keys of the group's lock snapshots are used. The lock details
                // themselves are fetched from the user's own lock list below.
                for (int i =0; i < group_locks.get(position).size(); i++){
                    group_lock_key.add(group_locks.get(position).get(i).getKey());
                }

                // A one-shot read of userLocks/<current uid>; the dialog is only built and shown
                // once this returns, and the progress indicator stays up until then.
                FirebaseDatabase.getInstance().getReference("userLocks").child(FirebaseAuth.getInstance().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Matching keeps the order of userLocks, not the group's order, and group
                        // keys with no entry under the user are simply left out.
                        for(DataSnapshot data : dataSnapshot.getChildren()){
                            if (group_lock_key.contains(data.getKey())){
                                group_lock_snap.add(data);
                            }
                        }

                        // Prepare data
                        ArrayList<MyDashboardLocks> myLocks = new ArrayList<>();
                        ArrayList<String> lockShareStartTime = new ArrayList<>();
                        ArrayList<String> lockShareEndTime = new ArrayList<>();
                        ArrayList<String> lockShareMode = new ArrayList<>();
                        // Each matched lock adds one entry to myLocks and one to each of the three
                        // share lists, so all four stay aligned by index for the child adapter.
                        for (int i=0; i < group_lock_snap.size(); i++){
                            DataSnapshot child = group_lock_snap.get(i);
                            // Every missing string field becomes "" and every missing number
                            // becomes 0, so the constructor calls below never receive null from
                            // these keys.
                            HashMap<String, Object> hashmap = (HashMap<String, Object>) child.getValue();
                            String Name = hashmap.containsKey("Name") ? hashmap.get("Name").toString() : "";
                            String Type = hashmap.containsKey("Type") ? hashmap.get("Type").toString() : "";
                            String Passcode = hashmap.containsKey("Password") ? hashmap.get("Password").toString() : "";
                            String lockSerial = hashmap.containsKey("ip45SerialNumber") ? hashmap.get("ip45SerialNumber").toString() : "";
                            String isShared = hashmap.containsKey("isOfflineLock") ? hashmap.get("isOfflineLock").toString() : "";
                            String sharedBy = hashmap.containsKey("sharedBy") ? hashmap.get("sharedBy").toString() : "";
                            String ownedBy = hashmap.containsKey("ownedBy") ? hashmap.get("ownedBy").toString() : "";
                            String shareAccessCode = hashmap.containsKey("shareAccessToken") ? hashmap.get("shareAccessToken").toString() : "";
                            String shareMode = hashmap.containsKey("sharingMode") ? hashmap.get("sharingMode").toString() : "";
                            // When present, these values must parse as integers, because
                            // Integer.valueOf is applied to their string form.
                            int shareCount = hashmap.containsKey("shareCount") ? Integer.valueOf(hashmap.get("shareCount").toString()) : 0;
                            int permission = hashmap.containsKey("sharePermissionType") ? Integer.valueOf(hashmap.get("sharePermissionType").toString()) : 0;
                            String lockID = hashmap.containsKey("id") ? hashmap.get("id").toString() : "";
                            String shareAccessToken = hashmap.containsKey("shareAccessTokenByAdmin") ? hashmap.get("shareAccessTokenByAdmin").toString() : "";
                            String uniqueID = hashmap.containsKey("snapID") ? hashmap.get("snapID").toString() : "";
                            String recurringDays = "";
                            int startTime = 0;
                            int endTime = 0;
                            int start_time_offset = 0;
                            if (hashmap.containsKey("recurringDays")) {
                                // recurringDays is read as a list of integers and joined by
                                // daysToString, so [1, 3, 5] becomes "1,3,5".
                                ArrayList<Integer> temp_rec_day = (ArrayList<Integer>) group_lock_snap.get(i).child("recurringDays").getValue();
                                recurringDays = daysToString(temp_rec_day);
                            }
                            // Each recurring-time part is read only if that child exists, and
                            // otherwise stays at the 0 set above.
                            if (group_lock_snap.get(i).child("selectedRecurringTime").hasChild("startTime")) {
                                startTime = Integer.valueOf(group_lock_snap.get(i).child("selectedRecurringTime").child("startTime").getValue().toString());
                            }
                            if (group_lock_snap.get(i).child("selectedRecurringTime").hasChild("endTime")) {
                                endTime = Integer.valueOf(group_lock_snap.get(i).child("selectedRecurringTime").child("endTime").getValue().toString());
                            }
                            if (group_lock_snap.get(i).child("selectedRecurringTime").hasChild("offset")){
                                start_time_offset = Integer.valueOf(group_lock_snap.get(i).child("selectedRecurringTime").child("offset").getValue().toString());
                            }

                            // This initial model string is what any Type code not matched below
                            // ends up with; it is the same value code "2" gives.
                            String LOCK_MODEL = "GT1000";

                            String strformatStartTime = "";
                            String strformatEndTime = "";
                            // Parsing through Double accepts values stored either as whole or as
                            // decimal numbers.
                            double doubleShareStartTime = hashmap.containsKey("shareStartTime") ? Double.valueOf(hashmap.get("shareStartTime").toString()) : 0;
                            double doubleShareEndTime = hashmap.containsKey("shareEndTime") ? Double.valueOf(hashmap.get("shareEndTime").toString()) : 0;
                            // The cast to long drops any fraction before the value becomes text,
                            // so 1.5E9 becomes "1500000000" and a missing time becomes "0".
                            strformatStartTime = String.valueOf((long) doubleShareStartTime);
                            strformatEndTime = String.valueOf((long) doubleShareEndTime);

                            // The numeric Type code, compared as a string, picks the model name
                            // passed to MyDashboardLocks; for example, "3" gives GT2002.
                            if (Type.equals("4")) {
                                LOCK_MODEL = "GT2100";
                            } else if (Type.equals("3")) {
                                LOCK_MODEL = "GT2002";
                            } else if (Type.equals("2")) {
                                LOCK_MODEL = "GT1000";
                            } else if (Type.equals("1")) {
                                LOCK_MODEL = "GT3100";
                            } else if (Type.equals("7")) {
                                LOCK_MODEL = "GT5300";
                            } else if (Type.equals("8")) {
                                LOCK_MODEL = "GT5107";
                            } else if (Type.equals("9")) {
                                LOCK_MODEL = "GT5109";
                            } else if (Type.equals("10")) {
                                LOCK_MODEL = "GT2500";
                            } else if (Type.equals("11")) {
                                LOCK_MODEL = "GT2550";
                            } else if (Type.equals("12")) {
                                LOCK_MODEL = "GT6200";
                            } else if (Type.equals("13")) {
                                LOCK_MODEL = "GT5207";
                            }

                            // Own lock that was not shared by an e-mail user
                            if (ownedBy.equals(FirebaseAuth.getInstance().getUid()) && !sharedBy.contains("@")) {
                                // Locks owned by the signed-in user whose sharedBy holds no "@"
                                // get permission 2, overriding any stored sharePermissionType.
                                permission = 2;
                            }

                            myLocks.add(new MyDashboardLocks(Name, uniqueID, permission, sharedBy, lockSerial, LOCK_MODEL));
                            lockShareStartTime.add(strformatStartTime);
                            lockShareEndTime.add(strformatEndTime);
                            lockShareMode.add(shareMode);

                        }

                        // The child adapter receives the lock list plus three parallel string
                        // lists built in the same loop, one entry per lock.
                        ArrayAdapter_GroupLocks adapter = new ArrayAdapter_GroupLocks(context, myLocks, lockShareStartTime, lockShareEndTime, lockShareMode);
                        lv_group_lock.setAdapter(adapter);
                        adapter.notifyDataSetChanged();

                        // The progress indicator is closed only after the adapter is in place, and
                        // the dialog is shown last, so it never opens half-filled.
                        customProgressBar.closeDialog(20L);
                        btn_close.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog_info.dismiss();
                            }
                        });

                        //now that the dialog is set up, it's time to show it
                        dialog_info.show();


                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // On a cancelled read only the progress indicator is closed; the dialog is
                        // never shown for that tap.
                        customProgressBar.closeDialog(20L);
                    }
                });



            }
        });

        imageView_group_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Editing is blocked without a network connection, and the user gets the
                // SweetAlert error dialog instead.
                if (Helper_Network.haveNetworkConnection(context)) {
                    Intent editGroup= new Intent(context, Activity_ManageLockGroupEdit.class);
                    editGroup.putExtra("group_name", group_name.get(position));
                    editGroup.putExtra("group_desc", group_desc.get(position));
                    // Name, description and id of this position are passed as extras. The context
                    // must be an Activity_ManageLockGroup for the cast below, and request code 1
                    // identifies the result.
                    editGroup.putExtra("group_id", group_id.get(position));
                    ((Activity_ManageLockGroup) context).startActivityForResult(editGroup, 1);
                }
                else {
                    showNoInternetDialog();
                }

            }
        });

        return rowView;
    }

    /**
     * The single confirm button only dismisses the alert with its animation; no other action
     * follows.
     */
    private void showNoInternetDialog() {
        SweetAlertDialog alert_no_internet;
        alert_no_internet = new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                .setTitleText(context.getString(R.string.no_connection))
                .setContentText(context.getString(R.string.no_internet))
                .setConfirmText(context.getString(R.string.ok))
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                    }
                });
        alert_no_internet.show();
    }

    /**
     * Joins the integers with commas and no spaces, so [2, 4] gives "2,4" and an empty list gives
     * "".
     */
    private String daysToString(ArrayList<Integer> mdays) {
        String temp = "";
        if (mdays.size() > 0) {
            for (int i = 0; i < mdays.size(); i++) {
                // A comma is added only once temp already has content, so the result never starts
                // with a comma.
                if (temp.length() > 0) {
                    temp += ",";
                }
                temp += String.valueOf(mdays.get(i));
            }
        }
        return temp;
    }

}
