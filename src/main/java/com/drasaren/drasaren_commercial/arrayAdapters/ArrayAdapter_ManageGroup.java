/*
 * Binds one list row per group from parallel lists indexed by position, showing each group's name,
 * description and a creation time formatted for the device language. Tapping a row's info icon
 * opens a large dialog. The dialog fills its member list from the cached members snapshot, then
 * reads the group's locks from the Realtime Database once and turns each lock record into a
 * MyDashboardLocks entry, with start, end and sharing-mode strings in lists for
 * ArrayAdapter_GroupLocks. Tapping the edit icon starts Activity_ManageGroupEdit for result with
 * the group's name, description and id when a network connection exists, and otherwise shows an
 * error alert. All the lists are read with the same position, so they must share length and order.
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

import com.drasaren.drasaren_commercial.Activity_ManageGroup;
import com.drasaren.drasaren_commercial.Activity_ManageGroupEdit;
import com.drasaren.drasaren_commercial.Firebase_DB_management;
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

/**
 * The id list passed in is also the base ArrayAdapter data, so the row count follows its size and
 * every other list needs at least that many entries.
 */
public class ArrayAdapter_ManageGroup extends ArrayAdapter<String>
{
    private final Context context;
    private ArrayList<String> group_id = new ArrayList<>();
    private ArrayList<String> group_name = new ArrayList<>();
    private ArrayList<String> group_desc = new ArrayList<>();
    /**
     * Creation times are handed to SimpleDateFormat.format as a Number, which reads them as
     * milliseconds since the epoch.
     */
    private ArrayList<Long> group_created = new ArrayList<>();
    /**
     * One snapshot per group; its child count is shown in the info dialog, and its children become
     * the member rows there.
     */
    private ArrayList<DataSnapshot> group_members = new ArrayList<>();
    /**
     * One snapshot per group, used only for the lock count in the info dialog; the lock rows
     * themselves are read fresh from the database.
     */
    private ArrayList<DataSnapshot> group_locks;

    /**
     * The lists are kept by reference, not copied, so changes the caller makes to them show up
     * after notifyDataSetChanged.
     */
    public ArrayAdapter_ManageGroup(Context context, ArrayList<String> id, ArrayList<String> name, ArrayList<String> description, ArrayList<Long> created, ArrayList<DataSnapshot> members, ArrayList<DataSnapshot> locks)
    {
        super(context, R.layout.listview_adapter_manage_group, id);
        this.context = context;
        this.group_id = id;
        this.group_name = name;
        this.group_desc = description;
        this.group_created = created;
        this.group_members = members;
        this.group_locks = locks;

    }
    boolean bypass_dialog = false;
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View rowView = inflater.inflate(R.layout.listview_adapter_manage_group, parent, false);

        int[] colorPair1 = new int[]{Color.parseColor("#FFFFFF"), Color.parseColor("#fff5e6")};

        // Rows alternate between the two colours by position parity: even rows are white and odd
        // rows get the tint, e.g. position 3 gives 3 % 2 = 1, the second colour.
        rowView.setBackgroundColor(colorPair1[position % colorPair1.length]);

        final ImageView info = (ImageView) rowView.findViewById(R.id.imageView_group_info);
        ImageView edit = (ImageView) rowView.findViewById(R.id.imageView_group_edit);

        TextView name = (TextView) rowView.findViewById(R.id.group_name);
        TextView description = (TextView) rowView.findViewById(R.id.group_description);
        TextView created = (TextView) rowView.findViewById(R.id.group_created);

        name.setText(group_name.get(position));
        description.setText(group_desc.get(position));


