package com.pedromassango.doubleclick;

import android.view.View;

/**
 * Stand-in for the DoubleClick library's listener (com.pedromassango.doubleclick), which is not
 * served here: told by DoubleClick whether a click was single or double.
 */
public interface DoubleClickListener {
    void onSingleClick(View view);

    void onDoubleClick(View view);
}
