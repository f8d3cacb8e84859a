package com.dalrotia.tata.main.dialog;

import android.content.Context;

import com.dalrotia.tata.libs.dialog.PayTimeDialog;
import com.dalrotia.tata.libs.entity.PriceList;

import java.util.ArrayList;

/**
 * Picks how many chat partners are taken at once, 1 to maxChatNumber. It is PayTimeDialog with
 * one row per number, and reports the number itself.
 */
public class SeclectChatPersonDialog extends PayTimeDialog {

    public interface OnSeclectChatPersonDialgItem extends PayTimeDialog.OnSeclectChatPersonDialgItem {
    }

    public SeclectChatPersonDialog(Context context, Integer maxChatNumber, final OnSeclectChatPersonDialgItem onSeclectChatPersonDialgItem) {
        super(context, getPersonList(maxChatNumber), new PayTimeDialog.OnSeclectChatPersonDialgItem() {
            @Override
            public void onItem(int mPosition) {
                onSeclectChatPersonDialgItem.onItem(mPosition + 1);
            }
        });
    }

    private static ArrayList<PriceList> getPersonList(int maxChatNumber) {
        ArrayList<PriceList> list = new ArrayList<PriceList>();
        for (int i = 1; i <= maxChatNumber; i++) {
            PriceList item = new PriceList();
            item.Text = i + "";
            list.add(item);
        }
        return list;
    }
}