        // Japanese uses a year-month-day pattern with kanji unit markers and a 24-hour clock;
        // every other language gets an abbreviated month name in the default locale, a 12-hour
        // clock and an AM/PM marker. Both results fill the same created_on string resource.
        String language = Locale.getDefault().getLanguage();
        if(language.equals("ja")) {
            String date = new SimpleDateFormat("yyyy年MM月dd日 HH時mm分").format(group_created.get(position));
            created.setText(context.getString(R.string.created_on, date));
        }
        else {
            String date = new SimpleDateFormat("MMM dd yyyy hh:mm a").format(group_created.get(position));
            created.setText(context.getString(R.string.created_on, date));
        }


        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new dialog is built on each tap. It gets a transparent window background and
                // is sized to 90% of the screen in each direction, e.g. 972 by 1728 pixels on a
                // 1080 by 1920 display.
                final Dialog dialog_info = new Dialog(context);
                dialog_info.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog_info.setContentView(R.layout.dialog_manage_group_info);
                //noinspection ConstantConditions
                dialog_info.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog_info.getWindow().setLayout((int) (context.getResources().getDisplayMetrics().widthPixels * .9), (int) (context.getResources().getDisplayMetrics().heightPixels * .9));
                dialog_info.setCancelable(true);
                dialog_info.setCanceledOnTouchOutside(true);
                TextView group_name = (TextView) dialog_info.findViewById(R.id.tv_group_name);
                TextView group_desc = (TextView) dialog_info.findViewById(R.id.tv_group_desc);
                TextView group_member_count = (TextView) dialog_info.findViewById(R.id.tv_group_member_count);
                TextView group_lock_count = (TextView) dialog_info.findViewById(R.id.tv_group_lock_count);
                ListView group_member_list = (ListView) dialog_info.findViewById(R.id.lv_group_member_list);
                final ListView group_lock_list = (ListView) dialog_info.findViewById(R.id.lv_group_lock_list);
                final ImageView close = (ImageView) dialog_info.findViewById(R.id.btn_close);

                // These local TextViews shadow the adapter's group_name and group_desc lists,
                // which is why the lists are reached through ArrayAdapter_ManageGroup.this here.
                group_name.setText(ArrayAdapter_ManageGroup.this.group_name.get(position));
                group_desc.setText(ArrayAdapter_ManageGroup.this.group_desc.get(position));
                // The counts come from the cached snapshots, while the lock rows below are read
                // fresh. The shown lock count and the lock rows can therefore disagree if the data
                // changed after those snapshots were taken.
                group_member_count.setText(String.valueOf(group_members.get(position).getChildrenCount()));
                group_lock_count.setText(String.valueOf(group_locks.get(position).getChildrenCount()));
                // Members are listed only when the group has any. Each member snapshot is paired
                // with its key in two lists of the same order, and both go to
                // ArrayAdapter_ManageGroupInfo.
                if(group_members.get(position).getChildrenCount() > 0) {
                    final ArrayList<DataSnapshot> members = new ArrayList<>();
                    final ArrayList<String> admins = new ArrayList<>();

                    for (DataSnapshot member : group_members.get(position).getChildren()) {
                        {
                            members.add(member);
                            admins.add(member.getKey());
                        }
                    }
                    ArrayAdapter_ManageGroupInfo adapter = new ArrayAdapter_ManageGroupInfo(context, members, admins);
                    group_member_list.setAdapter(adapter);
                    adapter.notifyDataSetChanged();

                }

