/*
 * Shows two news lists: a vertical list of the latest items, which a title search can filter, and
 * a horizontal list of popular items. Each list is fetched with its own Retrofit GET, parsed from
 * a JSON data array into modelBerita objects, and bound to a new adapterBeritaHome. The static
 * loadedLists counter counts finished loads, and the loader is hidden when it reaches two.
 * Searching refetches only the latest list and pull-to-refresh refetches both. A 401 on the latest
 * list logs in again and reloads both lists.
 */
package com.elvorix.mesjidku;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elvorix.mesjidku.adapter.adapterBeritaHome;
import com.elvorix.mesjidku.function.function;
import com.elvorix.mesjidku.model.modelBerita;
import com.elvorix.mesjidku.retrofit.RetrofitClientScalars;
import com.elvorix.mesjidku.session.SharedPrefManager;
import com.elvorix.mesjidku.string.APIList;
import com.github.ybq.android.spinkit.sprite.Sprite;
import com.github.ybq.android.spinkit.style.Circle;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

import es.dmoral.toasty.Toasty;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class frgBerita extends Fragment
        implements MaterialSearchView.OnQueryTextListener, SwipeRefreshLayout.OnRefreshListener{
    private static final String TAG = "frgBerita";
    ProgressBar progressBar;
    Sprite loaderSprite;
    FrameLayout containerLoader;
    SwipeRefreshLayout refreshBerita;
    RecyclerView recyclerNew, recyclerPopuler;
    RecyclerView.Adapter adapterNew, adapterPop;
    MaterialSearchView searchView;
    NestedScrollView scrollViewBerita;
    SharedPrefManager sharedPrefManager;
    LinearLayout containerPop;
    List<modelBerita> listNew, listPop;
    /**
     * Static, so every instance of this fragment shares it. onCreateView resets it to 0, and each
     * successful parse of either list adds one. The loader is hidden only at exactly 2, so later
     * refreshes and searches that push it to 3, 4 and beyond do not hide it again.
     */
    public static int loadedLists;
    public Toolbar toolbar;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_berita, container, false);
        loadedLists = 0;

        sharedPrefManager = new SharedPrefManager(getContext());

        // instantiate searchView from component
        searchView = view.findViewById(R.id.search_view_berita);
        toolbar = view.findViewById(R.id.toolbar);
        scrollViewBerita = view.findViewById(R.id.scrollViewBerita);
        refreshBerita = view.findViewById(R.id.refreshBerita);
        refreshBerita.setOnRefreshListener(this);

        // The search item comes from the toolbar's own inflated menu and is handed to the search
        // view, which opens from it and reports typing to onQueryTextChange.
        toolbar.inflateMenu(R.menu.menu_kegiatan);
        MenuItem item = toolbar.getMenu().findItem(R.id.action_search);
        searchView.setMenuItem(item);
        searchView.setOnQueryTextListener(this);

        containerPop = view.findViewById(R.id.containerPop);

        progressBar = view.findViewById(R.id.loader);
        loaderSprite = new Circle();
        containerLoader = view.findViewById(R.id.containerLoader);
        progressBar.setIndeterminateDrawable(loaderSprite);
        // This fragment never sets the loader overlay visible; the list callbacks set it hidden
        // again once loadedLists reaches 2.
        containerLoader.setVisibility(View.GONE);

        recyclerNew = view.findViewById(R.id.recyclerBeritaBaru);
        // Size is not fixed because each load swaps in a new adapter whose item count can differ.
        recyclerNew.setHasFixedSize(false);
        recyclerNew.setLayoutManager(new LinearLayoutManager(getContext()));

        recyclerPopuler = view.findViewById(R.id.recyclerBeritaPopuler);
        recyclerPopuler.setHasFixedSize(false);
        // Popular items scroll sideways, laid out left to right starting from the first item.
        LinearLayoutManager horizontalLayout = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        horizontalLayout.setStackFromEnd(false);
        horizontalLayout.setReverseLayout(false);
        recyclerPopuler.setLayoutManager(horizontalLayout);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Both lists are requested before the superclass call. The latest list gets an empty
        // query, so it is unfiltered.
        getBeritaNew("");
        getBeritaPop();
        super.onActivityCreated(savedInstanceState);
    }

    public void getBeritaPop() {
        String url = APIList.parentLink + APIList.beritaPop;

        // doInBackground only checks isAdded and enqueues the call. Retrofit runs the call on its
        // own thread and delivers the callbacks on the main thread, where the views are updated.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {

                if (isAdded()) {
                    RetrofitClientScalars
                            .getInstance().getApi()
                            .basicGet(url,  sharedPrefManager.getSPToken()).enqueue(new Callback<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            // A new list and adapter are built on each response, so a reload
                            // replaces the previous items instead of appending to them.
                            listPop = new ArrayList<>();
                            try {
                                // Unlike the latest list, no success flag or 401 status is read
                                // here. An unsuccessful HTTP reply is ignored. Any exception,
                                // including a key missing from one item, drops the whole list and
                                // only prints a stack trace.
                                if (response.isSuccessful()) {

                                    Log.d(TAG, "onResponse: " + response);
                                    // Convert Data JSON String to JSONObject
                                    JSONObject objResponse = new JSONObject(response.body().toString());
                                    JSONArray arrayData = objResponse.getJSONArray("data");

                                    for(int i = 0; i < arrayData.length(); i++) {
                                        JSONObject dataObj = arrayData.getJSONObject(i);

                                        // Get value from JSON to variable
                                        // Make Model
                                        // Add Model to List
                                        String title = dataObj.getString("title");
                                        String date = dataObj.getString("created_at");
                                        String photo = dataObj.getString("image");
                                        String desc = "desc";
                                        String author = dataObj.getString("author");
                                        int id = dataObj.getInt("id");
                                        modelBerita berita = new modelBerita(title, date, photo, desc, author, id);

                                        listPop.add(berita);
                                    }
                                    adapterPop = new adapterBeritaHome(listPop, getContext(), R.layout.card_list_berita_pop);
                                    // Binding Adapter
                                    recyclerPopuler.setAdapter(adapterPop);

                                    // Counts toward the pair needed before the loader is hidden.
                                    // For example, popular finishing first makes it 1, and the
                                    // latest list's reply then makes it 2.
                                    loadedLists++;
                                    Log.d(TAG, "loadedLists: " + loadedLists);
                                    if (loadedLists == 2) {
                                        containerLoader.setVisibility(View.GONE);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                            // A failure is not re-issued; the toast asks for a pull-to-refresh,
                            // which loads both lists again. It is shown only for network
                            // IOExceptions, and not once the fragment has left its activity.
                            if (!isAdded()) return;
                            if (t instanceof IOException) {
                                Toasty.error(getContext(), "Network error, please refresh", Toasty.LENGTH_SHORT, true).show();
                            }
                        }
                    });
                }
                return null;
            }
        }.execute();
    }

    public void getBeritaNew(String query) {
        String url = APIList.parentLink + APIList.berita;

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {

                if (isAdded()) {
                    // pake retrofit
                    RetrofitClientScalars
                            .getInstance().getApi()
                            .basicGet(url,  sharedPrefManager.getSPToken()).enqueue(new Callback<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            listNew = new ArrayList<>();
                            try {
                                if (response.isSuccessful()) {
                                    JSONObject objResponse = new JSONObject(response.body().toString());

                                    if (objResponse.getBoolean("success")) {
                                        JSONArray arrayData = objResponse.getJSONArray("data");

                                        // Filtering happens on the client over the full reply and
                                        // uses a case-insensitive substring match. The query
                                        // Kajian keeps a title like Jadwal kajian pagi, and the
                                        // empty query keeps every item because every string
                                        // contains the empty string.
                                        for (int i = 0; i < arrayData.length(); i++) {
                                            JSONObject dataObj = arrayData.getJSONObject(i);

                                            // keep only items whose title matches the search query
                                            if(dataObj.getString("title").toLowerCase().contains(query.toLowerCase())){
                                                String title = dataObj.getString("title");
                                                String date = dataObj.getString("created_at");
                                                String photo = dataObj.getString("image");
                                                String desc = "desc";
                                                String author = dataObj.getString("author");
                                                int id = dataObj.getInt("id");
                                                modelBerita berita = new modelBerita(title, date, photo, desc, author, id);

                                                listNew.add(berita);
                                            }
                                        }

                                        // Both lists use the same adapter class: the latest list
                                        // with the card_list_berita_new layout, and the popular
                                        // list with card_list_berita_pop.
                                        adapterNew = new adapterBeritaHome(listNew, getContext(),
                                                R.layout.card_list_berita_new);
                                        // Binding Adapter
                                        recyclerNew.setAdapter(adapterNew);
                                        adapterNew.notifyDataSetChanged();

                                        loadedLists++;
                                        Log.d(TAG, "loadedLists: " + loadedLists);
                                        if (loadedLists == 2) {
                                            containerLoader.setVisibility(View.GONE);
                                        }
                                    } else {

                                        // A failed body with status 401 starts a login. Other
                                        // failures, and a body without a status, leave the list as
                                        // it was and the counter unchanged.
                                        if (objResponse.has("status") && objResponse.getInt("status") == 401) {
                                            autoLogin(query);
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                            // Reports only network IOExceptions, and nothing once the fragment is
                            // detached.
                            if (!isAdded()) return;
                            if (t instanceof IOException) {
                                Toasty.error(getContext(), "Network error, please refresh", Toasty.LENGTH_SHORT, true).show();
                            }
                        }
                    });

                }
                return null;
            }
        }.execute();
    }

    /**
     * After a successful login both lists are reloaded, the latest one with the query that was
     * active when the 401 arrived; a failed login leaves them as they are.
     */
    private void autoLogin(String query){
        function.login(getActivity(), new function.ApiCallback() {
            @Override
            public void onResponse(boolean result) {
                if(result) {
                    getBeritaNew(query);
                    getBeritaPop();
                }
            }
        });
    }

    /**
     * Returning false leaves submit to the search view's default handling; filtering already
     * happens as the text changes.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Popular items are shown only while the search text is blank or whitespace. Any other
        // text hides them and refetches the latest list, filtered by that text, once per change.
        if (newText.trim().equals("")) {
            containerPop.setVisibility(View.VISIBLE);
        } else {
            containerPop.setVisibility(View.GONE);
        }
        getBeritaNew(newText);
        return true;
    }

    @Override
    public void onRefresh() {
        // The spinner is started here and stopped after a fixed three seconds, whenever either
        // request finishes and whether or not it succeeds.
        refreshBerita.setRefreshing(true);
        containerPop.setVisibility(View.VISIBLE);
        // Closing the search and reloading with an empty query returns the latest list to its
        // unfiltered state, and the popular section is shown again to match.
        searchView.closeSearch();
        getBeritaNew("");
        getBeritaPop();
        new Handler().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        refreshBerita.setRefreshing(false);
                    }
                },
                3000
        );
    }
}
