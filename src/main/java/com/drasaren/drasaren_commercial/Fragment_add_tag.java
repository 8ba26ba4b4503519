/*
 * The add button and the list are linked only through static state. The button raises
 * MainActivity's flag and stores its prompt there, while onResume reloads the rows from the tag
 * database. A newly enrolled tag therefore appears the next time the fragment resumes.
 */
package com.drasaren.drasaren_commercial;

import android.app.Fragment;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.drasaren.drasaren_commercial.arrayAdapters.ArrayAdapter_AddTag;

import java.util.ArrayList;
import java.util.List;

import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * NFC-tag management fragment; list holds the names shown in its tag list. It lists the selected
 * lock's tags from the SQLite tag table each time it resumes (MainActivity resumes after
 * onNewIntent enrols a tag), and its add button makes MainActivity enrol the next tapped tag
 * (look_4_tags) while the look_for_nfc_tag dialog shows.
 */
public class Fragment_add_tag extends Fragment {
    /**
     * Static, so it outlives any one instance. onResume clears it first; otherwise each resume
     * would append the same rows again.
     */
    public static List<String> list = new ArrayList<>();

    private ListView listview_taglist;

    public static Fragment_add_tag newInstance() {
        return new Fragment_add_tag();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_manage_tags, container, false);
        listview_taglist = (ListView) rootView.findViewById(R.id.listview_taglist);

        rootView.findViewById(R.id.btn_add_tag).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.look_4_tags = true;
                // Stored in MainActivity rather than in a local, so code there can still reach the
                // prompt after this click returns.
                MainActivity.look_for_nfc_tag = new SweetAlertDialog(getActivity(), SweetAlertDialog.NORMAL_TYPE);
                MainActivity.look_for_nfc_tag.setTitleText("")
                        .setContentText(getString(R.string.hold_nfc_tag_to_phone))
                        .setConfirmText(getString(R.string.cancel))
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                // Cancelling lowers the flag, so a tag tapped after the dialog
                                // closes is not enrolled.
                                MainActivity.look_4_tags = false;
                                sweetAlertDialog.dismissWithAnimation();
                            }
                        })
                        .show();
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        list.clear();
        List<String> tag_uid = new ArrayList<>();
        List<String> tag_origin = new ArrayList<>();
        // Rows are matched by the selected lock's name. Column 0 gives the name shown in the list,
        // and column 1 gives the tag's uid.
        Cursor tag_data = DatabaseVariable.db_tag.rawQuery(DatabaseVariable.tagdb_number_lock_exist(), new String[]{BLEService.selected_lock_name});
        while (tag_data.moveToNext()) {
            list.add(tag_data.getString(0));
            tag_uid.add(tag_data.getString(1));
            // Every row read here is marked as a local tag.
            tag_origin.add("local");
        }
        tag_data.close();
        // The adapter gets three parallel lists, so index i of each describes one tag.
        listview_taglist.setAdapter(new ArrayAdapter_AddTag(getActivity(), list, tag_uid, tag_origin));
    }
}
