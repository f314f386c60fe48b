/*
 * Shows one community post or sale listing with its comments and lets the user add a comment. The
 * post's details arrive through the seven-argument constructor and are kept across recreation
 * through the saved state bundle. onCreateView builds the list and calls showKomentar, which fills
 * the header, fetches the comments and wires the send button. sendKomen posts the text, appends
 * the returned comment locally, and rewrites the entry at posisi in actForumHome.listPost with the
 * new count. It then calls sendNotif to message the post owner's topic. A 401 status starts
 * autoLogin, which reruns whichever request got it.
 */
package com.elvorix.mesjidku;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.elvorix.mesjidku.adapter.adapterKomentar;
import com.elvorix.mesjidku.function.function;
import com.elvorix.mesjidku.model.modelKomentar;
import com.elvorix.mesjidku.model.modelPostJualKomunitas;
import com.elvorix.mesjidku.retrofit.RetrofitClientScalars;
import com.elvorix.mesjidku.session.SharedPrefManager;
import com.elvorix.mesjidku.string.APIList;
import com.makeramen.roundedimageview.RoundedImageView;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class frgKomentarKomunitas extends Fragment {

    private static final String TAG = "frgKomentarKomunitas";
    /**
     * Stays null until a comment list response sets it; sendKomen checks for that before notifying
     * it.
     */
    RecyclerView.Adapter adapterKomen;
    RecyclerView recyclerKomen;
    /**
     * The same list object is shared by the adapter and both callbacks, so items added here show
     * after a notify call without a new adapter.
     */
    List<modelKomentar> listKom;
    SharedPrefManager sharedPrefManager;
    ImageView btnSend;
    EditText etKomentar;
    /**
     * Details of the shown post, used for the header and passed on again in the notification
     * payload.
     */
    String desc ;
    String username ;
    String foto ;
    String tanggal ;
    int postID;
    /**
     * Selects the endpoints and form key; only "post" and "sale" are handled, and any other value
     * leaves the URL null.
     */
    String type ;
    /**
     * Index of this post in actForumHome.listPost, whose comment count is replaced after a comment
     * is sent.
     */
    int posisi ;

    /** Used when Android recreates the fragment; onCreate then takes the values from its saved state. */
    public frgKomentarKomunitas() {
    }

    /**
     * Fills every field that onSaveInstanceState later stores.
     */
    public frgKomentarKomunitas(String desc, String username, String foto, String tanggal, int postID, String type, int posisi) {
        this.desc = desc;
        this.username = username;
        this.foto = foto;
        this.tanggal = tanggal;
        this.postID = postID;
        this.type = type;
        this.posisi = posisi;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null on first creation, when the constructor values are kept; after recreation the
        // no-argument constructor left them empty, so they come back from the bundle.
        if (savedInstanceState != null) {
            desc = savedInstanceState.getString("desc");
            username = savedInstanceState.getString("username");
            foto = savedInstanceState.getString("foto");
            tanggal = savedInstanceState.getString("tanggal");
            postID = savedInstanceState.getInt("postID");
            type = savedInstanceState.getString("type");
            posisi = savedInstanceState.getInt("posisi");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys must match the ones read in onCreate.
        outState.putString("desc", desc);
        outState.putString("username", username);
        outState.putString("foto", foto);
        outState.putString("tanggal", tanggal);
        outState.putInt("postID", postID);
        outState.putString("type", type);
        outState.putInt("posisi", posisi);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_komentar_komunitas,container, false);
        sharedPrefManager = new SharedPrefManager(getContext());
        recyclerKomen = v.findViewById(R.id.recyclerKomentar);
        recyclerKomen.setNestedScrollingEnabled(false);
        listKom = new ArrayList<>();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        // Reverse layout draws item 0 at the bottom, so later entries in listKom appear above
        // earlier ones.
        layoutManager.setReverseLayout(true);
        layoutManager.setStackFromEnd(true);
        recyclerKomen.setHasFixedSize(false);
        recyclerKomen.setLayoutManager(layoutManager);

        btnSend = v.findViewById(R.id.btnSend);
        etKomentar = v.findViewById(R.id.etKomentar);
        // Runs after btnSend and etKomentar are found, since showKomentar uses both.
        showKomentar(v);
        return v;
    }

    public void showKomentar(View view){

        // Cleared so a rerun after autoLogin does not append the same comments a second time.
        listKom.clear();
        etKomentar.setText("");

        TextView tvUsername = view.findViewById(R.id.usernameKomen);
        TextView tvDesc = view.findViewById(R.id.descKomen);
        TextView tvTgl = view.findViewById(R.id.tanggalKomen);
        RoundedImageView ivFoto = view.findViewById(R.id.fotoKomen);

        String url = null;
        // type must be non-null here; it picks the list endpoint with postID appended to it.
        if (type.equals("post")){
            url = APIList.parentLink+APIList.listKomentarPost+postID;
        }else if (type.equals("sale")){
            url = APIList.parentLink+APIList.listKomentarSale+postID;
        }
        Log.d(TAG, "showKomentar: " + postID);

        // The raw date string is formatted for display by function.getDate before it is shown.
        String tgl = function.getDate(tanggal);
        tvUsername.setText(username);
        tvDesc.setText(desc);
        tvTgl.setText(tgl);

        Glide.with(getContext()).load(foto).into(ivFoto);

        // The request carries the stored session token; a rejected token comes back as status 401
        // in the JSON.
        Call<String> call = RetrofitClientScalars.getInstance().getApi().basicGet(url,
                sharedPrefManager.getSPToken());
        // doInBackground only enqueues the call, which returns at once; the click listener is set
        // in onPostExecute, independent of whether the comments have arrived.
        new AsyncTask<Void, Void, Void>(){

            @Override
            protected Void doInBackground(Void... voids) {

                call.enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {

                        try {
                            // A null body or malformed JSON throws here and lands in the catch
                            // below, which only logs, so no adapter is set.
                            JSONObject jsonObj = new JSONObject(response.body().toString());

                            boolean success = jsonObj.getBoolean("success");
                            if (success){

                                String msg = jsonObj.getString("message");
                                Log.d(TAG, "onResponse: " + msg);

                                JSONArray jsonArray = jsonObj.getJSONArray("data");
                                // Each array element becomes one modelKomentar; a missing key
                                // throws and skips the remaining elements and the adapter.
                                for (int i = 0; i< jsonArray.length(); i++) {
                                    JSONObject json_obj = jsonArray.getJSONObject(i);
                                    Log.d(TAG, "onResponse: " + json_obj.getString("comment"));
                                    modelKomentar model = new modelKomentar(
                                            json_obj.getInt("id"),
                                            json_obj.getInt("user_id"),
                                            json_obj.getString("comment"),
                                            json_obj.getString("created_at"),
                                            json_obj.getString("username"),
                                            json_obj.getString("user_photo")
                                    );
                                    listKom.add(model);
                                }

                                // A fresh adapter is made on each load, wrapping the shared
                                // listKom.
                                adapterKomen = new adapterKomentar(listKom,getContext());
                                recyclerKomen.setAdapter(adapterKomen);
                            }else{

                                int code = jsonObj.getInt("status");
                                // An expired session triggers a login and then a full reload
                                // through showKomentar.
                                if (code == 401){
                                    autoLogin("getKomen");
                                }else{
                                    String msg = jsonObj.getString("message");
                                    Log.d(TAG, "onResponse: " + msg);
                                    // Other failures still attach an adapter, over whatever
                                    // listKom holds, so sendKomen can insert into it.
                                    adapterKomen = new adapterKomentar(listKom,getContext());
                                    recyclerKomen.setAdapter(adapterKomen);
                                }

                            }

                        } catch (Exception e) {
                            Log.d(TAG, "onResponse: " + e.toString());
                        }

                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        Log.d(TAG, "onFailure: " + t.toString());
                    }
                });

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {

                btnSend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Empty input only shows an error toast; no request is made.
                        if (TextUtils.isEmpty(etKomentar.getText())) {
                            Toasty.error(getContext(), "masukan komentar terlebih dahulu", Toasty.LENGTH_SHORT, true).show();
                        } else {
                            sendKomen();
                        }

                    }
                });

            }
        }.execute();

    }

    private void sendKomen(){

        Map<String, String> data = new HashMap<>();
        // The comment text is trimmed before it is sent.
        data.put("comment",etKomentar.getText().toString().trim());

        String url = null;
        // A post sends its id as post_id and a sale as sale_id, each to its own endpoint.
        if (type.equals("post")){
            url = APIList.komenPost;
            data.put("post_id",String.valueOf(postID));
        }else if (type.equals("sale")){
            url = APIList.komenSale;
            data.put("sale_id",String.valueOf(postID));
        }

        retrofit2.Call<String> call = RetrofitClientScalars.getInstance().getApi().addKomen(url,
                sharedPrefManager.getSPToken(),data);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                if (response.isSuccessful() && response.body() != null){
                    String res = response.body().toString();
                    try {
                        JSONObject jsonObj = new JSONObject(res);
                        boolean success = jsonObj.getBoolean("success");
                        if (success){

                            // The current forum entry is read first so its fields can be copied
                            // into the replacement below.
                            modelPostJualKomunitas model = actForumHome.listPost.get(posisi);

                            // The new comment goes at the current end; with 3 loaded comments it
                            // lands at index 3 and total becomes 4.
                            int itemCount = listKom.size();

                            // Cleared only on success, so after a 401 the text is still there for
                            // the retried send.
                            etKomentar.setText("");

                            JSONObject json_obj = jsonObj.getJSONObject("data");
                            modelKomentar model_komen = new modelKomentar(
                                    json_obj.getInt("id"),
                                    json_obj.getInt("user_id"),
                                    json_obj.getString("comment"),
                                    json_obj.getString("created_at"),
                                    json_obj.getString("username"),
                                    json_obj.getString("user_photo")
                            );

                            listKom.add(itemCount,model_komen);
                            int total = listKom.size();

                            // Copies every field of the old entry except the comment count, which
                            // becomes total, the number of comments held in listKom.
                            modelPostJualKomunitas model_post = new modelPostJualKomunitas(model.getId(),model.getUserId(),model.getCommunityId(),model.getTitle(),
                                    model.getPrice(),model.getLocation(),model.getCaption(),model.getDescription(),model.getImage(),
                                    model.getCreatedAt(),model.getUpdatedAt(),model.getType(),total,model.getUsername(),model.getUserPhoto(),model.getWhatsapp(),model.getDevice_token()
                            );

                            actForumHome.listPost.set(posisi,model_post);
                            // Refreshes just that row in the forum list.
                            actForumHome.adapterPost.notifyItemChanged(posisi);

                            /** update komentar secara lokal */
                            // The list has no adapter yet when the comments have not loaded or
                            // failed to load; one is set on it then.
                            if (adapterKomen == null) {
                                adapterKomen = new adapterKomentar(listKom, getContext());
                                recyclerKomen.setAdapter(adapterKomen);
                            }
                            // Uses the index the comment was inserted at, keeping the adapter in
                            // step with listKom.
                            adapterKomen.notifyItemInserted(itemCount);

                            // Passes the commenter name and text from the response, the post
                            // owner's device token, postID as module id, actForumHome.komID as
                            // community id, "0" as masjid id, the header fields, the post id and
                            // the owner's user id.
                            sendNotif(json_obj.getString("username"), json_obj.getString("comment"), model.getDevice_token(),
                                    type, String.valueOf(postID),actForumHome.komID,"0",username,foto,desc,tanggal, String.valueOf(model.getId()),model.getUserId());

                        }else{

                            int code = jsonObj.getInt("status");
                            // After a successful login autoLogin calls sendKomen again, which
                            // rereads etKomentar.
                            if (code == 401){
                                autoLogin("sendKomen");
                            }

                        }

                    } catch (Exception e) {
                    }

                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
            }
        });
    }

    /**
     * Runs function.login and, on success only, reruns the request named by method; a failed login
     * or any other name does nothing.
     */
    private void autoLogin(final String method){
        function.login(getActivity(), new function.ApiCallback() {
            @Override
            public void onResponse(boolean success) {
                if (success){
                    if (method.equals("getKomen")){
                        showKomentar(getView());
                    }else if (method.equals("sendKomen")){
                        sendKomen();
                    }
                }
            }
        });
    }

    /**
     * Builds a form map describing the comment and posts it with the server token to the
     * notifTopic endpoint. The target is the topic "user" plus the post owner's id, so userPostId
     * 42 gives "user42". The token argument is only logged.
     */
    public void sendNotif(String commenterName, String comment, String token, String type, String module_id, String community_id,
                          String masjid_id, String post_username, String post_foto, String post_desc, String post_date,
                          final String listId, final int userPostId) {

        final SharedPrefManager prefManager = new SharedPrefManager(getContext());

        final String url = APIList.parentLink + APIList.notifTopic;
        final String token_server = prefManager.getSPToken();
        String title = "Masjidku";
        String body = commenterName;
        // Any type other than "post" gets the sale wording.
        if (type.equals("post")) {
            body += " mengomentari postingan anda";
        }
        else {
            body += " mengomentari jualan anda";
        }
        String module_image = "module.jpg";


        Log.d(TAG, "user topic: " + "user"+userPostId);

        Map<String, String> notif = new HashMap<>();
        notif.put("api_key", APIList.apiKey);
        notif.put("topic", "user" + String.valueOf(userPostId));
        notif.put("title", title);
        notif.put("body", body);
        notif.put("type", type);
        notif.put("id", module_id);
        notif.put("community_id", community_id);
        notif.put("masjid_id", masjid_id);
        notif.put("username", post_username);
        notif.put("photo", post_foto);
        notif.put("desc", post_desc);
        notif.put("date", post_date);
        notif.put("list_id", listId);
        // from_id is the current user's stored id; to_id is the post owner's.
        notif.put("from_id", String.valueOf(prefManager.getSPId()));
        notif.put("to_id", String.valueOf(userPostId));
        notif.put("module_image", module_image);


        retrofit2.Call<String> call = RetrofitClientScalars.getInstance().getApi().sendNotifKomentar(token_server, url, notif);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, retrofit2.Response<String> response) {
                // The response can arrive after the fragment has been detached, when getContext
                // would return null.
                if (!isAdded()) return;

                // Shown for any HTTP response to the notification call, as the final confirmation
                // of the comment.
                Toasty.success(getContext(), "Berhasil menambahkan komentar", Toasty.LENGTH_SHORT, true).show();
                Log.d(TAG, "onResponse: " + response.body());
                Log.d(TAG, "mytoken: " + prefManager.getSPDeviceToken() + " token tujuan: " + token);

            }

            // A failed notification shows nothing, although the comment itself was already saved
            // and listed.
            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }
        });

    }
}
