// Stand-in for the video picker: how many videos the next pick may return.
package com.learnncode.mediachooser;

public class MediaChooser {

    private static int selectionLimit = 100;

    public static void setSelectionLimit(int limit) {
        selectionLimit = limit;
    }

    public static int getSelectionLimit() {
        return selectionLimit;
    }
}
