// Stand-in for the drop-down ("guillotine") menu library: hears the menu opened or closed.
package com.yalantis.guillotine.interfaces;

public interface GuillotineListener {
    void onGuillotineOpened();

    void onGuillotineClosed();
}
