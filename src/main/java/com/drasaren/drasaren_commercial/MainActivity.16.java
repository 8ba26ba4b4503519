package com.drasaren.drasaren_commercial;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.nfc.Tag;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputEditText;

import java.io.IOException;
import java.util.ArrayList;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener
 {

    public static Context context;

    private Handler searchHandler = new Handler(Looper.getMainLooper());
    private Runnable searchRunnable;
    private TextInputEditText searchEditText;


    LinearLayout ll_overlay, ll_sort, ll_filter;
    ConstraintLayout cl_filter_menu, cl_sort_expand, cl_filter_expand;
    ImageView iv_sort, iv_filter;
    TextView tv_sort_name, tv_sort_serial, tv_sort_time_added, tv_sort_ascending, tv_sort_descending;

    TextView tv_filter_3rd_4th, tv_filter_loto, tv_filter_5th, tv_filter_anticut, tv_filter_heavy_duty, tv_filter_LOTO_NFC_Padlock;


    TextView tv_filter_count;

    ArrayList<MultiApproval> multiApprovalArrayList;

    Boolean[] model_filter_checked_array;

    private void setupFilterFunctions()
    {

        searchEditText = findViewById(R.id.tiet_search);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // No action needed before text changes
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Remove any previous search tasks
                searchHandler.removeCallbacks(searchRunnable);

                // Delay the search operation by a certain time
                searchRunnable = () -> performSearch(s.toString().toLowerCase());
                // Debounce: each edit cancels the pending search and restarts a 100 ms timer, so
                // only the last edit in a burst searches. s.toString() runs when the runnable
                // fires, so it reads the text as it is at that moment.
                searchHandler.postDelayed(searchRunnable, 100);


            }
        });



        ll_overlay = findViewById(R.id.ll_overlay);
        cl_filter_menu = findViewById(R.id.cl_filter);
        cl_sort_expand = findViewById(R.id.cl_sort_expand);
        cl_filter_expand = findViewById(R.id.cl_filter_expand);
        ll_sort = findViewById(R.id.ll_sort);
        ll_filter = findViewById(R.id.ll_filter);

        tv_sort_name = findViewById(R.id.tv_sort_name);
        tv_sort_serial = findViewById(R.id.tv_sort_serial);
        tv_sort_time_added = findViewById(R.id.tv_sort_time_added);
        tv_sort_descending = findViewById(R.id.tv_sort_descending);
        tv_sort_ascending = findViewById(R.id.tv_sort_ascending);
        TextView[] tv_sort_list = {tv_sort_name, tv_sort_serial, tv_sort_time_added};
        TextView[] tv_sort_setting_list = {tv_sort_descending, tv_sort_ascending};

        tv_filter_3rd_4th = findViewById(R.id.tv_filter_3rd_4th);
        tv_filter_loto = findViewById(R.id.tv_filter_loto);
        tv_filter_5th = findViewById(R.id.tv_filter_5th);
        tv_filter_anticut = findViewById(R.id.tv_filter_anticut);
        tv_filter_heavy_duty = findViewById(R.id.tv_filter_heavy_duty);
        tv_filter_LOTO_NFC_Padlock = findViewById(R.id.tv_filter_LOTO_NFC_Padlock);
        TextView[] tv_filter_list = {tv_filter_3rd_4th, tv_filter_loto, tv_filter_5th, tv_filter_anticut, tv_filter_heavy_duty, tv_filter_LOTO_NFC_Padlock};

        iv_sort = findViewById(R.id.iv_sort);
        iv_filter = findViewById(R.id.iv_filter);

        tv_filter_count = findViewById(R.id.tv_filter_count);


        ll_sort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Anything other than GONE, including INVISIBLE, counts as open, so the click
                // closes it.
                if (cl_sort_expand.getVisibility() == View.GONE) {
                    sortMenu(true);
                } else {
                    sortMenu(false);
                }
            }
        });


        ll_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cl_filter_expand.getVisibility() == View.GONE) {
                    filterMenu(true);
                } else {
                    filterMenu(false);
                }
            }
        });


        //sort function
        for (int i = 0; i < tv_sort_list.length; i++) // sort by
        {
            // Copied into an effectively final local so the listener can capture it.
            int finalI = i;
            tv_sort_list[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Set TextView State
                    for (int x = 0; x < tv_sort_list.length; x++) {
                        // Single-select: only the clicked sort field is highlighted, and all the
                        // others are reset.
                        if (x == finalI) {
                            tv_sort_list[x].setBackgroundTintList(ContextCompat.getColorStateList(getApplicationContext(), R.color.drasaren_orange));
                            tv_sort_list[x].setTextColor(getColor(R.color.white));
                        } else {
                            tv_sort_list[x].setBackgroundTintList(ContextCompat.getColorStateList(getApplicationContext(), R.color.cmd_light_grey));
                            tv_sort_list[x].setTextColor(getColor(R.color.cmd_text));
                        }
                    }
                    show_dashboard_list();
                }
            });


        }

        for (int i = 0; i < tv_sort_setting_list.length; i++) // descending /ascending
        {
            int finalI = i;
            tv_sort_setting_list[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Set TextView State
                    for (int x = 0; x < tv_sort_setting_list.length; x++) {
                        if (x == finalI) {
                            tv_sort_setting_list[x].setBackgroundTintList(ContextCompat.getColorStateList(getApplicationContext(), R.color.drasaren_orange));
                            tv_sort_setting_list[x].setTextColor(getColor(R.color.white));
                        } else {
                            tv_sort_setting_list[x].setBackgroundTintList(ContextCompat.getColorStateList(getApplicationContext(), R.color.cmd_light_grey));
                            tv_sort_setting_list[x].setTextColor(getColor(R.color.cmd_text));
                        }
                    }
                    show_dashboard_list();
                }
            });

        }


        for (int i = 0; i < tv_filter_list.length; i++) // filter by model
        {
            int finalI = i;
            tv_filter_list[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    //Set TextView State
                    if (tv_filter_list[finalI].getBackgroundTintList() == ContextCompat.getColorStateList(getApplicationContext(), R.color.drasaren_orange)) {
                        tv_filter_list[finalI].setBackgroundTintList(ContextCompat.getColorStateList(getApplicationContext(), R.color.cmd_light_grey));
                        tv_filter_list[finalI].setTextColor(getColor(R.color.cmd_text));
                    } else {
                        tv_filter_list[finalI].setBackgroundTintList(ContextCompat.getColorStateList(getApplicationContext(), R.color.drasaren_orange));
                        tv_filter_list[finalI].setTextColor(getColor(R.color.white));
                    }

                    // update the filter checked array
                    int filterCount = 0;
                    for (int x = 0; x < tv_filter_list.length; x++) {
                        if (tv_filter_list[x].getBackgroundTintList() == ContextCompat.getColorStateList(getApplicationContext(), R.color.drasaren_orange)) {
                            filterCount++;
                            // Index x of model_filter_checked_array matches the order of
                            // tv_filter_list. The array must already hold at least six entries. It
                            // is rebuilt from the tints on every click, so the tint is the only
                            // stored selection state.
                            model_filter_checked_array[x] = true;
                        } else {
                            model_filter_checked_array[x] = false;
                        }
                    }


                    // Shows how many model filters are highlighted; 0 when none are.
                    tv_filter_count.setText(String.valueOf(filterCount));


                    show_dashboard_list();
                }
            });

        }


        // Tapping the dimmed overlay closes both menus.
        ll_overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortMenu(false);
                filterMenu(false);
            }
        });


    }


    /**
     * Opening the sort menu collapses the filter menu and resets its colours, so at most one menu
     * is open. The overlay is visible only while a menu is open.
     */
    private void sortMenu(boolean bool) {
        cl_sort_expand.setVisibility(bool ? View.VISIBLE : View.GONE);
        ll_sort.setBackgroundTintList(bool ? ContextCompat.getColorStateList(getApplicationContext(), R.color.drasaren_orange) : ContextCompat.getColorStateList(getApplicationContext(), R.color.cmd_light_grey));
        iv_sort.setImageTintList(bool ? ContextCompat.getColorStateList(getApplicationContext(), R.color.white) : ContextCompat.getColorStateList(getApplicationContext(), R.color.cmd_text));

        if (bool) {
            cl_filter_expand.setVisibility(View.GONE);
            ll_filter.setBackgroundTintList(ContextCompat.getColorStateList(getApplicationContext(), R.color.cmd_light_grey));
            iv_filter.setImageTintList(ContextCompat.getColorStateList(getApplicationContext(), R.color.cmd_text));
            tv_filter_count.setBackgroundTintList(ContextCompat.getColorStateList(getApplicationContext(), R.color.cmd_text_alt));
            tv_filter_count.setTextColor(getColor(R.color.white));
        }


        ll_overlay.setVisibility(bool ? View.VISIBLE : View.GONE);

    }

    /**
     * Mirror of sortMenu: opening the filter menu closes the sort menu. The count badge inverts to
     * a white background while the filter panel is open.
     */
    private void filterMenu(boolean bool) {
        cl_filter_expand.setVisibility(bool ? View.VISIBLE : View.GONE);
        ll_filter.setBackgroundTintList(bool ? ContextCompat.getColorStateList(getApplicationContext(), R.color.drasaren_orange) : ContextCompat.getColorStateList(getApplicationContext(), R.color.cmd_light_grey));
        iv_filter.setImageTintList(bool ? ContextCompat.getColorStateList(getApplicationContext(), R.color.white) : ContextCompat.getColorStateList(getApplicationContext(), R.color.cmd_text));
        tv_filter_count.setBackgroundTintList(bool ? ContextCompat.getColorStateList(getApplicationContext(), R.color.white) : ContextCompat.getColorStateList(getApplicationContext(), R.color.cmd_text_alt));
        tv_filter_count.setTextColor(bool ? getColor(R.color.cmd_text) : getColor(R.color.white));

        if (bool) {
            cl_sort_expand.setVisibility(View.GONE);
            ll_sort.setBackgroundTintList(ContextCompat.getColorStateList(getApplicationContext(), R.color.cmd_light_grey));
            iv_sort.setImageTintList(ContextCompat.getColorStateList(getApplicationContext(), R.color.cmd_text));
        }


        ll_overlay.setVisibility(bool ? View.VISIBLE : View.GONE);

    }


     @Override
     public boolean dispatchTouchEvent(MotionEvent event) {
         View v = getCurrentFocus();
         // Only acts on ACTION_UP or ACTION_MOVE while an EditText outside android.webkit has
         // focus. The event is always passed on to super, so views still receive the touch.
         if ( v != null && (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_MOVE) && v instanceof EditText && !v.getClass().getName().startsWith("android.webkit.")) {
             final int[] scrcoords = new int[2];
             v.getLocationOnScreen(scrcoords);
             // Converts the raw screen touch into the focused field's parent coordinates, so it
             // can be compared with getLeft/getRight. Example: field at screen x 100 with left 20
             // and a touch at raw x 90 gives x = 90 + 20 - 100 = 10, which is below 20 and so
             // outside.
             final float x = event.getRawX() + v.getLeft() - scrcoords[0];
             final float y = event.getRawY() + v.getTop() - scrcoords[1];
             // hide the keyboard when touching outside the focused text field
             if (x < v.getLeft() || x > v.getRight() || y < v.getTop() || y > v.getBottom()) {
                 hideKeyboard();
             }
         }
         return super.dispatchTouchEvent(event);
     }

    private void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the search field's window token whichever field has focus. The keyboard belongs to
        // the window, not to that one field.
        inputManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
    }


    /**
     * Shared by every upload task; 0 until the first CRC is computed.
     */
    private long CRC = 0;

    /**
     * onPreExecute runs on the UI thread and prepares the CRC and uploader state. doInBackground
     * then does the NFC transfer to PICCTag.
     */
    public class StartLoadFromFileTask extends AsyncTask<Void, Void, Void> {
        private final ProgressDialog dialog = new ProgressDialog(MainActivity.this);
        private NFCCommandIso14443A.NFCCommandStatus updateBinStatus;
        private boolean isrunning = false;

        @Override
        protected void onPreExecute() {
            try {
                // prepare_send_out_data is called twice, for the CRC and for init. Both calls must
                // yield the same bytes or the CRC will not match the data sent. On IOException,
                // CRC keeps its previous value.
                CRC = crc.CRC(TaskManagement.prepare_send_out_data());
            } catch (IOException e) {
                e.printStackTrace();
            }

            uploaderHandler.init(TaskManagement.prepare_send_out_data()); //transmit file

        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Stays true after a normal finish; only onCancelled resets it.
            this.isrunning = true;
            // Defaults to the upload-buffer error status. It is replaced only when the tag UID
            // check passes and the upload runs.
            this.updateBinStatus = NFCCommandIso14443A.NFCCommandStatus.CMD_UPLOADBUFFEREXCEPTIONERR;

            if (Verify_RX95_UID(PICCTag_UID))
                this.updateBinStatus = uploaderHandler.APDUsendUpdateBinaryNew(false, PICCTag, CRC,this);
            return null;
        }

        protected boolean getstatus() {
            return this.isrunning;
        }
        @Override
        protected void onCancelled(){this.isrunning=false;}

        @Override
        protected void onPostExecute(Void result) {
        }
    }


    /**
     * position is 0 until onBindViewHolder assigns it.
     */
    public final class SimpleItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public int position;
        TextView tv_email,tv_approval;


        public SimpleItemHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            tv_email = (TextView) view.findViewById(R.id.tv_email);
            tv_approval = (TextView) view.findViewById(R.id.tv_approvalStatus);
        }

        @Override
        public void onClick(View view){


        }
    }

    private class RecycleAdapter extends RecyclerView.Adapter {
        public View v;
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            final int[] colors = new int[]{Color.parseColor("#FFFFFF"),Color.parseColor("#fff5e6")};

            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_multi_approval, parent, false);
            RecyclerView.ViewHolder vh = new SimpleItemHolder(v);

            int colorPos = ((SimpleItemHolder) vh).position % colors.length;
            v.setBackgroundColor(colors[0]);

            return vh;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            final int[] colors = new int[]{Color.parseColor("#FFF5E6"),Color.parseColor("#FFFFFF")};

            ((SimpleItemHolder)holder).position = position;

            // Set the color for the current position
            int colorPos = ((SimpleItemHolder) holder).position % colors.length;
            // Set on every bind because recycled holders keep their old background. Stripes
            // alternate: even positions get #FFF5E6 and odd ones white (position 3 gives 3 % 2 =
            // 1, white).
            holder.itemView.setBackgroundColor(colors[colorPos]);

            // position indexes the same list whose size getItemCount reports.
            MultiApproval multiApproval = multiApprovalArrayList.get(position);

            ((SimpleItemHolder) holder).tv_email.setText(multiApproval.getAdminEmail());

            // Status rules: allowed shows "Approved" in green. Otherwise a null remark means
            // pending, a blank or whitespace-only remark shows "Not Approved", and any other
            // remark is shown as is, all in red. The green colour reads from the static context,
            // which must be set first.
            if (multiApproval.getHasAllowed())
            {
                ((SimpleItemHolder) holder).tv_approval.setText("Approved");
                ((SimpleItemHolder) holder).tv_approval.setTextColor(context.getResources().getColor(R.color.green_1));
            }
            else
            {
                // if approved is false, check for remark and message
                if (multiApproval.getRemark()==null)
                {
                    ((SimpleItemHolder) holder).tv_approval.setText(R.string.pending_approval);
                    ((SimpleItemHolder) holder).tv_approval.setTextColor(Color.RED);
                }
                else
                {
                    // trim() makes a remark of only spaces count as empty.
                    if (multiApproval.getRemark().trim().length()==0)
                    {
                        ((SimpleItemHolder) holder).tv_approval.setText("Not Approved");
                        ((SimpleItemHolder) holder).tv_approval.setTextColor(Color.RED);
                    }
                    else
                    {
                        ((SimpleItemHolder) holder).tv_approval.setText(multiApproval.getRemark());
                        ((SimpleItemHolder) holder).tv_approval.setTextColor(Color.RED);
                    }

                }
            }
        }

        @Override
        public int getItemCount() {
            return multiApprovalArrayList.size();
        }
    }



    private void checkingMultiApproval_status()
    {
    }

    class MyPagerAdapter extends PagerAdapter {
        /**
         * Must not exceed the lengths of res and backgroundcolor, or instantiateItem indexes past
         * their ends.
         */
        int NumberOfPages = 4;
        int[] res = {R.drawable.advert1, R.drawable.advert2,
                R.drawable.advert3, R.drawable.advert4};
        int[] backgroundcolor = {Color.WHITE, Color.WHITE,
                Color.WHITE, Color.WHITE};
        @Override
        public int getCount() {
            return NumberOfPages;
        }
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page's LinearLayout itself, so the page view and its key
            // object are the same instance.
            return view == object;
        }
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView mImageView = new ImageView(MainActivity.this);
            mImageView.setImageResource(res[position]);
            mImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            mImageView.setLayoutParams(new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.WRAP_CONTENT,
                    ActionBar.LayoutParams.WRAP_CONTENT));

            mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each advert page opens a browser intent; positions outside 0..3 do nothing
                    // on click.
                    if (position==0){
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://shop.example/store/page"));
                        startActivityFunc(browserIntent, true);
                    }
                    else if (position==1){
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://shop.example/store/page"));
                        startActivityFunc(browserIntent, true);
                    }
                    else if (position==2){
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://shop.example/store/page"));
                        startActivityFunc(browserIntent, true);
                    }
                    else if (position==3){
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://shop.example/store/page"));
                        startActivityFunc(browserIntent, true);
                    }
                }
            });

            LinearLayout ll = new LinearLayout(MainActivity.this);
            ll.setOrientation(LinearLayout.VERTICAL);
            ActionBar.LayoutParams imagePos =
                    new ActionBar.LayoutParams(
                            ActionBar.LayoutParams.WRAP_CONTENT,
                            ActionBar.LayoutParams.WRAP_CONTENT);
            ll.setBackgroundColor(backgroundcolor[position]);
            ll.setLayoutParams(imagePos);
            ll.addView(mImageView);

            container.addView(ll);
            return ll;
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The cast holds because instantiateItem always returns a LinearLayout.
            container.removeView((LinearLayout)object);
        }
    }

    /**
     * Static tag state read by the upload task; PICCTag_UID must pass Verify_RX95_UID before
     * anything is sent.
     */
    public static Tag PICCTag;
    public static String PICCTag_UID;

    public static NFCCommandIso14443A uploaderHandler;

}
