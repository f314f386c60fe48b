/*
 * Shows a two-column staggered grid of dated entries fetched from the server, keeping only those
 * dated today or later. loadData fetches JSON from URL_DATA and replaces listItem and the adapter
 * on each successful reply; a 401 status runs a login and fetches again. Text typed in the search
 * view filters listItem by name through the adapter. Pull-to-refresh closes the search and
 * reloads.
 */
package com.elvorix.mesjidku;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elvorix.mesjidku.adapter.adapterKegiatan;
import com.elvorix.mesjidku.function.function;
import com.elvorix.mesjidku.model.modelKegiatan;
import com.elvorix.mesjidku.retrofit.RetrofitClientScalars;
import com.elvorix.mesjidku.session.SharedPrefManager;
import com.elvorix.mesjidku.string.APIList;
import com.github.ybq.android.spinkit.sprite.Sprite;
import com.github.ybq.android.spinkit.style.Circle;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class frgKegiatan extends Fragment implements MaterialSearchView.OnQueryTextListener, SwipeRefreshLayout.OnRefreshListener {

    SharedPrefManager sharedPrefManager;

    String TAG = "frgKegiatan";
    MaterialSearchView searchView;

    /**
     * Holds only the entries that passed the date filter on the last successful load. It is null
     * until then, which onQueryTextChange checks for.
     */
    List<modelKegiatan> listItem;
    RecyclerView recyclerView;
    SwipeRefreshLayout refreshKegiatan;
    public Toolbar toolbar;
    /**
     * Static, and rebuilt in onCreateView from the two APIList parts; autoLogin and onRefresh
     * reuse it.
     */
    static String URL_DATA;
    Sprite loaderSprite;
    ProgressBar progressBar;
    FrameLayout containerLoader;
    /**
     * Replaced on every successful load; search calls filterList on it.
     */
    adapterKegiatan adapter;

    NestedScrollView scrollViewKegiatan;
    public frgKegiatan() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_kegiatan, container, false);

        sharedPrefManager = new SharedPrefManager(getContext());

        searchView = v.findViewById(R.id.search_view);
        searchView.setOnQueryTextListener(this);

        URL_DATA =  APIList.parentLink+APIList.kegiatan;
        scrollViewKegiatan = v.findViewById(R.id.scrollViewKegiatan);
        refreshKegiatan = v.findViewById(R.id.refreshKegiatan);
        refreshKegiatan.setOnRefreshListener(this);

        toolbar = v.findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.menu_kegiatan);

        MenuItem item = toolbar.getMenu().findItem(R.id.action_search);
        searchView.setMenuItem(item);

        progressBar = v.findViewById(R.id.loader);
        loaderSprite = new Circle();
        containerLoader = v.findViewById(R.id.containerLoader);
        progressBar.setIndeterminateDrawable(loaderSprite);
        containerLoader.setVisibility(View.GONE);
        recyclerView = v.findViewById(R.id.recyclerKegiatan);
        recyclerView.setHasFixedSize(false);
        // Two columns, with items flowing vertically.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        // With no item animator, updates from filtering and reloads redraw without change
        // animations.
        recyclerView.setItemAnimator(null);

        // Keeps up to 20 offscreen item views before recycling them.
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        // The first fetch starts as soon as the view exists. sharedPrefManager must already be
        // set, since the request reads the token from it.
        loadData(URL_DATA);

        return v;
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }
    /**
     * The AsyncTask's background step only enqueues the Retrofit call. Retrofit runs the request
     * on its own thread and delivers onResponse on the main thread, so views can be updated there.
     * The task's result and onPostExecute carry nothing.
     */
    void loadData(String URL)
    {
        @SuppressLint("StaticFieldLeak")
        AsyncTask<Void, Void, Void> readData = new AsyncTask<Void,Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids)
            {
                // Skips the request if the fragment is no longer attached when the background step
                // runs.
                if (isAdded())
                {
                    RetrofitClientScalars.getInstance().getApi()
                            .basicGet(URL, sharedPrefManager.getSPToken())
                            .enqueue(new Callback<String>() {
                                @Override
                                public void onResponse(Call<String> call, Response<String> response) {

                                    // listItem is replaced once a response is shown, so search
                                    // always filters the list on screen.
                                    List<modelKegiatan> loaded = new ArrayList<>();

                                    try {
                                        JSONObject object = new JSONObject(response.body().toString());

                                        // On success the list is rebuilt from scratch, so a reload
                                        // never duplicates entries.
                                        if (object.getBoolean("success")){
                                            JSONArray dataArray = object.getJSONArray("data");

                                            for (int i = 0; i < dataArray.length(); i++){
                                                JSONObject data = dataArray.getJSONObject(i);

                                                String dateActivity = data.getString("date");
                                                // Dates are parsed as yyyy-MM-dd, giving midnight at
                                                // the start of that day in the device time zone. A
                                                // value in another shape throws and ends the loop,
                                                // which leaves the previous list in place.
                                                DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                                Date date = sdf.parse(dateActivity);
                                                //Menentukan wkatu sekarang
                                                Date dateNow = new Date();

                                                // after() alone would reject today's entries,
                                                // because today's midnight is earlier than the
                                                // current moment; comparing the formatted day
                                                // strings admits them. Yesterday fails both tests,
                                                // today passes only the second, and tomorrow passes
                                                // the first.
                                                if(date.after(dateNow) || sdf.format(date).equals(sdf.format(dateNow))){
                                                    modelKegiatan kegiatan = new modelKegiatan(

                                                            data.getString("date"),
                                                            data.getString("photo"),
                                                            data.getString("name"),
                                                            data.getInt("mesjid_id"),
                                                            data.getString("description"),
                                                            data.getInt("id")
                                                    );
                                                    loaded.add(kegiatan);
                                                }
                                            }

                                            // A new adapter is bound on each load, so a search
                                            // filter applied to the old adapter is dropped.
                                            listItem = loaded;
                                            adapter = new adapterKegiatan(
                                                    listItem,
                                                    getContext(),
                                                    R.layout.card_list_kegiatan
                                            );

                                            recyclerView.setAdapter(adapter);
                                            adapter.notifyDataSetChanged();

                                        }
                                        else
                                        {
                                            // A failure with no status field, or with a status
                                            // other than 401, is ignored without feedback.
                                            if (object.has("status"))
                                            {
                                                if (object.getInt("status") == 401)
                                                {
                                                    autoLogin();
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailure(Call<String> call, Throwable t) {

                                }
                            });
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid)
            {
            }
        };
        readData.execute();
    }

    /**
     * Reloads only when the login reports success, reusing URL_DATA.
     */
    private void autoLogin()
    {
        function.login(getActivity(), new function.ApiCallback() {
            @Override
            public void onResponse(boolean success) {
                if (success)
                {
                    loadData(URL_DATA);
                }
            }
        });
    }

    /**
     * Filtering already happens on every text change, so submit adds nothing. Returning false
     * leaves the search view to its default handling.
     */
    @Override public boolean onQueryTextSubmit(String query) {
        return false;
    }

    /**
     * Each name gets a case-insensitive substring test against the trimmed query, so an empty
     * query keeps every entry. With no loaded entries the adapter is left untouched.
     */
    @Override public boolean onQueryTextChange(String newText)
    {
        List<modelKegiatan> filteredList = new ArrayList<>();
        if (listItem != null)
        {
            if (listItem.size() > 0)
            {
                for (modelKegiatan data : listItem)
                {
                    if (data.getNama().toLowerCase().contains(newText.trim().toLowerCase()))
                        filteredList.add(data);
                }

                adapter.filterList(filteredList);
            }
        }
        return true;
    }

    @Override
    public void onRefresh() {
        // Closing search first drops any filter text before the reload replaces the list.
        refreshKegiatan.setRefreshing(true);
        searchView.closeSearch();
        loadData(URL_DATA);
        // The spinner is hidden after a fixed 3000 ms, whenever the reply arrives.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshKegiatan.setRefreshing(false);
            }
        },3000);
    }

}
