/*
 * Shows a searchable, filterable list of locks taken from the static lists shared by
 * Activity_ManageLockGroupAddGroup, and lets the user mark them in that activity's
 * lock_checked_list. Search-text edits and chip toggles both call searchFilter, which rebuilds
 * three index-aligned filtered lists and hands them to updateList to rebind the ListView. The
 * add-all and remove-all buttons map each visible push key back to its index in the shared lists,
 * so checked flags are kept per lock rather than per visible row. Selections already live in the
 * shared list, so leaving through the select button or home only finishes the activity.
 */
package com.drasaren.drasaren_commercial;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.drasaren.drasaren_commercial.arrayAdapters.ArrayAdapter_ManageLockGroupAddGroupAdd;
import com.google.android.material.chip.Chip;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.database.DataSnapshot;

import java.util.ArrayList;
import java.util.Arrays;

import static com.drasaren.drasaren_commercial.Activity_ManageLockGroupAddGroup.lock_checked_list;
import static com.drasaren.drasaren_commercial.Activity_ManageLockGroupAddGroup.lock_list;
import static com.drasaren.drasaren_commercial.Activity_ManageLockGroupAddGroup.lock_snap_list;
import static com.drasaren.drasaren_commercial.Activity_ManageLockGroupAddGroup.lock_snap_push_key_list;

public class Activity_ManageLockGroupAddGroupAdd extends AppCompatActivity {
    ListView lv_locks;
    Button btn_select;
    /**
     * These three lists are parallel: the same index in each refers to the same lock, and every
     * add or remove must touch all three together.
     */
    ArrayList<DataSnapshot> add_lock_snap_list = new ArrayList<DataSnapshot>();
    ArrayList<MyDashboardLocks> add_lock_list = new ArrayList<MyDashboardLocks>();
    ArrayList<String> add_lock_snap_push_key_list = new ArrayList<String>();

