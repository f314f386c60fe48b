package com.elvorix.mesjidku.helper;

import android.content.Context;

/**
 * "Side Of The World" formatter. actArah only creates it and calls nothing on it, so it holds
 * nothing.
 */
public class SOTWFormatter {

    public SOTWFormatter(Context context) {
    }
}
