package com.dalrotia.tata.libs.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrotia.tata.libs.R;

/**
 * One of the three start pages (index 0 to 2): a line of text over the start screen's own
 * background, which shows through.
 */
public class StartBgFragment extends Fragment {

    public static Fragment newInstance(int index) {
        StartBgFragment fragment = new StartBgFragment();
        Bundle args = new Bundle();
        args.putInt("index", index);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.lib_fragment_start_bg, container, false);
        TextView txtStartBg = (TextView) v.findViewById(R.id.txtStartBg);
        txtStartBg.setText(getResources().getStringArray(R.array.libsui_start_bg)[getArguments().getInt("index")]);
        return v;
    }
}
