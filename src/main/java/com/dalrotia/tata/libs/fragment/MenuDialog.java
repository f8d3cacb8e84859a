/*
 * Adapts ItemDialog to a String array, so the listener gets both the tapped position and its text.
 */
package com.dalrotia.tata.libs.fragment;

import android.content.Context;

import com.dalrotia.tata.libs.dialog.ItemDialog;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * ItemDialog for a String[]; the listener also gets the tapped text.
 */
public class MenuDialog extends ItemDialog {

    public interface OnItemClickListener {
        void onItemClick(int position, String item);
    }

    public MenuDialog(Context context, String title, final String[] items, final OnItemClickListener onItemClickListener) {
        // The array is copied into a new list for the dialog, while the callback reads the
        // original array; the same position indexes the same text in both.
        super(context, title, new ArrayList<String>(Arrays.asList(items)), new OnSeclectItemDialog() {
            @Override
            public void onItem(int position) {
                onItemClickListener.onItemClick(position, items[position]);
            }
        });
    }
}
