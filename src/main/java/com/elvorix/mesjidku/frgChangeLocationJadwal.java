/*
 * Runs a place search from the timetable screen. Each edit of the search field calls search, which
 * cancels any running request and fills listResult from Places autocomplete predictions through
 * adapterResultLokasi. Tapping a prediction calls getDetail, which fetches the place's details,
 * reads its coordinates and first level-1 administrative area, and passes both to the host. The
 * host must be actJadwalSholat, since getDetail casts getActivity and uses its containerLoader
 * field. Callbacks check isAdded and drop replies that arrive after the fragment is detached.
 */
package com.elvorix.mesjidku;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvorix.mesjidku.adapter.adapterResultLokasi;
import com.elvorix.mesjidku.function.function;
import com.elvorix.mesjidku.model.modelResultLokasi;
import com.elvorix.mesjidku.retrofit.RetrofitClientScalars;
import com.elvorix.mesjidku.string.APIList;
import com.google.android.gms.maps.model.LatLng;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Place search shown in actJadwalSholat's sliding panel. Typed text goes to Places autocomplete;
 * a tapped result is resolved through Places details and handed back with
 * actJadwalSholat.loadDataAfterChangeLocation.
 */
public class frgChangeLocationJadwal extends Fragment {

    /** Same placeholder key as modelPlaceApi. */
    private static final String PLACES_KEY = "YOUR_PLACES_API_KEY";

    /** Location the timetable currently shows; null when none is known yet. */
    LatLng latLng;

    EditText etCariLokasi;
    RecyclerView recyclerResultLokasi;
    adapterResultLokasi adapter;
    /**
     * The adapter is built over this same list, so search changes it in place and then calls
     * notifyDataSetChanged.
     */
    List<modelResultLokasi> listResult = new ArrayList<>();
    /** The search still running, cancelled when the text changes again. */
    Call<String> callSearch;

    /**
     * With this constructor latLng stays null; the framework uses the no-argument constructor when
     * it recreates a fragment.
     */
    public frgChangeLocationJadwal() {
    }

    /**
     * latLng is kept only as a field, not in the fragment's arguments.
     */
    public frgChangeLocationJadwal(LatLng latLng) {
        this.latLng = latLng;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_change_location_jadwal, container, false);

        etCariLokasi = view.findViewById(R.id.etCariLokasi);
        recyclerResultLokasi = view.findViewById(R.id.recyclerResultLokasi);
        recyclerResultLokasi.setLayoutManager(new LinearLayoutManager(getContext()));

        // getContext is used at view creation, while the fragment is attached to its host.
        adapter = new adapterResultLokasi(getContext(), listResult);
        adapter.setOnItemClickCallback(new adapterResultLokasi.OnItemClickCallback() {
            @Override
            public void onItemClicked(modelResultLokasi modelResultLokasi) {
                getDetail(modelResultLokasi);
            }
        });
        recyclerResultLokasi.setAdapter(adapter);

        etCariLokasi.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit, keystroke by keystroke, starts a search with the trimmed text, so
                // input of only spaces counts as empty.
                search(s.toString().trim());
            }
        });

        return view;
    }

    private void search(String input) {
        // Cancelling keeps a slower earlier reply from overwriting results for newer text;
        // Retrofit sends a cancelled call to onFailure, which does nothing here.
        if (callSearch != null) {
            callSearch.cancel();
        }
        // Empty input clears the results locally and makes no request.
        if (input.isEmpty()) {
            listResult.clear();
            adapter.notifyDataSetChanged();
            return;
        }
        callSearch = RetrofitClientScalars.getInstance().getApi()
                .getPlacesAutoComplete(APIList.placesLink + "autocomplete/json", input, "id", PLACES_KEY);
        callSearch.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Replies that arrive after the fragment is detached are dropped, so the adapter
                // is not updated.
                if (!isAdded()) return;
                try {
                    JSONObject obj = new JSONObject(response.body().toString());
                    JSONArray predictions = obj.getJSONArray("predictions");
                    listResult.clear();
                    for (int i = 0; i < predictions.length(); i++) {
                        JSONObject prediction = predictions.getJSONObject(i);
                        JSONObject formatting = prediction.getJSONObject("structured_formatting");
                        // secondary_text falls back to empty; the other keys are read with
                        // getString and throw if absent, which ends the update in the catch.
                        listResult.add(new modelResultLokasi(
                                prediction.getString("description"),
                                formatting.getString("main_text"),
                                formatting.optString("secondary_text", ""),
                                prediction.getString("place_id")
                        ));
                    }
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
            }
        });
    }

    /**
     * Looks up the coordinates and province of the tapped place and hands them to the timetable.
     */
    private void getDetail(final modelResultLokasi model) {
        // The cast requires the host to be actJadwalSholat; any other host throws
        // ClassCastException.
        final actJadwalSholat activity = (actJadwalSholat) getActivity();
        // The keyboard is hidden first so the lookup's outcome is not covered.
        function.hideKeyboard(activity);
        // actJadwalSholat.loadData hides the loader again once the new place is shown.
        activity.containerLoader.setVisibility(View.VISIBLE);
        RetrofitClientScalars.getInstance().getApi()
                .getPlacesDetail(APIList.placesLink + "details/json", model.getPlace_id(), "id", PLACES_KEY)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        if (!isAdded()) return;
                        try {
                            // Coordinates are read from result.geometry.location; a missing
                            // "result" or "geometry" throws into the catch below.
                            JSONObject result = new JSONObject(response.body().toString()).getJSONObject("result");
                            JSONObject location = result.getJSONObject("geometry").getJSONObject("location");
                            LatLng picked = new LatLng(location.getDouble("lat"), location.getDouble("lng"));

                            // The prediction's main text is the fallback label when no address
                            // component is a level-1 administrative area or the component list is
                            // absent.
                            String adminArea = model.getMainText();
                            JSONArray components = result.optJSONArray("address_components");
                            if (components != null) {
                                for (int i = 0; i < components.length(); i++) {
                                    JSONObject component = components.getJSONObject(i);
                                    // The match is made on the quoted name in the array's JSON
                                    // text, so a longer type containing this name does not match;
                                    // the first matching component wins.
                                    if (component.getJSONArray("types").toString().contains("\"administrative_area_level_1\"")) {
                                        adminArea = component.getString("long_name");
                                        break;
                                    }
                                }
                            }
                            // On success the loader is left shown for the host to hide.
                            activity.loadDataAfterChangeLocation(picked, adminArea);
                        } catch (Exception e) {
                            // Any parse error, a null body included, hides the loader and reports
                            // the place as not found.
                            activity.containerLoader.setVisibility(View.GONE);
                            Toasty.error(activity, "Lokasi tidak ditemukan", Toast.LENGTH_SHORT, true).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        // A transport failure hides the loader and shows an error only while the
                        // fragment is still attached.
                        if (!isAdded()) return;
                        activity.containerLoader.setVisibility(View.GONE);
                        Toasty.error(activity, "Gagal memuat lokasi", Toast.LENGTH_SHORT, true).show();
                    }
                });
    }
}