    //filter
    TextInputEditText searchEditText;
    Button btn_add_all_locks,btn_remove_all_locks;
    Chip chip_heavy_duty, chip_anticut, chip_5th_gen, chip_loto, chip_3rd_4th_gen,chip_loto_nfc;
    /**
     * At field initialisation the chip fields are still null, so this array holds only nulls until
     * onCreate rebuilds it from the inflated views.
     */
    Chip[] chip_array = new Chip[]{chip_heavy_duty,chip_anticut,chip_5th_gen,chip_loto,chip_3rd_4th_gen,chip_loto_nfc};
    /**
     * One flag per chip, in the same order as chip_array and the rows of chip_model_array.
     */
    Boolean[] chip_checked_array = new Boolean[]{false,false,false,false,false,false};
    /**
     * Each row holds the lock type strings compared against getLockType for the chip at the same
     * index.
     */
    String[][] chip_model_array = new String[][]{
            //heavy duty
            {"GT6200",},
            //anticut
            {"GT2550",},
            //5th gen regular series
            {"GT2500",},
            //loto
            {"GT5107","GT5109","GT5300",},
            //3rd-4th gen
            {"GT2100",},
            //loto_nfc
            {"GT5207",}
    };
    String search_text = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_lock_group_add_group_add);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        lv_locks = findViewById(R.id.lv_locks);
        btn_select = findViewById(R.id.btn_select_locks);
        searchEditText = findViewById(R.id.tiet_search);
        btn_add_all_locks = findViewById(R.id.btn_add_all_locks);
        btn_remove_all_locks = findViewById(R.id.btn_remove_all_locks);

        btn_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btn_add_all_locks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for(int i=0;i<add_lock_snap_push_key_list.size();i++){
                    String lsp_key = add_lock_snap_push_key_list.get(i);
                    // The filtered position differs from the shared one, so the lock is found by
                    // push key; for example, visible row 0 may be shared index 3, and a key that
                    // is not found (-1) is skipped.
                    int lock_index = lock_snap_push_key_list.indexOf(lsp_key);
                    if(lock_index!=-1){
                        lock_checked_list.set(lock_index,true);
                    }
                }
                // Rebinding the adapter makes the list redraw after the flags change.
                updateList();
            }
        });

        btn_remove_all_locks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for(int i=0;i<add_lock_snap_push_key_list.size();i++){
                    String lsp_key = add_lock_snap_push_key_list.get(i);
                    int lock_index = lock_snap_push_key_list.indexOf(lsp_key);
                    if(lock_index!=-1){
                        lock_checked_list.set(lock_index,false);
                    }
                }
                updateList();
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The whole current text is stored and the list is refiltered on every edit.
                search_text = s.toString();
                searchFilter();
            }
        });

        chip_heavy_duty = findViewById(R.id.chip_heavy_duty);
        chip_anticut = findViewById(R.id.chip_anticut);
        chip_5th_gen = findViewById(R.id.chip_5th_gen);
        chip_loto = findViewById(R.id.chip_loto);
        chip_3rd_4th_gen = findViewById(R.id.chip_3rd_4th_gen);
        chip_loto_nfc = findViewById(R.id.chip_loto_nfc);

        chip_array = new Chip[]{chip_heavy_duty,chip_anticut,chip_5th_gen,chip_loto,chip_3rd_4th_gen,chip_loto_nfc};

        for(int i=0;i<chip_array.length;i++){
            final int finalI = i;
            // The chip is unchecked before its listener is attached, so this does not trigger
            // searchFilter and the flags start in step with the views.
            chip_array[i].setChecked(false);
            chip_array[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    //update chip_checked_array
                    chip_checked_array[finalI] = isChecked;
                    //update search results
                    searchFilter();
                }
            });
        }

        //update listview
        searchFilter();
    }

    /**
     * Builds a new adapter over the current filtered lists on each call rather than updating the
     * old one.
     */
    private void updateList(){
        ArrayAdapter_ManageLockGroupAddGroupAdd arrayAdapter_manageLockGroupAddGroupAdd = new ArrayAdapter_ManageLockGroupAddGroupAdd(
                Activity_ManageLockGroupAddGroupAdd.this,add_lock_snap_list,add_lock_list,add_lock_snap_push_key_list);
        lv_locks.setAdapter(arrayAdapter_manageLockGroupAddGroupAdd);
        arrayAdapter_manageLockGroupAddGroupAdd.notifyDataSetChanged();
    }

    private void searchFilter(){
        String text = search_text.toLowerCase();
        // These lists are always the activity's own copies, never the shared lists, so clearing
        // them leaves the shared data intact.
        add_lock_list.clear();
        add_lock_snap_list.clear();
        add_lock_snap_push_key_list.clear();

        //filter string
        if(text.length()==0){
            // Copies rather than aliases, so the chip step below can remove entries without
            // changing the shared lists.
            add_lock_list = new ArrayList<MyDashboardLocks>(lock_list);
            add_lock_snap_list = new ArrayList<DataSnapshot>(lock_snap_list);
            add_lock_snap_push_key_list = new ArrayList<String>(lock_snap_push_key_list);
        }else{
            for(int i=0;i<lock_list.size();i++){
                // Case-insensitive substring match on name, serial or sharedBy; for example, "ab"
                // matches a lock named "Lab Door".
                if(lock_list.get(i).getLockName().toLowerCase().contains(text)
                        ||lock_list.get(i).getLockSerial().toLowerCase().contains(text)
                        ||lock_list.get(i).getSharedBy().toLowerCase().contains(text)){
                    add_lock_list.add(lock_list.get(i));
                    add_lock_snap_list.add(lock_snap_list.get(i));
                    add_lock_snap_push_key_list.add(lock_snap_push_key_list.get(i));
                }
            }
        }
        //filter chip
        if(Arrays.asList(chip_checked_array).contains(true)){
            for(int i=0;i<chip_checked_array.length;i++){
                if(!chip_checked_array[i]){
                    // Walking backwards means removing an item never shifts an index that has not
                    // been visited yet.
                    for(int j=add_lock_list.size()-1;j>=0;j--){
                        //check if this lock is of this discarded type
                        if(Arrays.asList(chip_model_array[i]).contains(add_lock_list.get(j).getLockType())){
                            // The same index is removed from all three lists to keep them aligned.
                            add_lock_list.remove(j);
                            add_lock_snap_list.remove(j);
                            add_lock_snap_push_key_list.remove(j);
                        }
                    }
                }
            }
        }

        //update arrayadapter
        updateList();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId()==android.R.id.home){
            finish();
        }
        // Returns true for every menu item, so each selection is reported as handled, not just
        // home.
        return true;
    }
}
