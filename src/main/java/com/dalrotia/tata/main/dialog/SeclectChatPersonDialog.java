package com.dalrotia.tata.main.dialog;

import android.content.Context;

import com.dalrotia.tata.libs.dialog.PayTimeDialog;
import com.dalrotia.tata.libs.entity.PriceList;

import java.util.ArrayList;

/**
 * Picks how many chat partners are taken at once, 0 to maxChatNumber. It is PayTimeDialog with
 * one row per number, so the row position is the number itself.
 */
public class SeclectChatPersonDialog extends PayTimeDialog {

    public interface OnSeclectChatPersonDialgItem extends PayTimeDialog.OnSeclectChatPersonDialgItem {
    }

    public SeclectChatPersonDialog(Context context, Integer maxChatNumber, OnSeclectChatPersonDialgItem onSeclectChatPersonDialgItem) {
        super(context, getPersonList(maxChatNumber), onSeclectChatPersonDialgItem);
    }

    private static ArrayList<PriceList> getPersonList(int maxChatNumber) {
        ArrayList<PriceList> list = new ArrayList<PriceList>();
        for (int i = 0; i <= maxChatNumber; i++) {
            PriceList item = new PriceList();
            item.Text = i + "";
            list.add(item);
        }
        return list;
    }
}
