package com.dalrotia.tata.libs.view;

import android.view.View;

/**
 * The list's children and visible range, as a ListView reports them.
 */
public interface ItemsPositionGetter {
    View getChildAt(int position);

    int indexOfChild(View view);

    int getChildCount();

    int getLastVisiblePosition();

    int getFirstVisiblePosition();
}
