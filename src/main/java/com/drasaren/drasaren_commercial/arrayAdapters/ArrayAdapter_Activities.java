/*
 * Renders one list row per notification from a set of parallel lists, all read at the same
 * position, and can post a JSON object to a URL in the background. getView picks a row stripe or a
 * highlight based on a stored last-checked time. It then sets the texts and an icon chosen by
 * type, and switches the row by status: a SPLITDATE entry becomes a date header, and a type 101
 * entry shows a details button. The row count comes from the title list, so every other list that
 * getView reads must hold at least as many entries. sendPost runs on its own thread and returns
 * before the request finishes.
 */
package com.drasaren.drasaren_commercial.arrayAdapters;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.drasaren.drasaren_commercial.Activity_NotificationActivity;
import com.drasaren.drasaren_commercial.R;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONObject;

public class ArrayAdapter_Activities extends ArrayAdapter<String>{

    private final Context context;
    /**
     * These empty lists are replaced by the constructor, which stores the caller's lists
     * themselves rather than copies, so the caller and the adapter share them.
     */
    ArrayList<String>  notification_key=new ArrayList<>();
    ArrayList<String>  notification_uid=new ArrayList<>();
    ArrayList<String>  notification_title=new ArrayList<>();
    ArrayList<String>  notification_desc=new ArrayList<>();
    ArrayList<String>  notification_time=new ArrayList<>();
    ArrayList<Integer>  notification_type=new ArrayList<>();
    ArrayList<String>  notification_status=new ArrayList<>();
    ArrayList<Long>  notification_timestamp=new ArrayList<>();
    ArrayList<String>  notification_email=new ArrayList<>();
    ArrayList<String> notification_device;
    public ArrayAdapter_Activities(Context context, ArrayList<String> notification_key, ArrayList<String> notification_uid, ArrayList<String> notification_title, ArrayList<String> notification_desc, ArrayList<String> notification_time, ArrayList<Integer> notification_type, ArrayList<String> notification_status, ArrayList<Long> notification_timestamp, ArrayList<String> notification_email, ArrayList<String> notification_device) {
        // The title list backs the ArrayAdapter, so getCount and getItem follow its size.
        super(context, R.layout.listview_adapter_notifications, notification_title);
        this.context=context;
        this.notification_key=notification_key;
        this.notification_uid=notification_uid;
        this.notification_title=notification_title;
        this.notification_desc=notification_desc;
        this.notification_time=notification_time;
        this.notification_type=notification_type;
        this.notification_status=notification_status;
        this.notification_timestamp=notification_timestamp;
        this.notification_email=notification_email;
        this.notification_device=notification_device;
    }
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call, so each setting below starts from the layout's
        // defaults.
        View rowView=inflater.inflate(R.layout.listview_adapter_notifications, parent, false);

        Activity_NotificationActivity notification=new Activity_NotificationActivity();
        TextView title = (TextView) rowView.findViewById(R.id.info1);
        TextView desc = (TextView) rowView.findViewById(R.id.info2);
        TextView time = (TextView) rowView.findViewById(R.id.info3);
        Button action=(Button)rowView.findViewById(R.id.btn_action);
        LinearLayout ll_normal = (LinearLayout) rowView.findViewById(R.id.ll_normal);
        LinearLayout ll_end = (LinearLayout) rowView.findViewById(R.id.ll_end);
        TextView tv_end=(TextView)rowView.findViewById(R.id.tv_end);
        LinearLayout ll_date = (LinearLayout) rowView.findViewById(R.id.ll_date);
        TextView tv_date=(TextView)rowView.findViewById(R.id.tv_date);
        ImageView img = (ImageView) rowView.findViewById(R.id.notification_icon);
        int[] rowBackgrounds = new int[] { R.color.white, R.color.cmd_very_light_grey };

