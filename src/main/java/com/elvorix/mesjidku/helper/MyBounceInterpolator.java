package com.elvorix.mesjidku.helper;

import android.view.animation.Interpolator;

/**
 * A damped bounce: overshoots and settles at 1. Smaller amplitude settles faster, higher
 * frequency bounces more.
 */
public class MyBounceInterpolator implements Interpolator {
    private double mAmplitude;
    private double mFrequency;

    public MyBounceInterpolator(double amplitude, double frequency) {
        mAmplitude = amplitude;
        mFrequency = frequency;
    }

    @Override
    public float getInterpolation(float time) {
        return (float) (-1 * Math.pow(Math.E, -time / mAmplitude) * Math.cos(mFrequency * time) + 1);
    }
}
