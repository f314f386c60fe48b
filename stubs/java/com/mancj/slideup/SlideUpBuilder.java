package com.mancj.slideup;

import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for SlideUpBuilder (com.mancj.slideup), which is not served here: collects the options
 * for a SlideUp over one view. The start gravity and gestures are accepted and change nothing,
 * because this SlideUp neither slides nor drags: it only shows and hides the view.
 */
public class SlideUpBuilder {
    private final View sliderView;
    private final List<SlideUp.Listener.Events> listeners = new ArrayList<>();
    private SlideUp.State startState = SlideUp.State.HIDDEN;
    private boolean loggingEnabled;
    private boolean hideSoftInputWhenDisplayed;

    public SlideUpBuilder(View sliderView) {
        this.sliderView = sliderView;
    }

    public SlideUpBuilder withListeners(SlideUp.Listener.Events... listeners) {
        this.listeners.addAll(Arrays.asList(listeners));
        return this;
    }

    public SlideUpBuilder withStartState(SlideUp.State startState) {
        this.startState = startState;
        return this;
    }

    public SlideUpBuilder withStartGravity(int gravity) {
        return this;
    }

    public SlideUpBuilder withGesturesEnabled(boolean enabled) {
        return this;
    }

    public SlideUpBuilder withLoggingEnabled(boolean enabled) {
        loggingEnabled = enabled;
        return this;
    }

    public SlideUpBuilder withHideSoftInputWhenDisplayed(boolean hide) {
        hideSoftInputWhenDisplayed = hide;
        return this;
    }

    public SlideUp build() {
        return new SlideUp(sliderView, listeners, startState, loggingEnabled, hideSoftInputWhenDisplayed);
    }
}
