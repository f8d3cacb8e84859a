package com.dalrotia.tata.libs.view;

import android.view.View;

/**
 * A list row's data that can measure how much of its row view is on screen, for
 * SingleListViewItemActiveCalculator.
 */
public interface ListItem {
    /** 0..100 */
    int getVisibilityPercents(View currentView);

    void setActive(View currentView, int position);

    void deactivate(View currentView, int position);
}
