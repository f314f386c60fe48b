/*
 * Lists the signed-in user's notifications. onCreate sets up a top-to-bottom RecyclerView and
 * triggers one fetch through the RxJava Retrofit client, passing the stored token. The reply is
 * parsed on the main thread into modelListNotif items shown by adapterListNotif. A reply with
 * status 401 runs autoLogin, which repeats the fetch if the login succeeds. Network errors are
 * only logged, leaving the list empty.
 */
package com.elvorix.mesjidku;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvorix.mesjidku.adapter.adapterListNotif;
import com.elvorix.mesjidku.function.function;
import com.elvorix.mesjidku.model.modelListNotif;
import com.elvorix.mesjidku.retrofit.RetrofitClientRXJava;
import com.elvorix.mesjidku.session.SharedPrefManager;
import com.elvorix.mesjidku.string.APIList;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class actListNotif extends AppCompatActivity {

    private static final String TAG ="actListNotif" ;
    RecyclerView.Adapter adapter;
    RecyclerView recyclerNotif;
    SharedPrefManager sharedPrefManager;
    Disposable disposable;
    List<modelListNotif> list;
    ImageButton btnBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_notif);

        btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        recyclerNotif = findViewById(R.id.recyclerNotif);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // Both false keep the default order: the first item at the top and the list starting from
        // the top.
        linearLayoutManager.setStackFromEnd(false);
        linearLayoutManager.setReverseLayout(false);
        // False because the list's size may change with its contents.
        recyclerNotif.setHasFixedSize(false);
        recyclerNotif.setLayoutManager(linearLayoutManager);
        sharedPrefManager = new SharedPrefManager(this);
        loadNotifRealTime();
    }

    private void loadNotifRealTime() {
        // Fetches once; nothing here repeats or refreshes the call.
        callEndpoint();
    }

    private void callEndpoint() {
        final String targetUrl = APIList.parentLink + APIList.listNotif;
        // The stored token is read at call time, so the retry from autoLogin uses whatever token
        // is saved by then.
        RetrofitClientRXJava.getInstance().getApi().basicGetRXJava(targetUrl, sharedPrefManager.getSPToken())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new io.reactivex.functions.Function<String, String>() {
                    @Override
                    public String apply(String s) throws Exception {
                        return s;
                    }
                })
                .subscribe(response -> handleResults(response),
                        error -> handleError(error));
    }

    private void handleResults(String obj) {
        // Recreated on every reply, so a retry starts from an empty list.
        list = new ArrayList<>();
        try
        {
            JSONObject jsonObject = new JSONObject(obj);
            boolean success = jsonObject.getBoolean("success");
            if (success){
                // Required: getInt throws if "not_read" is absent, and the whole reply then goes
                // to the catch with nothing shown.
                int not_read = jsonObject.getInt("not_read");
                JSONArray json_list = jsonObject.getJSONArray("data");
                for (int i = 0; i < json_list.length(); i++) {
                    JSONObject o = json_list.getJSONObject(i);
                    int notif_id = o.getInt("id");
                    String title = o.getString("title");
                    String description = o.getString("description");
                    String notif_type =o.getString("type");
                    // getInt accepts a number or a numeric string, for example 12 or "12", both
                    // giving "12". Anything else throws and drops the whole list.
                    String module_id = String.valueOf(o.getInt("module_id"));
                    boolean is_read= o.getBoolean("is_read");

                    // isNull is true for both a missing key and a JSON null, so either case
                    // becomes an empty string instead of throwing.
                    String community_id = o.isNull("community_id") ? "":o.getString("community_id");
                    String list_id = o.isNull("list_id") ? "":o.getString("list_id");
                    String username  =o.getString("username");
                    String avatar = o.getString("photo");
                    String body = o.getString("body");
                    String date = o.getString("date");

                    String mesjid_id ="";
                    String module_idcom ="";

                    if (!o.isNull("mesjid_id")){
                        mesjid_id = o.getString("mesjid_id");
                    }

                    // get() throws on a missing key rather than returning null. The key was
                    // already required above, so module_idcom always holds module_id as text, for
                    // example "12" for 12.
                    if (o.get("module_id") != null){
                        module_idcom = o.getString("module_id");
                    }

                    // The constructor takes body before title, which differs from the order the
                    // fields are read above.
                    modelListNotif model = new modelListNotif(notif_id,body,title, description,notif_type,module_id,community_id, list_id,username,avatar,date,module_idcom,mesjid_id,is_read);
                    list.add(model);
                }
                adapter = new adapterListNotif(list,this);
                recyclerNotif.setAdapter(adapter);
            } else if (jsonObject.getInt("status")==401){
                autoLogin();
            }
        }

        catch (JSONException e)
        {
            // A failure partway through leaves the items parsed so far unused, since the adapter
            // is set only after the loop.
            e.printStackTrace();
        }
    }

    /**
     * If the login reports failure, nothing further happens and the list stays empty.
     */
    private void autoLogin() {
        function.login(this, new function.ApiCallback() {
            @Override
            public void onResponse(boolean status) {
                if (status) {
                    callEndpoint();
                }
            }
        });
    }

    private void loadNotif() {
    }

    private void handleError(Throwable error) {
        // Failures are only logged; the screen shows no error to the user.
        Log.d(TAG, "handleError: " + error.toString());
    }

    private void onError(Throwable error) {
        Log.d(TAG, "onError: " + error.toString());
    }
}
