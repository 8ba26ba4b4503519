package com.drasaren.drasaren_commercial;

import android.app.Fragment;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Pairing screen shown in MainActivity's container while the phone connects to a lock. For the NFC
 * padlocks it names the selected lock and runs the animation that asks the user to hold the phone
 * against it; from then on MainActivity sends a tapped lock the data of
 * TaskManagement.current_function (ready_2_pair).
 */
public class Fragment_pairing extends Fragment {
    public static Fragment_pairing newInstance() {
        return new Fragment_pairing();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_pairing, container, false);

        TextView lock_name = (TextView) rootView.findViewById(R.id.textView_pairing_lock_name);
        lock_name.setText(BLEService.selected_lock_name);

        ImageView imageView_pairing = (ImageView) rootView.findViewById(R.id.imageView_pairing);
        MainActivity.animation = (AnimationDrawable) imageView_pairing.getBackground();
        MainActivity.animation.start();

        MainActivity.ready_2_pair = true;
        return rootView;
    }
}
