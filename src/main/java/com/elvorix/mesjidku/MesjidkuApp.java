package com.elvorix.mesjidku;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;

/**
 * Fresco must be initialised before any SimpleDraweeView inflates; every start of the app passes here.
 */
public class MesjidkuApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Fresco.initialize(this);
    }
}
