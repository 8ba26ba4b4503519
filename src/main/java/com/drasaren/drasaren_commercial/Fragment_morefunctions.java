/*
 * Inflates the menu and wires its two buttons. Each button replaces this fragment in
 * R.id.container with a new settings or tag-list fragment.
 */
package com.drasaren.drasaren_commercial;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * More-functions menu for the selected lock, shown in MainActivity's container: it opens the lock
 * settings (Fragment_lock_setting) and the lock's NFC tags (Fragment_add_tag).
 */
public class Fragment_morefunctions extends Fragment {
    public static Fragment_morefunctions newInstance() {
        return new Fragment_morefunctions();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_morefunctions, container, false);

        rootView.findViewById(R.id.btn_lock_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Added to the back stack without a name, so Back pops the transaction and brings
                // this menu back instead of leaving the screen.
                getFragmentManager().beginTransaction().replace(R.id.container, Fragment_lock_setting.newInstance()).addToBackStack(null).commit();
            }
        });
        rootView.findViewById(R.id.btn_manage_tags).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().beginTransaction().replace(R.id.container, Fragment_add_tag.newInstance()).addToBackStack(null).commit();
            }
        });
        return rootView;
    }
}
