package com.pedromassango.doubleclick;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Stand-in for the DoubleClick library (com.pedromassango.doubleclick), which is not served here:
 * a click listener that tells a second click within the interval (200 ms unless given) apart
 * from a lone click. A lone click is reported as single once the interval has passed without a
 * second one.
 */
public class DoubleClick implements View.OnClickListener {
    private static final long DEFAULT_INTERVAL_MS = 200;

    private final DoubleClickListener listener;
    private final long intervalMs;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable pendingSingle;

    public DoubleClick(DoubleClickListener listener) {
        this(listener, DEFAULT_INTERVAL_MS);
    }

    public DoubleClick(DoubleClickListener listener, long intervalMs) {
        this.listener = listener;
        this.intervalMs = intervalMs;
    }

    @Override
    public void onClick(final View view) {
        if (pendingSingle != null) {
            handler.removeCallbacks(pendingSingle);
            pendingSingle = null;
            listener.onDoubleClick(view);
            return;
        }
        pendingSingle = new Runnable() {
            @Override
            public void run() {
                pendingSingle = null;
                listener.onSingleClick(view);
            }
        };
        handler.postDelayed(pendingSingle, intervalMs);
    }
}
