/*
 * Shows the communities the signed-in user belongs to, or a sign-in panel for guests. Each
 * onResume checks the login type and, for non-guests, calls loadForum. loadForum fetches the list,
 * builds a modelKomunitas for each entry with its members' photo URLs, and swaps in a new adapter.
 * An empty result or a non-401 failure shows the 404 panel, and a 401 logs in again and reloads.
 * Pull-to-refresh reruns the load and hides the spinner after three seconds.
 */
package com.elvorix.mesjidku;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elvorix.mesjidku.adapter.adapterKomunitas;
import com.elvorix.mesjidku.function.function;
import com.elvorix.mesjidku.model.modelKomunitas;
import com.elvorix.mesjidku.retrofit.RetrofitClientScalars;
import com.elvorix.mesjidku.session.SharedPrefManager;
import com.elvorix.mesjidku.string.APIList;
import com.facebook.drawee.view.SimpleDraweeView;

import es.dmoral.toasty.Toasty;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class frgForum extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = "frgForum";
    public Toolbar toolbar;
    NestedScrollView scrollViewForum;
    RecyclerView recyclerKomunitas;
    RecyclerView.Adapter adapter;
    SharedPrefManager sharedPrefManager;
    /**
     * Points at the list filled by the most recent loadForum call.
     */
    ArrayList<modelKomunitas> list;
    SwipeRefreshLayout refreshForum;
    RelativeLayout container404;
    SimpleDraweeView simpleDrawee404;
    private RelativeLayout containerGuest;
    private SimpleDraweeView simpleDraweeGuest;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forum, container, false);
        sharedPrefManager = new SharedPrefManager(getContext());
        recyclerKomunitas = view.findViewById(R.id.recyclerKomunitas);
        recyclerKomunitas.setHasFixedSize(true);
        recyclerKomunitas.setLayoutManager(new LinearLayoutManager(getContext()));
        scrollViewForum = view.findViewById(R.id.scrollViewForum);
        toolbar = view.findViewById(R.id.toolbar);
        refreshForum = view.findViewById(R.id.refreshForum);
        // The fragment itself handles pull-to-refresh through onRefresh.
        refreshForum.setOnRefreshListener(this);

        //handle container 404
        simpleDrawee404 = view.findViewById(R.id.simpleDrawee404);
        simpleDrawee404.setImageResource(R.drawable.bg404);
        container404 = view.findViewById(R.id.container404);
        // Both panels start hidden until onResume or a response decides which one to show.
        container404.setVisibility(View.GONE);

        //handle container guest
        simpleDraweeGuest = view.findViewById(R.id.simpleDraweeGuest);
        simpleDraweeGuest.setImageResource(R.drawable.bg404);
        containerGuest = view.findViewById(R.id.containerGuest);
        containerGuest.setVisibility(View.GONE);

        //onClick
        view.findViewById(R.id.btnSignIn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the login screen from the guest panel.
                Intent ix = new Intent(getActivity(), actLogin.class);
                startActivity(ix);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        String loginType = sharedPrefManager.getSPLoginType();
        // The guest check ignores case. onResume runs on every return to the foreground, so the
        // list is reloaded each time.
        if(loginType.equalsIgnoreCase("guest")){
            containerGuest.setVisibility(View.VISIBLE);
        }else{
            containerGuest.setVisibility(View.GONE);
            loadForum();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    private void loadForum(){
        String url = APIList.parentLink + APIList.komunitasSaya;
        // A new list is made on each load, and the adapter is replaced on success, so rows never
        // build up across reloads. Each load fills its own list, so a reload started while an
        // earlier one is pending does not add to that one's rows.
        ArrayList<modelKomunitas> list = new ArrayList<>();
        this.list = list;
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // Checked before the request and again in each callback, because the fragment can
                // detach while the call is pending.
                if(isAdded()){
                    Call call = RetrofitClientScalars.getInstance().getApi().basicGet(url, sharedPrefManager.getSPToken());
                    call.enqueue(new Callback<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            if (!isAdded()) return;
                            try{
                                JSONObject jo = new JSONObject(response.body().toString());
                                Log.d(TAG, "onResponse: "+jo.toString());
                                boolean success = jo.getBoolean("success");
                                if(success){
                                    JSONArray array = jo.getJSONArray("data");
                                    for(int i = 0; i<array.length();i++){
                                        JSONObject object = array.getJSONObject(i);
                                        // community_id is read as a string, so a numeric id is
                                        // passed on in its text form.
                                        String id = object.getString("community_id");
                                        String img = object.getString("image");
                                        String name = object.getString("name");
                                        ArrayList<Object> listImageMember = new ArrayList<>();
                                        // members is required. A missing key throws, the whole
                                        // load falls into the catch, and the exception text is
                                        // shown.
                                        JSONArray arrayMember = object.getJSONArray("members");
                                        for(int j = 0; j<arrayMember.length();j++){
                                            JSONObject objectMember = arrayMember.getJSONObject(j);
                                            // Only each member's photo URL is kept.
                                            listImageMember.add(objectMember.getString("photo"));
                                        }
                                        Log.d(TAG, "panjang array : "+listImageMember.size());
                                        modelKomunitas komunitas = new modelKomunitas(listImageMember,img,name,id);
                                        list.add(komunitas);
                                    }
                                    // An empty data array still installs an empty adapter, with
                                    // the 404 panel shown over it.
                                    if(list.size() == 0){
                                        container404.setVisibility(View.VISIBLE);
                                    }else{
                                        container404.setVisibility(View.GONE);
                                    }
                                    adapter = new adapterKomunitas(list,getContext());
                                    recyclerKomunitas.setAdapter(adapter);
                                }else{
                                    // has() is checked first, so a response with no status field
                                    // shows the 404 panel instead of throwing.
                                    if (jo.has("status") && jo.getInt("status") == 401) {
                                        function.login(getActivity(), new function.ApiCallback() {
                                            @Override
                                            public void onResponse(boolean success) {
                                                if(success){
                                                    // Reloads only after a successful login. A failed
                                                    // login leaves the screen unchanged.
                                                    loadForum();
                                                }
                                            }
                                        });
                                    }else{
                                        container404.setVisibility(View.VISIBLE);
                                    }
                                }
                            }catch (Exception e){
                                Toasty.error(getContext(), e.toString(), Toast.LENGTH_SHORT, true).show();
                            }
                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                            if (!isAdded()) return;
                            // Only network I/O failures show a toast; any other failure is
                            // ignored.
                            if (t instanceof IOException) {
                                Toasty.error(getContext(), "Network error, please refresh", Toast.LENGTH_SHORT, true).show();
                            }
                        }
                    });
                }
                return null;
            }
        }.execute();
    }

    @Override
    public void onRefresh() {
        // The spinner is hidden after a fixed 3000 ms, whether or not the load has finished.
        refreshForum.setRefreshing(true);
        loadForum();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshForum.setRefreshing(false);
            }
        },3000);
    }
}
