/*
 * Lets the user pick a place from typed suggestions, turns it into coordinates with two chained
 * Places web requests, marks it on a map and passes it to the host activity. Clicking a suggestion
 * starts findPlace. When it succeeds it calls getDetail, and when that succeeds it stores latLng
 * and description and calls showMarker. The map arrives on its own through onMapReady, which also
 * calls showMarker, so whichever of map and place comes last draws the marker. The button hands
 * over a place only once latLng is set.
 */
package com.elvorix.mesjidku;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.elvorix.mesjidku.adapter.adapterPlaceAutoSuggestAdapter;
import com.elvorix.mesjidku.function.function;
import com.elvorix.mesjidku.retrofit.RetrofitClientScalars;
import com.elvorix.mesjidku.string.APIList;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import es.dmoral.toasty.Toasty;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Location picker inside actTambahMasjid's slide-up panel: a Places suggestion field, a map that
 * marks the chosen place, and a button that hands it back with actTambahMasjid.setLokasi.
 */
public class frgPlacePicker extends Fragment implements OnMapReadyCallback {

    /** Same placeholder key as modelPlaceApi. */
    private static final String PLACES_KEY = "YOUR_PLACES_API_KEY";

    AutoCompleteTextView autoCompleteLokasi;
    MapView mapPlacePicker;
    Button btnPilihLokasi;
    /**
     * Set only in onMapReady and null until the map has loaded, which showMarker checks before
     * drawing.
     */
    GoogleMap mMap;

    /** The chosen place; both stay null until a suggestion has been resolved. */
    String description;
    /**
     * latLng and description are assigned together in getDetail, so checking latLng alone also
     * guarantees a description.
     */
    LatLng latLng;

    public frgPlacePicker() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_place_picker, container, false);

        autoCompleteLokasi = view.findViewById(R.id.autoCompleteLokasi);
        // The adapter supplies the suggestion rows; the click listener below casts the clicked
        // item to String, so the adapter's items must be Strings.
        autoCompleteLokasi.setAdapter(new adapterPlaceAutoSuggestAdapter(getContext(), android.R.layout.simple_list_item_1));
        autoCompleteLokasi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                function.hideKeyboard(getActivity());
                // The lookup is asynchronous, so this returns at once and the marker appears only
                // after both requests have answered.
                findPlace((String) parent.getItemAtPosition(position));
            }
        });

        mapPlacePicker = view.findViewById(R.id.mapPlacePicker);
        // The view gets no saved state, so camera and marker are not restored from it; showMarker
        // redraws them whenever a place is set. getMapAsync then delivers the map to onMapReady.
        mapPlacePicker.onCreate(null);
        mapPlacePicker.onResume();
        mapPlacePicker.getMapAsync(this);

        btnPilihLokasi = view.findViewById(R.id.btnPilihLokasi);
        btnPilihLokasi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // latLng is written only after a successful details request, so a suggestion that
                // failed to resolve still counts as no choice.
                if (latLng == null) {
                    Toasty.error(getContext(), "Pilih lokasi terlebih dahulu", Toast.LENGTH_SHORT, true).show();
                    return;
                }
                ((actTambahMasjid) getActivity()).setLokasi(description, latLng);
                ((actTambahMasjid) getActivity()).slideUp.hide();
            }
        });

        return view;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // Covers a place resolved before the map finished loading; if none exists yet, showMarker
        // returns at once and getDetail draws it later.
        showMarker();
    }

    /**
     * Resolves a suggestion's text to coordinates: autocomplete gives its place_id, details its
     * location.
     */
    private void findPlace(final String desc) {
        // Queries the autocomplete endpoint again with the chosen text and language "id" and keeps
        // only the first prediction's place_id.
        RetrofitClientScalars.getInstance().getApi()
                .getPlacesAutoComplete(APIList.placesLink + "autocomplete/json", desc, "id", PLACES_KEY)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        // The fragment may have been removed while the request ran, and getContext
                        // may then be null, so the callback does nothing.
                        if (!isAdded()) return;
                        try {
                            // Every parse problem lands in the catch: a null body on an HTTP
                            // error, a missing key, or an empty predictions array, where
                            // getJSONObject(0) throws. All of them give the same not-found toast.
                            String placeId = new JSONObject(response.body().toString())
                                    .getJSONArray("predictions").getJSONObject(0).getString("place_id");
                            // The original suggestion text, not the prediction's own text, is
                            // carried on as the label.
                            getDetail(desc, placeId);
                        } catch (Exception e) {
                            Toasty.error(getContext(), "Lokasi tidak ditemukan", Toast.LENGTH_SHORT, true).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        if (!isAdded()) return;
                        Toasty.error(getContext(), "Gagal memuat lokasi", Toast.LENGTH_SHORT, true).show();
                    }
                });
    }

    /**
     * Second step of findPlace: fetches the details for placeId and reads result.geometry.location
     * from the response.
     */
    private void getDetail(final String desc, String placeId) {
        RetrofitClientScalars.getInstance().getApi()
                .getPlacesDetail(APIList.placesLink + "details/json", placeId, "id", PLACES_KEY)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        if (!isAdded()) return;
                        try {
                            JSONObject location = new JSONObject(response.body().toString())
                                    .getJSONObject("result").getJSONObject("geometry").getJSONObject("location");
                            // The fields change only on success, so a failed lookup leaves the
                            // previously chosen place and its marker as they were.
                            latLng = new LatLng(location.getDouble("lat"), location.getDouble("lng"));
                            description = desc;
                            showMarker();
                        } catch (Exception e) {
                            Toasty.error(getContext(), "Lokasi tidak ditemukan", Toast.LENGTH_SHORT, true).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        if (!isAdded()) return;
                        Toasty.error(getContext(), "Gagal memuat lokasi", Toast.LENGTH_SHORT, true).show();
                    }
                });
    }

    /**
     * Marks the chosen place and centres the map on it, once both the map and a place exist.
     */
    private void showMarker() {
        if (mMap == null || latLng == null) return;
        // Removes the earlier marker so that only the latest place is shown.
        mMap.clear();
        mMap.addMarker(new MarkerOptions().position(latLng).title(description));
        // moveCamera jumps straight to the place at zoom 16 without animating.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
    }
}
