/*
 * Shows the progress screen while the app searches for and connects to a lock being added, with
 * the layout and pairing images chosen by the model string in BLEService.selected_lock_model.
 * onCreate clears the parsed serial number and raises the add-lock flags. onCreateView inflates
 * the layout and starts two self-reposting Handler tasks: one refreshes a connection label from
 * CurrentSelectedLockInfo every 300 ms, and one blinks the pairing image and shows the serial
 * number every second. onDestroy stops both tasks and clears the scan state held in BLEService.
 * The tutorial menu item opens a video page chosen by model and phone language.
 */
package com.drasaren.drasaren_commercial;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.drasaren.drasaren_commercial.globalInstance.CurrentSelectedLockInfo;
import com.drasaren.drasaren_commercial.helper.Helper_PhoneDetails;

public class Fragment_addlock2_test extends Fragment {

    private static final int RECOVERY_REQUEST = 3;

    /**
     * Inflated in onCreateView; both runnables read their strings through its resources, so they
     * must not run before it is set.
     */
    View rootView;
    public static ListView listview;
    private Menu menu;

    private TextView serialTextView;
    private ImageView imageView;
    /**
     * Records which image of the pair was shown last; run flips it on each tick so the image
     * alternates once per second.
     */
    private boolean toggle_image = false;
    /**
     * Created only in onCreateView, so it stays null if the view was never built; onDestroy checks
     * for that.
     */
    private Handler handle_image;

    static LinearLayout ll_pairing_gt2100;

    /**
     * Singleton read by run_connection on each poll to get the current connection state.
     */
    CurrentSelectedLockInfo lockInfo;
    private TextView tv_connection;
    /**
     * A no-argument Handler binds to the looper of the thread that constructs the fragment, so
     * run_connection runs on that thread.
     */
    private Handler handler_connection = new Handler();

    /**
     * Takes no arguments; the fragment reads all its inputs from static fields such as
     * BLEService.selected_lock_model.
     */
    public static Fragment_addlock2_test newInstance() {
        Fragment_addlock2_test f = new Fragment_addlock2_test();
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Clears any serial number left from an earlier session; run shows a serial only while
        // this string is non-empty.
        BLEService.parsedIp45SerialNumber = "";

        // Sets the shared flags marking that a lock is being added and that this fragment is open;
        // onDestroy resets isAddingLockMode but not isFragmentOpened.
        MainActivity.isAddingLockMode = true;
        Activity_Add_Lock_test.isFragmentOpened = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared scan state in BLEService, the address blacklist and the selected lock
        // address, then stops both repeating tasks, which would otherwise keep reposting
        // themselves and write to views of a destroyed fragment.
        BLEService.address_blacklist.clear();
        BLEService.selected_lock_address = "";
        MainActivity.isAddingLockMode = false;
        handler_connection.removeCallbacks(run_connection);
        // handle_image is null when onCreateView never ran, so its callbacks are removed only if
        // it exists.
        if (handle_image != null) {
            handle_image.removeCallbacks(run);
        }
    }


    @Override
    public void onResume(){

        super.onResume();

    }


