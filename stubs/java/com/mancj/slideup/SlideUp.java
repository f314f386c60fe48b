/*
 * Changes visibility at once, so each change gives listeners a single onSlide of 0 or 100, where
 * the library reports a run of percentages while it animates.
 */
package com.mancj.slideup;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.List;

/**
 * Stand-in for SlideUp (com.mancj.slideup), which is not served here: shows and hides a view
 * straight away, without the slide animation. Built by SlideUpBuilder. Listeners hear
 * onSlide(percent hidden: 0 when shown, 100 when hidden) and then onVisibilityChanged with the
 * view's new visibility (VISIBLE or GONE).
 */
public class SlideUp {
    private static final String TAG = "SlideUp";

    public enum State { HIDDEN, SHOWED }

    public interface Listener {
        interface Events extends Listener {
            void onSlide(float percent);

            void onVisibilityChanged(int visibility);
        }
    }

    private final View sliderView;
    private final List<Listener.Events> listeners;
    private final boolean loggingEnabled;
    private final boolean hideSoftInputWhenDisplayed;

    SlideUp(View sliderView, List<Listener.Events> listeners, State startState,
            boolean loggingEnabled, boolean hideSoftInputWhenDisplayed) {
        this.sliderView = sliderView;
        this.listeners = listeners;
        this.loggingEnabled = loggingEnabled;
        this.hideSoftInputWhenDisplayed = hideSoftInputWhenDisplayed;
        sliderView.setVisibility(startState == State.SHOWED ? View.VISIBLE : View.GONE);
    }

    public boolean isVisible() {
        return sliderView.getVisibility() == View.VISIBLE;
    }

    public void show() {
        if (hideSoftInputWhenDisplayed) {
            InputMethodManager imm = (InputMethodManager) sliderView.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(sliderView.getWindowToken(), 0);
        }
        changeTo(View.VISIBLE, 0f);
    }

    public void hide() {
        changeTo(View.GONE, 100f);
    }

    private void changeTo(int visibility, float percentHidden) {
        if (sliderView.getVisibility() == visibility) {
            return;
        }
        sliderView.setVisibility(visibility);
        if (loggingEnabled) {
            Log.d(TAG, visibility == View.VISIBLE ? "shown" : "hidden");
        }
        for (Listener.Events listener : listeners) {
            listener.onSlide(percentHidden);
            listener.onVisibilityChanged(visibility);
        }
    }
}