        // Stripes rows by parity: positions 0 and 2 get white, and position 1 gets the very light
        // grey.
        ll_normal.setBackgroundTintList(ContextCompat.getColorStateList(context, rowBackgrounds[position % 2]));
        // Highlight entries newer than the last time the activities were checked
        long last_checked = PreferenceManager.getDefaultSharedPreferences(context).getLong("activities_last_checked", 0);
        // A stored value of 0, the default when the key is missing, turns the highlight off. With
        // last_checked 1000 and a timestamp of 1500, the row is tinted orange, replacing the
        // stripe set just above. A timestamp equal to last_checked is not highlighted.
        if(last_checked > 0 && last_checked < notification_timestamp.get(position)){
            ll_normal.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.drasaren_orange_light));

        }
        title.setText(notification_title.get(position));
        desc.setText(notification_desc.get(position));
        time.setText(notification_time.get(position));

        // Types without a case here, such as 1, keep the icon the layout gives the ImageView.
        // Unboxing the Integer means a null entry throws a NullPointerException.
        switch(notification_type.get(position)){
            case 5:
                img.setImageResource(R.drawable.deleted_lock);
                break;

            case 6:
                img.setImageResource(R.drawable.lock_password);
                break;

            case 7:
                img.setImageResource(R.drawable.account_password);
                break;

            case 8:
                img.setImageResource(R.drawable.account_email);
                break;

            case 9:
                img.setImageResource(R.drawable.memberremoved);
                break;

            case 10:
                img.setImageResource(R.drawable.member_added);
                break;

            case 11:
                img.setImageResource(R.drawable.group_added);
                break;

            case 12:
                img.setImageResource(R.drawable.group_removed);
                break;

            case 13:
                img.setImageResource(R.drawable.group_modified);
                break;

            case 14:
                img.setImageResource(R.drawable.memberremoved);
                break;

            case 101:
                img.setImageResource(R.drawable.notification_from_hub);
                break;

            case 19:
                img.setImageResource(R.drawable.group_removed);
                break;


        }
        // Hidden first so that only the type 101 branch below shows the button.
        action.setVisibility(View.GONE);

        // Status is tested before type, so a SPLITDATE or ENDOFTHELINE entry never gets the
        // button, even when its type is 101. An ENDOFTHELINE entry keeps the normal row layout.
        // equals is called on the entry, so a null status throws.
        if(notification_status.get(position).equals("ENDOFTHELINE")){
        }else if(notification_status.get(position).equals("SPLITDATE")){
            ll_normal.setVisibility(View.GONE);
            ll_date.setVisibility(View.VISIBLE);
            // The date header reuses the entry's time text.
            tv_date.setText(notification_time.get(position));
        } else if(notification_type.get(position)==101){
            action.setVisibility(View.VISIBLE);
            action.setText(context.getResources().getString(R.string.details));
            action.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.cmd_light_grey));
            action.setTextColor(context.getColor(R.color.cmd_text));

            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }

        return rowView;
    }

    /**
     * Sends jsonObject as the body of a POST to url on a new thread and returns at once. The
     * caller receives no response code or error, since failures are only printed and the
     * connection is closed in finally.
     */
    public void sendPost(JSONObject jsonObject,String url) {

        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {

                HttpURLConnection conn = null;
                try {

                    URL url_ = new URL(url);
                    // The connection is wrapped by Firebase Performance Monitoring so the request
                    // is recorded.
                    conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url_.openConnection());
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/json");
                    conn.setRequestProperty("Accept", "application/json");
                    conn.setDoOutput(true);
                    conn.setDoInput(true);

                    DataOutputStream os = new DataOutputStream(conn.getOutputStream());
                    os.writeBytes(jsonObject.toString());

                    os.flush();
                    os.close();

                    // getResponseCode waits for the server's reply once the body has been written
                    // and closed.
                    if(String.valueOf(conn.getResponseCode()).equals("200")){

                    }else if(String.valueOf(conn.getResponseCode()).equals("500")){
                    }



                } catch (Exception e) {

                    e.printStackTrace();

                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }

            }
        });

        thread.start();
    }

}
