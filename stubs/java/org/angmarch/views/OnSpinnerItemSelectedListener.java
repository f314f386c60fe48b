package org.angmarch.views;

import android.view.View;

/**
 * Stand-in for NiceSpinner's selection listener (org.angmarch.views), which is not served here:
 * told when the user picks an entry; position and id are the entry's index.
 */
public interface OnSpinnerItemSelectedListener {
    void onItemSelected(NiceSpinner parent, View view, int position, long id);
}