    @Override
    public void onPause(){
        super.onPause();

    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Only the tutorial item is handled here; every other item goes to the superclass.
        switch(item.getItemId()) {

            case R.id.action_button_tutorial:
                // Picks a page by model string and by whether the phone language is "ja", and
                // opens it with an ACTION_VIEW intent. Several models share the same pair of
                // pages. selected_lock_model must be non-null, since equals is called on it.
                if(BLEService.selected_lock_model.equals("GT1000")) {
                    String url = "";
                    if(Helper_PhoneDetails.phonelangauge().equals("ja")){
                        url = "https://youtu.be/3YRorE8YkB4";
                    }else{
                        url = "https://youtu.be/XMxmr5Bi1OU";
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                }else if(BLEService.selected_lock_model.equals("GT1001")){
                    String url = "";
                    if(Helper_PhoneDetails.phonelangauge().equals("ja")){
                        url = "http://www.locksupport.example/jp/support/video";
                    }else{
                        url = "http://www.locksupport.example/support/video";
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                }else if(BLEService.selected_lock_model.equals("GT2000")) {

                    String url = "";
                    if(Helper_PhoneDetails.phonelangauge().equals("ja")){
                        url = "http://www.locksupport.example/jp/support/video-padlock";
                    }else{
                        url = "https://youtu.be/WGyX6n8fJKk";
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);

                }else if(BLEService.selected_lock_model.equals("GT2002")) {

                    String url = "";
                    if(Helper_PhoneDetails.phonelangauge().equals("ja")){
                        url = "http://www.locksupport.example/jp/support/video";
                    }else{
                        url = "http://www.locksupport.example/support/video";
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);

                }else if(BLEService.selected_lock_model.equals("GT2003")) {

                    String url = "";
                    if(Helper_PhoneDetails.phonelangauge().equals("ja")){
                        url = "http://www.locksupport.example/jp/support/video";
                    }else{
                        url = "http://www.locksupport.example/support/video";
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);

                }else if(BLEService.selected_lock_model.equals("GT3000")) {

                    String url = "";
                    if(Helper_PhoneDetails.phonelangauge().equals("ja")){
                        url = "http://www.locksupport.example/jp/support/video";
                    }else{
                        url = "http://www.locksupport.example/support/video";
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);

                }else if(BLEService.selected_lock_model.equals("GT3002")){

                    String url = "";
                    if(Helper_PhoneDetails.phonelangauge().equals("ja")){
                        url = "http://www.locksupport.example/jp/support/video";
                    }else{
                        url = "https://youtu.be/0ttfg_jB4yo";
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);

                }else{

                    // Any model not matched above gets the same pair of pages as the last named
                    // model.
                    String url = "";
                    if(Helper_PhoneDetails.phonelangauge().equals("ja")){
                        url = "http://www.locksupport.example/jp/support/video";
                    }else{
                        url = "https://youtu.be/0ttfg_jB4yo";
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);

                }



                // Returning true marks the tutorial click as consumed.
                return true;
            default:
                return super.onOptionsItemSelected(item);

        }


    }

    // Shows the serial number and blinks the pairing image once per second
    Runnable run = new Runnable() {
        @Override
        public void run() {
            // Three model groups each pick their own pair of images and serial-label prefix. For a
            // model outside all three, nothing is updated, but the task is still reposted.
            if (BLEService.selected_lock_model.equals("GT2100") || BLEService.selected_lock_model.equals("GT2500") ||
                    BLEService.selected_lock_model.equals("GT2550") || BLEService.selected_lock_model.equals("GT6200")) {
                // An empty serial blanks the label rather than showing only the prefix.
                if(!BLEService.parsedIp45SerialNumber.equals("")){
                    serialTextView.setText(rootView.getResources().getString(R.string.serial_number_colon) + BLEService.parsedIp45SerialNumber);
                }else{
                    serialTextView.setText("");
                }
                if(imageView!=null){
                    // toggle_image starts false, so the first tick shows the "on" image and sets
                    // it true, and the second tick shows "off". The pattern repeats each second.
                    if(toggle_image){
                        toggle_image = false;

                        imageView.setImageResource(R.drawable.gt2100_led_off);

                    }else{
                        toggle_image = true;

                        imageView.setImageResource(R.drawable.gt2100_led_on);
                    }
                }
            } else if (LockTypeClass.isLOTO(BLEService.selected_lock_model)) {
                if(!BLEService.parsedIp45SerialNumber.equals("")){
                    serialTextView.setText(rootView.getResources().getString(R.string.serial_number_new_lock) + BLEService.parsedIp45SerialNumber);
                }else{
                    serialTextView.setText("");
                }
                if(imageView!=null){
                    if(toggle_image){
                        toggle_image = false;
                        // Within the LOTO group, GT5107 uses its own numbered image pair and every
                        // other LOTO model uses the silver pair.
                        if (BLEService.selected_lock_model.equals("GT5107")) {
                            imageView.setImageResource(R.drawable.loto_pairing_1);
                        } else {
                            imageView.setImageResource(R.drawable.loto_pairing_silver_off);
                        }
                    }else{
                        toggle_image = true;
                        if (BLEService.selected_lock_model.equals("GT5107")) {
                            imageView.setImageResource(R.drawable.loto_pairing_2);
                        } else {
                            imageView.setImageResource(R.drawable.loto_pairing_silver_on);
                        }
                    }
                }

            } else if (BLEService.selected_lock_model.equals("GT5207")) {
                if(!BLEService.parsedIp45SerialNumber.equals("")){
                    serialTextView.setText(rootView.getResources().getString(R.string.serial_number_colon) + BLEService.parsedIp45SerialNumber);
                }else{
                    serialTextView.setText("");
                }
                if(imageView!=null){
                    if(toggle_image){
                        toggle_image = false;
                        if (BLEService.selected_lock_model.equals("GT5207")) {
                            imageView.setImageResource(R.drawable.loto_nfc_pairing_led_off);
                        }
                    }else{
                        toggle_image = true;
                        if (BLEService.selected_lock_model.equals("GT5207")) {
                            imageView.setImageResource(R.drawable.loto_nfc_pairing_red_led_on);
                        }
                    }
                }
            }
                // Reposting keeps the loop alive until onDestroy removes the callback. The first
                // tick comes 100 ms after onCreateView, so ticks fall at 0.1 s, 1.1 s, 2.1 s and
                // so on.
                handle_image.postDelayed(this, 1000);


        }
    };

    // Polls the connection state of the selected lock
    Runnable run_connection = new Runnable() {
        @Override
        public void run() {

            // A state of 0 shows searching, 1 shows connecting and 2 shows connected. Any other
            // value leaves the label as it was.
            if(lockInfo.getConnectionState() == 0){
                tv_connection.setText(rootView.getResources().getString(R.string.searching));
            }else if(lockInfo.getConnectionState() == 1){
                tv_connection.setText(rootView.getResources().getString(R.string.connecting));
            }else if(lockInfo.getConnectionState() == 2){
                tv_connection.setText(rootView.getResources().getString(R.string.connected));
            }

            // Polls every 300 ms, so a state change reaches the label within about 0.3 s.
            handler_connection.postDelayed(this, 300);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getContext().getResources().getString(R.string.searching));

        lockInfo = CurrentSelectedLockInfo.getInstance();

        // The model checks run in order, so a model in this first list gets this layout whatever
        // isLOTO would return for it. GT5207 gets the same layout as the LOTO group.
        if (BLEService.selected_lock_model.equals("GT1000") || BLEService.selected_lock_model.equals("GT1001") ||
                BLEService.selected_lock_model.equals("GT2002") || BLEService.selected_lock_model.equals("GT2100") ||
                BLEService.selected_lock_model.equals("GT2003") || BLEService.selected_lock_model.equals("GT3002") ||
                BLEService.selected_lock_model.equals("GT2500") || BLEService.selected_lock_model.equals("GT2550") ||
                BLEService.selected_lock_model.equals("GT6200")) {
            rootView = inflater.inflate(
                    R.layout.fragment_choose_type2_test, container, false);
        } else if (LockTypeClass.isLOTO(BLEService.selected_lock_model)) {
            rootView = inflater.inflate(
                    R.layout.fragment_choose_type2, container, false);
        } else if (BLEService.selected_lock_model.equals("GT2000") || BLEService.selected_lock_model.equals("GT3000")) {
            rootView = inflater.inflate(
                    R.layout.fragment_choose_type2_nfc, container, false);
        } else if (BLEService.selected_lock_model.equals("GT5207")) {
            rootView = inflater.inflate(
                    R.layout.fragment_choose_type2, container, false);
        }

        // These ids are looked up in whichever layout was inflated, so each of those layouts needs
        // to define them.
        imageView = (ImageView) rootView.findViewById(R.id.imageView_addlock_image);
        serialTextView =(TextView)rootView.findViewById(R.id.textView_serialNumber);

        tv_connection = (TextView)rootView.findViewById(R.id.tv_connectionState);
        // The label reads searching before the first poll. post schedules run_connection on the
        // next pass of the handler's looper rather than calling it directly.
        tv_connection.setText(rootView.getResources().getString(R.string.searching));
        handler_connection.post(run_connection);

        // Starts these models on the LED-off image so the blink begins from a known frame.
        if (BLEService.selected_lock_model.equals("GT2100")) {
            imageView.setImageResource(R.drawable.gt2100_led_off);
        }
        if (BLEService.selected_lock_model.equals("GT2500")) {
            imageView.setImageResource(R.drawable.gt2100_led_off);

            // For this model, and the two that follow, the third-generation row and its divider
            // are hidden and the generation label is replaced with a model-specific string.
            LinearLayout ll = (LinearLayout)rootView.findViewById(R.id.ll_3rd_gen);
            View view_line = (View)rootView.findViewById(R.id.view_line);

            TextView tv_lockGen = (TextView)rootView.findViewById(R.id.tv_lock_gen);

            ll.setVisibility(View.GONE);
            view_line.setVisibility(View.GONE);
            tv_lockGen.setText(rootView.getResources().getString(R.string.ip66_5th_gen));
        }
        if (BLEService.selected_lock_model.equals("GT2550")) {
            imageView.setImageResource(R.drawable.gt2100_led_off);

            LinearLayout ll = (LinearLayout)rootView.findViewById(R.id.ll_3rd_gen);
            View view_line = (View)rootView.findViewById(R.id.view_line);

            TextView tv_lockGen = (TextView)rootView.findViewById(R.id.tv_lock_gen);

            ll.setVisibility(View.GONE);
            view_line.setVisibility(View.GONE);
            tv_lockGen.setText(rootView.getResources().getString(R.string.smart_anticut));
        }
        if (BLEService.selected_lock_model.equals("GT6200")) {
            imageView.setImageResource(R.drawable.gt2100_led_off);

            LinearLayout ll = (LinearLayout)rootView.findViewById(R.id.ll_3rd_gen);
            View view_line = (View)rootView.findViewById(R.id.view_line);

            TextView tv_lockGen = (TextView)rootView.findViewById(R.id.tv_lock_gen);

            ll.setVisibility(View.GONE);
            view_line.setVisibility(View.GONE);
            tv_lockGen.setText(rootView.getResources().getString(R.string.heavy_duty_lock));
        }

        // Needed so this fragment's onOptionsItemSelected receives the tutorial item clicks.
        setHasOptionsMenu(true);
        // Sets the shared add-lock flag in UI_BLE; nothing in this fragment clears it again.
        UI_BLE.add_lock_mode = true;
        getActivity().setTitle(rootView.getResources().getString(R.string.scanning));

        // Created here rather than at construction. It is posted with a 100 ms delay so that the
        // views found above are in place before the first tick.
        handle_image = new Handler();
        handle_image.postDelayed(run, 100);

        return rootView;
    }


    /**
     * Hides the soft keyboard using the window token of the given view. The view must be attached
     * to a window, and the fragment must be attached to an activity for getActivity to return one.
     */
    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager =(InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