                // The database callback closes this progress bar in each of its outcomes: data
                // found, node absent, or cancelled.
                customProgressBar.ShowProgressBar(context, "loading");
                // Reads GroupManagement, then the super admin uid, the signed-in user's uid, the
                // group id and groupLocks. A single-value listener fires once and is then removed,
                // so the lock list does not update live while the dialog is open.
                FirebaseDatabase.getInstance().getReference("GroupManagement").child(Firebase_DB_management.userInfo.getSuperAdminUID()).child(FirebaseAuth.getInstance().getUid()).child(group_id.get(position)).child("groupLocks").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // When the groupLocks node does not exist, no adapter is set, so the lock
                        // list stays empty and only the progress bar is closed.
                        if(dataSnapshot.exists()) {
                            // lock_list and the three string lists each get exactly one entry per
                            // lock in the same loop pass, so index i in each refers to the same
                            // lock.
                            final ArrayList<MyDashboardLocks> lock_list = new ArrayList<>();
                            final ArrayList<String> startTimeList = new ArrayList<>();
                            final ArrayList<String> endTimeList = new ArrayList<>();

                            final ArrayList<String> sharingModesList = new ArrayList<>();
                            for (DataSnapshot lock : dataSnapshot.getChildren()) {
                                // Each lock node is read as a map, and any field it lacks keeps
                                // the default set below: an empty string, zero or false.
                                HashMap<String, Object> map = ((HashMap<String, Object>) lock.getValue());

                                String lockName = "";
                                String type = "";
                                String password = "";
                                String macAddress = "";
                                boolean isOfflineLock = false;
                                String sharedBy = "";
                                String ownedBy = "";
                                String shareAccessToken = "";
                                String shareAccessTokenByAdmin = "";
                                String sharingMode = "";
                                int shareCount = 0;
                                int shareAccessType = 0;
                                String id = "";
                                String snapID = "";
                                String recurringDays = "";
                                int startTime = 0;
                                int endTime = 0;
                                int offset = 0;
                                long startDate = 0;
                                long endDate = 0;

                                {

                                    if (map.containsKey("Name"))
                                        lockName = map.get("Name").toString();
                                    if (map.containsKey("Type"))
                                        type = map.get("Type").toString();
                                    if (map.containsKey("Password"))
                                        password = map.get("Password").toString();
                                    if (map.containsKey("ip45SerialNumber"))
                                        macAddress = map.get("ip45SerialNumber").toString();
                                    if(map.containsKey("isOfflineLock"))
                                        isOfflineLock = Boolean.valueOf(map.get("isOfflineLock").toString());
                                    if (map.containsKey("sharedBy"))
                                        sharedBy = map.get("sharedBy").toString();
                                    if (map.containsKey("ownedBy"))
                                        ownedBy = map.get("ownedBy").toString();
                                    if (map.containsKey("shareAccessToken"))
                                        shareAccessToken = map.get("shareAccessToken").toString();
                                    if (map.containsKey("sharingMode"))
                                        sharingMode = map.get("sharingMode").toString();
                                    // Numeric fields are parsed from their string form with
                                    // Integer.valueOf, so a stored value such as 2.5 raises
                                    // NumberFormatException inside the callback.
                                    if (map.containsKey("shareCount"))
                                        shareCount = Integer.valueOf(map.get("shareCount").toString());
                                    if (map.containsKey("sharePermissionType"))
                                        shareAccessType = Integer.valueOf(map.get("sharePermissionType").toString());
                                    if (map.containsKey("id"))
                                        id = map.get("id").toString();
                                    if (map.containsKey("shareAccessTokenByAdmin"))
                                        shareAccessTokenByAdmin = map.get("shareAccessTokenByAdmin").toString();
                                    if (map.containsKey("snapID"))
                                        snapID = map.get("snapID").toString();
                                    if (map.containsKey("recurringDays")) {
                                        // The recurringDays child is cast to a list of integers
                                        // and joined by daysToString, e.g. [1, 3, 5] becomes
                                        // "1,3,5".
                                        recurringDays = daysToString((ArrayList<Integer>) lock.child("recurringDays").getValue());
                                    }
                                    // The recurring-time values are read through child snapshots
                                    // of selectedRecurringTime; if that node or one of its
                                    // children is missing, hasChild is false and the value stays
                                    // 0.
                                    if (lock.child("selectedRecurringTime").hasChild("startTime")) {
                                        startTime = Integer.valueOf(lock.child("selectedRecurringTime").child("startTime").getValue().toString());
                                    }
                                    if (lock.child("selectedRecurringTime").hasChild("endTime")) {
                                        endTime = Integer.valueOf(lock.child("selectedRecurringTime").child("endTime").getValue().toString());
                                    }
                                    if (lock.child("selectedRecurringTime").hasChild("offset")) {
                                        offset = Integer.valueOf(lock.child("selectedRecurringTime").child("offset").getValue().toString());
                                    }
                                    if (map.containsKey("shareStartTime")) {
                                        // Share start and end are parsed as doubles and then
                                        // truncated to long, which accepts values written in
                                        // exponent form or with a fraction, e.g. "1500.9" gives
                                        // 1500. The next two lines turn them back into decimal
                                        // strings.
                                        startDate = (long) Double.valueOf(map.get("shareStartTime").toString()).doubleValue();
                                    }
                                    if (map.containsKey("shareEndTime")) {
                                        endDate = (long) Double.valueOf(map.get("shareEndTime").toString()).doubleValue();
                                    }
                                    String startDateString = String.valueOf(startDate);
                                    String endDateString = String.valueOf(endDate);

                                    // Maps the type code to a model label. Any code not listed,
                                    // including an empty type when the field is missing, keeps the
                                    // default GT1000.
                                    String lockType = "GT1000";
                                    if (type.equals("4")) {
                                        lockType = "GT2100";
                                    } else if (type.equals("3")) {
                                        lockType = "GT2002";
                                    } else if (type.equals("2")) {
                                        lockType = "GT1000";
                                    } else if (type.equals("1")) {
                                        lockType = "GT3100";
                                    } else if (type.equals("7")) {
                                        lockType = "GT5300";
                                    } else if (type.equals("8")) {
                                        lockType = "GT5107";
                                    } else if (type.equals("9")) {
                                        lockType = "GT5109";
                                    } else if (type.equals("10")) {
                                        lockType = "GT2500";
                                    }else if (type.equals("11")) {
                                        lockType = "GT2550";
                                    }else if (type.equals("12")) {
                                        lockType = "GT6200";
                                    }else if (type.equals("13")) {
                                        lockType = "GT5207";
                                    }

                                    // Locks owned by the current user and not shared by e-mail get the owner permission
                                    if (ownedBy.equals(FirebaseAuth.getInstance().getUid()) && !sharedBy.contains("@"))
                                        shareAccessType = 2;
                                    // Only the name, snapID, permission, sharer, the
                                    // ip45SerialNumber value and the model label go into
                                    // MyDashboardLocks. The share window and sharing mode are
                                    // carried in the three lists instead.
                                    lock_list.add(new MyDashboardLocks(lockName, snapID, shareAccessType, sharedBy, macAddress, lockType));

                                    startTimeList.add(startDateString);
                                    endTimeList.add(endDateString);
                                    sharingModesList.add(sharingMode);
                                }
                            }
                            // This runs in the asynchronous callback, so the dialog may already be
                            // on screen when its lock list fills.
                            ArrayAdapter_GroupLocks locks = new ArrayAdapter_GroupLocks(context, lock_list, startTimeList, endTimeList, sharingModesList);
                            group_lock_list.setAdapter(locks);
                            locks.notifyDataSetChanged();
                            customProgressBar.closeDialog(20);
                        }
                        else {
                            customProgressBar.closeDialog(0);
                        }

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        customProgressBar.closeDialog(0);

                    }
                });

                // Back and outside touches already cancel the dialog, as set above; this icon
                // gives an explicit way to close it.
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog_info.dismiss();
                    }
                });

                dialog_info.show();
            }
        });


        // The cast needs the adapter's context to be an Activity_ManageGroup, otherwise a
        // ClassCastException is thrown. The edit screen is started with request code 1 and
        // receives the row's name, description and id as extras.
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(Helper_Network.haveNetworkConnection(context)) {
                    Intent intent = new Intent(context, Activity_ManageGroupEdit.class);
                    intent.putExtra("group_name", group_name.get(position));
                    intent.putExtra("group_desc", group_desc.get(position));
                    intent.putExtra("group_id", group_id.get(position));
                    ((Activity_ManageGroup)context).startActivityForResult(intent, 1);
                }
                else {
                    showNoInternetDialog();
                }
            }
        });
        return rowView;
    }

    /**
     * Shows an error-style SweetAlert with the no-connection title and message; its confirm button
     * only dismisses it with animation.
     */
    private void showNoInternetDialog() {
        SweetAlertDialog pDialog = new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE);
        pDialog.setTitleText(context.getString(R.string.no_connection));
        pDialog.setContentText(context.getString(R.string.no_internet));
        pDialog.setConfirmText(context.getString(R.string.ok));
        pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                sDialog.dismissWithAnimation();
            }
        });

        pDialog.show();
    }

    /**
     * Joins the values with commas and no spaces, adding a comma only before the second and later
     * items, e.g. [2, 4] gives "2,4". An empty list gives an empty string.
     */
    private String daysToString(final ArrayList<Integer> list) {
        int size = list.size();
        String result = "";
        if (size > 0) {
            for (int i = 0; i < list.size(); i++) {
                if (result.length() > 0) {
                    result += ",";
                }
                result += (String.valueOf(list.get(i)));
            }
        }
        return result;
    }
}
