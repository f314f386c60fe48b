/*
 * Supplies custom contents for Google Maps marker info windows, where each marker's tag must be a
 * modelMaps. getInfoWindow returns null, so the map keeps its default frame and places the view
 * from getInfoContents inside it, showing the name, the marker snippet and a photo loaded with
 * Picasso. The map draws that view as a still image, so a photo arriving later would not appear.
 * On the first showing, a callback reopens the window once the photo loads, and the flag on the
 * model keeps that reopening from looping.
 */
package com.elvorix.mesjidku.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvorix.mesjidku.R;
import com.elvorix.mesjidku.model.modelMaps;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class adapterInfoWindowMaps implements GoogleMap.InfoWindowAdapter {

    Context ctx;
    boolean not_first_time_showing_info_window;

    public adapterInfoWindowMaps(Context ctx) {
        this.ctx = ctx;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Returning null keeps the default window frame and makes the map call getInfoContents.
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {

        // ctx must be an Activity, because it is cast to one for its inflater.
        View view = ((Activity) ctx).getLayoutInflater().inflate(R.layout.info_window_maps, null);
        TextView alamatMasjid = view.findViewById(R.id.alamatMasjid);
        TextView judulMasjid = view.findViewById(R.id.judulMasjid);
        ImageView fotoMasjid = view.findViewById(R.id.ivMesjid);

        // A marker without a modelMaps tag fails here or on the next line.
        modelMaps infoWindowData = (modelMaps) marker.getTag();

        judulMasjid.setText(infoWindowData.getNama());
        alamatMasjid.setText(marker.getSnippet());

        // First load refreshes the info window once the image arrives
        if (!infoWindowData.isImageLoaded()) {
            // Set before loading, so the getInfoContents call triggered by showInfoWindow takes
            // the else branch and does not request another refresh.
            infoWindowData.setImageLoaded(true);
            Picasso.get()
                    .load(((modelMaps) marker.getTag()).getFoto())
                    .into(fotoMasjid,
                            new InfoWindowRefresher(marker));
        } else {
            Picasso.get()
                    .load(((modelMaps) marker.getTag()).getFoto())
                    .into(fotoMasjid);
        }

        return view;
    }

    private class InfoWindowRefresher implements Callback {

        private Marker markerToRefresh;

        private InfoWindowRefresher(Marker markerToRefresh) {
            this.markerToRefresh = markerToRefresh;
        }

        @Override
        public void onSuccess() {
            // Reopening the window runs getInfoContents again, which then draws the photo Picasso
            // has just loaded.
            markerToRefresh.showInfoWindow();
        }

        @Override
        public void onError(Exception e) {

        }
    }
}
