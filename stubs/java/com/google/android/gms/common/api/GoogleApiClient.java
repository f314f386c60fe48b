/*
 * Stand-in for com.google.android.gms.common.api.GoogleApiClient of Google Play services, which
 * can't run here. Its services are the stand-ins over Android's own ones, so connect() always
 * succeeds: onConnected(null) is posted on the main looper.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a connecting and a connected flag and posts a single finishConnect on the main looper.
 * Unlike Google Play services, this stub never calls onConnectionSuspended or any
 * OnConnectionFailedListener: the failure listeners are stored but never read. The APIs given to
 * the builder are only checked to be non-empty and are not otherwise used.
 */
public class GoogleApiClient {

    public interface ConnectionCallbacks {

        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {

        void onConnectionFailed(ConnectionResult result);
    }

    private final Context context;
    private final List<ConnectionCallbacks> connectionCallbacks;
    private final List<OnConnectionFailedListener> connectionFailedListeners;
    private final List<Runnable> disconnectActions = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean connected;
    private boolean connecting;

    private final Runnable finishConnect = new Runnable() {
        @Override
        public void run() {
            connecting = false;
            connected = true;
            for (ConnectionCallbacks callbacks : new ArrayList<>(connectionCallbacks)) {
                callbacks.onConnected(null);
            }
        }
    };

    private GoogleApiClient(Builder builder) {
        context = builder.context;
        connectionCallbacks = builder.connectionCallbacks;
        connectionFailedListeners = builder.connectionFailedListeners;
    }

    public Context getContext() {
        return context;
    }

    public void connect() {
        if (connected || connecting) {
            return;
        }
        connecting = true;
        mainHandler.post(finishConnect);
    }

    /**
     * Ends the connection; what the client's services were doing for it (e.g. location updates)
     * stops.
     */
    public void disconnect() {
        mainHandler.removeCallbacks(finishConnect);
        connecting = false;
        connected = false;
        List<Runnable> actions = new ArrayList<>(disconnectActions);
        disconnectActions.clear();
        for (Runnable action : actions) {
            action.run();
        }
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * For the service stand-ins (not in the SDK): work to undo when this client disconnects.
     */
    public void addDisconnectAction(Runnable action) {
        disconnectActions.add(action);
    }

    public void removeDisconnectAction(Runnable action) {
        disconnectActions.remove(action);
    }

    public static final class Builder {

        private final Context context;
        private final List<Api> apis = new ArrayList<>();
        private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> connectionFailedListeners = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addApi(Api api) {
            apis.add(api);
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            connectionCallbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            connectionFailedListeners.add(listener);
            return this;
        }

        /**
         * Throws IllegalStateException when no API was added.
         */
        public GoogleApiClient build() {
            if (apis.isEmpty()) {
                throw new IllegalStateException("addApi must add at least one API");
            }
            return new GoogleApiClient(this);
        }
    }
}
