package com.dalrotia.tata.libs.view;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * The part of a parallax header that ParallaxRecyclerAdapter moves as the list scrolls. It sits
 * inside the header item, which clips it.
 */
public class CustomRelativeWrapper extends RelativeLayout {

    public CustomRelativeWrapper(Context context) {
        super(context);
    }
}
