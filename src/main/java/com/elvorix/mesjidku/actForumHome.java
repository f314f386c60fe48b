/*
 * Shows one community's home screen: a header with the community's image, name, description and
 * member count, a two-tab pager, and a list of posts and sale listings fetched from the server.
 * Three requests (members, community detail, posts) start from onCreate, again on pull-to-refresh
 * and after a successful automatic re-login. Each request builds its model list in a Retrofit
 * callback and then installs a fresh adapter. A sliding-up panel shows one of three containers at
 * a time: the tab pager, the member list, or a fragment slot for comment and edit screens. The
 * public static fields expose the current community id, post list, adapters and panel without
 * needing an instance, and each new instance of the activity overwrites them.
 */
package com.elvorix.mesjidku;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import app.com.stackimageview.customviews.StackImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.elvorix.mesjidku.adapter.adapterMemberKomunitas;
import com.elvorix.mesjidku.adapter.adapterPostJualKomunitas;
import com.elvorix.mesjidku.function.function;
import com.elvorix.mesjidku.model.modelMemberKomunitas;
import com.elvorix.mesjidku.model.modelPostJualKomunitas;
import com.elvorix.mesjidku.retrofit.RetrofitClientScalars;
import com.elvorix.mesjidku.session.SharedPrefManager;
import com.elvorix.mesjidku.string.APIList;
import com.github.ybq.android.spinkit.sprite.Sprite;
import com.github.ybq.android.spinkit.style.Circle;
import com.makeramen.roundedimageview.RoundedImageView;
import com.marcoscg.dialogsheet.DialogSheet;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Listens for clicks on the header controls, for movement and state changes of the sliding panel,
 * and for swipe-to-refresh, so onClick, onPanelSlide, onPanelStateChanged and onRefresh all arrive
 * here.
 */
public class actForumHome extends AppCompatActivity implements View.OnClickListener, SlidingUpPanelLayout.PanelSlideListener
,SwipeRefreshLayout.OnRefreshListener{

    //tag
    private static final String TAG = "actForumHome";

    //widget var
    ImageButton btnBack;
    TextView namaKom;
    TextView memberKom;
    TextView tentangKom;
    CardView btnJoin;
    TextView txtJoin;
    FrameLayout containerLoader;
    ProgressBar progressBar;
    RoundedImageView imageKom;
    FragmentPagerItemAdapter adapter;
    Sprite loaderSprite;
    /**
     * Static so that the static closeSlideUp can reach it; it always refers to the panel of the
     * most recently created instance.
     */
    public static SlidingUpPanelLayout sliding_layout;
    LinearLayout containerKomentar;
    RelativeLayout containerTabLayout;
    LinearLayout bgItem;
    RecyclerView recyclerMember;
    SwipeRefreshLayout refreshForumHome;


    //variable
    public static String komID;
    /**
     * Filled from the "from" extra; getPost opens the comment panel when it equals "ya" (after
     * parsing) or when it is non-empty (in onPostExecute, if posts are already loaded).
     */
    public static String fromNotif;
    /**
     * Post id from the notification, matched as a string against each listPost id in
     * showKomentarFromNotif to find the row position.
     */
    String mListid;
    String mDesc;
    String mUsername;
    String mFoto;
    String mTanggal;
    /**
     * Passed through Integer.parseInt in showKomentarFromNotif, so it has to hold a decimal
     * integer by then.
     */
    String mPostID;
    String mType;
    /**
     * Photo URLs in the same order as listMember, handed to the stacked image view as one list.
     */
    ArrayList<Object> imgMem;
    List<modelMemberKomunitas> listMember;



    /**
     * Stacked avatar view; receives imgMem once the member request succeeds.
     */
    StackImageView imgMember;

    /**
     * Applied only to the community image; skipMemoryCache means each load comes from the disk
     * cache or the network.
     */
    RequestOptions requestOptions;
    ViewPager viewPager;
    SmartTabLayout viewPagerTab;

    //sp
    SharedPrefManager sharedPrefManager;

    //adapter
    public static RecyclerView.Adapter adapterPost;
    /**
     * Replaced by a new instance every time loadMember succeeds, so anything holding an older
     * reference keeps the older list.
     */
    public static RecyclerView.Adapter adapterMember;

    //recyclerview
    RecyclerView recyclerPost;

    //model
    public static List<modelPostJualKomunitas> listPost;

    /**
     * Wires the views, reads the intent extras, sets up both lists and the tab pager, then starts
     * the three loads. sharedPrefManager has to be created before loadMember, loadDetailKom and
     * getPost because each reads the token from it when building its call.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forum_home);
        imageKom = findViewById(R.id.imageKom);
        namaKom = findViewById(R.id.namaKom);
        memberKom = findViewById(R.id.memberKom);
        memberKom.setOnClickListener(this);
        tentangKom = findViewById(R.id.tentangKom);
        recyclerMember = findViewById(R.id.recyclerMember);
        recyclerPost = findViewById(R.id.recyclerPost);
        imgMember = findViewById(R.id.imgMember);
        btnJoin = findViewById(R.id.btnJoin);
        btnJoin.setOnClickListener(this);
        txtJoin = findViewById(R.id.txtJoin);
        btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        progressBar= findViewById(R.id.loader);
        loaderSprite = new Circle();
        containerLoader = findViewById(R.id.containerLoader);
        // The loader overlay is hidden by a fixed 7000 ms timer, not by any request finishing;
        // none of the callbacks below touch containerLoader.
        containerLoader.setVisibility(View.VISIBLE);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                containerLoader.setVisibility(View.GONE);
            }
        }, 7000);

        sliding_layout = findViewById(R.id.sliding_layout);
        containerTabLayout = findViewById(R.id.containerTabLayout);
        containerKomentar = findViewById(R.id.containerKomentar);
        bgItem = findViewById(R.id.bgItem);
        // The activity hides bgItem while the panel moves and shows it again when the panel
        // settles.
        sliding_layout.addPanelSlideListener(this);

        refreshForumHome =  findViewById(R.id.refreshForumHome);
        refreshForumHome.setOnRefreshListener(this);


        //intent
        komID = getIntent().getStringExtra("community_id");
        // "from", "list_id", "desc", "username", "photo", "date", "id" and "type" are only read by
        // showKomentarFromNotif; they describe the post whose comments a notification points to.
        fromNotif = getIntent().getStringExtra("from");
        mListid = getIntent().getStringExtra("list_id");
        mDesc = getIntent().getStringExtra("desc");
        mUsername = getIntent().getStringExtra("username");
        mFoto = getIntent().getStringExtra("photo");
        mTanggal = getIntent().getStringExtra("date");
        mPostID = getIntent().getStringExtra("id");
        mType = getIntent().getStringExtra("type");





        //recyclerview
        recyclerPost.setHasFixedSize(true);
        // Reverse layout puts listPost index 0 at the bottom of the view; together with
        // stackFromEnd this decides which end the list fills from and where it starts scrolled.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setStackFromEnd(true);
        linearLayoutManager.setReverseLayout(true);
        recyclerPost.setLayoutManager(linearLayoutManager);

        recyclerMember.setHasFixedSize(false);
        recyclerMember.setLayoutManager(new LinearLayoutManager(this));

        // Empties Glide's memory cache once per creation; combined with skipMemoryCache in
        // requestOptions, the header image is never served from memory.
        Glide.get(this).clearMemory();
        requestOptions =new RequestOptions().
                diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).
                skipMemoryCache(true).
                centerCrop().
                dontAnimate().
                dontTransform().
                priority(Priority.IMMEDIATE).
                encodeFormat(Bitmap.CompressFormat.PNG).
                format(DecodeFormat.DEFAULT);

        // Two tabs whose titles come from string resources and whose content is supplied by the
        // two fragment classes; the tab strip is bound only after the pager has its adapter, so it
        // can read the titles.
        adapter = new FragmentPagerItemAdapter(
                getSupportFragmentManager(), FragmentPagerItems.with(this)
                .add(function.getString(this, R.string.post), frgPostKomunitas.class)
                .add(function.getString(this, R.string.jual), frgJualKomunitas.class)
                .create());
        viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(adapter);
        viewPagerTab = findViewById(R.id.viewpagertab);
        viewPagerTab.setViewPager(viewPager);

        sharedPrefManager = new SharedPrefManager(this);

        // The three requests run independently and may complete in any order; none of them depends
        // on another's result.
        loadMember();
        loadDetailKom();
        getPost();
        // Marks a visit from a notification; the same check is repeated in autoLogin so the call
        // happens again after a re-login.
        if(getIntent().hasExtra("notif_id")){
            seeNotif(getIntent().getStringExtra("notif_id"));
        }
    }

    /**
     * Sends a GET with the token to the notification-detail path plus notif_id. The body is parsed
     * but nothing is kept from it, and failures produce no message, so only the request reaching
     * the server has an effect.
     */
    private void seeNotif(String notif_id){
        String urlPost = APIList.parentLink + APIList.detailListNotif + notif_id;
        Call<String> call = RetrofitClientScalars
                .getInstance()
                .getApi()
                .basicGet(urlPost,sharedPrefManager.getSPToken());
        // enqueue itself returns at once, so the background task only schedules the call; on
        // Android, Retrofit delivers onResponse and onFailure on the main thread.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                call.enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        // A non-2xx response is turned into an HttpException and passed to
                        // onFailure, which ends it silently.
                        if (!response.isSuccessful()) { onFailure(call, new HttpException(response)); return; }
                        try {
                            new JSONObject(response.body().toString());

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {

                    }
                });
                return null;
            }
        }.execute();
    }

    /**
     * Starts with fresh empty lists each time so a refresh replaces the previous members rather
     * than appending to them; the callback fills whichever lists the fields hold when it runs.
     */
    public void loadMember(){

        //list img member
        imgMem = new ArrayList<>();
        //list member
        listMember = new ArrayList<>();
        String urlPost = APIList.parentLink + APIList.loadMember + komID;
        String token = sharedPrefManager.getSPToken();
        Call<String> call = RetrofitClientScalars
                .getInstance()
                .getApi()
                .loadMember(urlPost,token);
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                call.enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body().toString());
                            if(jsonObject.getBoolean("success")){
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                for(int i = 0; i <jsonArray.length();i++){
                                    JSONObject jsonobject = jsonArray.getJSONObject(i);
                                    // The fourth constructor argument is always 0 here, and a
                                    // missing "whatsapp" key becomes an empty string; a missing
                                    // "username", "role" or "photo" throws and ends parsing.
                                    modelMemberKomunitas model = new modelMemberKomunitas(
                                            jsonobject.getString("username"),
                                            jsonobject.getString("role"),
                                            jsonobject.getString("photo"),
                                            0,
                                            jsonobject.has("whatsapp") ? jsonobject.getString("whatsapp") : ""
                                    );
                                    // If an entry fails to parse, the entries before it stay in
                                    // listMember and imgMem, but the count text, avatar stack and
                                    // adapter below are not updated, because the exception skips
                                    // straight to the empty catch.
                                    listMember.add(model);
                                    imgMem.add(jsonobject.getString("photo"));
                                }
                                // The count is just the array length, for example 12 entries give
                                // "12 " followed by the localized member label.
                                memberKom.setText(jsonArray.length() + " " + function.getString(actForumHome.this, R.string.anggota));
                                imgMember.setImageLists(imgMem);

                                adapterMember = new adapterMemberKomunitas(listMember, actForumHome.this);
                                recyclerMember.setAdapter(adapterMember);
                            }

                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {

                    }
                });
                return null;
            }
        }.execute();
    }

    /**
     * Hides the panel entirely rather than collapsing it; being static, it acts on whichever
     * instance last set sliding_layout.
     */
    public static void closeSlideUp(){
        sliding_layout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
    }

    //load detail komunitas
    private void loadDetailKom() {

        // Unlike the other loads, this call is enqueued directly without wrapping it in an
        // AsyncTask; both ways return immediately.
        String urlPost = APIList.parentLink + APIList.detailKomunitas + komID;
        String token = sharedPrefManager.getSPToken();
        Call<String> call = RetrofitClientScalars
                .getInstance()
                .getApi()
                .basicGet(urlPost,token);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                try {
                    JSONObject jsonObject = new JSONObject(response.body().toString());
                    // On success the header image, name and description are filled in. On failure
                    // the server message is compared exactly with the expired-token text, and only
                    // that message triggers autoLogin; any other failure, or a missing "message"
                    // key, ends in the empty catch.
                    if(jsonObject.getBoolean("success")){
                        JSONObject object = jsonObject.getJSONObject("data");
                        object.getJSONArray("members");
                        //komunitas
                        Glide.with(actForumHome.this)
                                .applyDefaultRequestOptions(requestOptions)
                                .load(object.getString("image"))
                                .into(imageKom);
                        namaKom.setText(object.getString("name"));
                        tentangKom.setText(object.getString("about"));
                        // The description becomes clickable only after the detail has loaded, so
                        // the detail screen cannot be opened before a successful response.
                        tentangKom.setOnClickListener(actForumHome.this);
                    }else if(jsonObject.getString("message").equals("Provided token is expired")){
                        //auto login
                        autoLogin();
                    }

                }catch (Exception e){

                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }
        });
    }

    /**
     * Re-runs all three loads and seeNotif only when function.login reports success; if it reports
     * failure, the screen stays as it is.
     */
    private void autoLogin() {
        function.login(this, new function.ApiCallback() {
            @Override
            public void onResponse(boolean success) {
                if(success){
                    loadDetailKom();
                    loadMember();
                    getPost();
                    if(getIntent().hasExtra("notif_id")){
                        seeNotif(getIntent().getStringExtra("notif_id"));
                    }
                }
            }
        });
    }

    /**
     * An expanded panel is collapsed first; otherwise the activity finishes directly without
     * calling super, so fragments added to the back stack by loadFragment are not popped one by
     * one.
     */
    @Override
    public void onBackPressed() {
        if(sliding_layout.getPanelState() == com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState.EXPANDED){
            sliding_layout.setPanelState(com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState.COLLAPSED);
            return;
        }
        finish();
    }

    /**
     * Resets listPost before the request, so the static list is empty until onResponse refills it;
     * the adapter receives the screen height and width measured here.
     */
    public void getPost(){
        listPost = new ArrayList<>();
        //get width screen
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        final int width = size.x;
        final int height = size.y;
        Log.d(TAG, "width: " + width + " height: " + height);

        // Sale listings and ordinary posts come back together in one "data" array, told apart by
        // each entry's "type".
        String urlPost = APIList.parentLink + APIList.listPostJual + komID;
        Call<String> call = RetrofitClientScalars
                .getInstance()
                .getApi()
                .basicGet(urlPost,sharedPrefManager.getSPToken());
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                call.enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body().toString());
                            if(jsonObject.getBoolean("success")){
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                for(int i = 0; i < jsonArray.length(); i++){
                                    JSONObject obj = jsonArray.getJSONObject(i);
                                    List<String> images = new ArrayList<>();
                                    // A null "image" gives an empty list; otherwise every element
                                    // is read with optString, so non-string elements become their
                                    // string form instead of throwing.
                                    if(!obj.isNull("image")){
                                        JSONArray array= obj.getJSONArray("image");
                                        Log.d(TAG, "tester image: " +array.optString(0));
                                        for(int j = 0; j < array.length(); j++){
                                            images.add(array.optString(j));
                                        }
                                    }
                                    // For "sale" the title, price, location, description and
                                    // whatsapp come from JSON and the caption argument is the
                                    // literal "caption". For "post" the caption comes from JSON,
                                    // price is 0, and title, location, description and whatsapp
                                    // are literal strings. Entries of any other type are skipped.
                                    // A null "device_token" becomes "token" in both cases.
                                    if(obj.getString("type").equals("sale")){

                                        modelPostJualKomunitas modelPostJualKomunitas=
                                                new modelPostJualKomunitas(
                                                        (obj.getInt("id")),
                                                        (obj.getInt("user_id")),
                                                        (obj.getInt("community_id")),
                                                        (obj.getString("title")),
                                                        (obj.getInt("price")),
                                                        (obj.getString("location")),
                                                        ("caption"),
                                                        (obj.getString("description")),
                                                        (images),
                                                        (obj.getString("created_at")),
                                                        (obj.getString("updated_at")),
                                                        (obj.getString("type")),
                                                        (obj.getInt("total_comments")),
                                                        (obj.getString("username")),
                                                        (obj.getString("user_photo")),
                                                        (obj.getString("whatsapp")),
                                                        obj.isNull("device_token") ? "token" : obj.getString("device_token")
                                                );

                                        listPost.add(modelPostJualKomunitas);

                                    }else if(obj.getString("type").equals("post")){
                                        modelPostJualKomunitas modelPostJualKomunitas=
                                                new modelPostJualKomunitas(
                                                        (obj.getInt("id")),
                                                        (obj.getInt("user_id")),
                                                        (obj.getInt("community_id")),
                                                        ("title"),
                                                        (0),
                                                        ("location"),
                                                        (obj.getString("caption")),
                                                        ("description"),
                                                        (images),
                                                        (obj.getString("created_at")),
                                                        (obj.getString("updated_at")),
                                                        (obj.getString("type")),
                                                        (obj.getInt("total_comments")),
                                                        (obj.getString("username")),
                                                        (obj.getString("user_photo")),
                                                        ("whatsapp"),
                                                        obj.isNull("device_token") ? "token" : obj.getString("device_token")
                                                );

                                        listPost.add(modelPostJualKomunitas);

                                    }





                                }
                                // This runs before the adapter is set, so the comment fragment is
                                // opened while the list view still shows the previous adapter.
                                if(fromNotif.equals("ya")){
                                    showKomentarFromNotif();
                                }

                                // A new adapter is built on every successful load, and adapterPost
                                // is replaced, so deletes in showOption act on the adapter for the
                                // latest list.
                                adapterPost = new adapterPostJualKomunitas(listPost, actForumHome.this,height, width);
                                recyclerPost.setAdapter(adapterPost);

                            }else{
                                // A false "success" shows the server's message, while a JSON or
                                // key error shows the exception text in the catch below.
                                Toast.makeText(actForumHome.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            Toast.makeText(actForumHome.this, "post error " + e.toString(), Toast.LENGTH_SHORT).show();
                            Log.d(TAG, "onResponse: " +e.toString());
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        Toast.makeText(actForumHome.this, t.toString(), Toast.LENGTH_SHORT).show();

                    }
                });
                return null;
            }

            // enqueue returns at once, so this runs before onResponse has filled listPost, which
            // getPost started empty. The comment panel is opened here only when the posts are
            // already in; otherwise onResponse opens it once they are.
            @Override
            protected void onPostExecute(Void aVoid) {
                // This check accepts any non-empty fromNotif, while onResponse requires exactly
                // "ya"; a value such as "ya" can therefore open the panel from both places if the
                // posts are already present here.
                if(!fromNotif.equals("") && !listPost.isEmpty()){
                    showKomentarFromNotif();
                }
            }
        }.execute();
    }

    /**
     * The join and member-count branches each hide the other two panel containers before
     * expanding, so only one container is visible; the description branch opens the community
     * detail screen with the id under the key "komID".
     */
    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.btnBack){
            onBackPressed();
        }else if(view.getId() == R.id.btnJoin){
            recyclerMember.setVisibility(View.GONE);
            containerKomentar.setVisibility(View.GONE);
            containerTabLayout.setVisibility(View.VISIBLE);
            sliding_layout.setPanelState(com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState.EXPANDED);
        }else if(view.getId() == R.id.memberKom){
            containerTabLayout.setVisibility(View.GONE);
            containerKomentar.setVisibility(View.GONE);
            recyclerMember.setVisibility(View.VISIBLE);
            sliding_layout.setPanelState(com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState.EXPANDED);
        }else if(view.getId() == R.id.tentangKom){
            Intent intent = new Intent(this, actDetilKomunitas.class);
            intent.putExtra("komID", komID);
            startActivity(intent);
        }
    }

    /**
     * Builds both sheets up front: the option sheet is shown now, and the delete confirmation
     * sheet is shown only after delete is tapped. position indexes listPost, postID is the server
     * id, and type selects both the delete endpoint and the edit fragment.
     */
    public void showOption(int position, int postID, String type) {


        // Get reference of widgets from XML layout
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_option_komunitas,null);
        DialogSheet dialogSheet = new DialogSheet(this)
                .setView(R.layout.layout_option_komunitas);
        View optionView = dialogSheet.getInflatedView();
        DialogSheet dialogSheetCon = new DialogSheet(this)
                .setView(R.layout.layout_confirm_delete_komunitas);
        View confirmView = dialogSheetCon.getInflatedView();


        dialogSheet.show();
        RelativeLayout btnEdit = optionView.findViewById(R.id.btnEdit);
        RelativeLayout btnHapus = optionView.findViewById(R.id.btnDelete);
        RelativeLayout btnNo = confirmView.findViewById(R.id.btnNo);
        RelativeLayout btnYes=confirmView.findViewById(R.id.btnYes);

        // Switches sheets instead of stacking them, so the options are gone when the confirmation
        // appears.
        btnHapus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                dialogSheet.dismiss();
                dialogSheetCon.show();


            }
        });

        btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogSheet.dismiss();
                // position is the row's index in listPost, postID the server id. Both are passed
                // on so the edit fragment can update the right entry.
                showEditPostSale(postID, type, position, listPost.get(position));
            }
        });
        //untuk layout delete
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialogSheetCon.dismiss();
            }
        });

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.d(TAG, "masuk hapus");
                String urlHapus = null;
                // The endpoint path depends on the post's type; the id is sent as a string
                // together with the token.
                if (type.equals("post")) {
                    urlHapus = "api/community/post/delete";
                } else if (type.equals("sale")) {
                    urlHapus = "api/community/sale/delete";
                }
                Log.d(TAG, "post id: " + postID);
                Call<String> call = RetrofitClientScalars
                        .getInstance()
                        .getApi()
                        .deletePostSale(urlHapus, sharedPrefManager.getSPToken(), String.valueOf(postID));
                Log.d(TAG, "selipan");
                call.enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        try {
                            Log.d(TAG, "proses hapus");

                            JSONObject jsonObject = new JSONObject(response.body().toString());
                            if (jsonObject.getBoolean("success")) {
                                Log.d(TAG, "berhasil hapus");

                                // position is listPost's index, not the server id. The list and
                                // the adapter must drop the same position, and the rows after it
                                // are rebound so their listeners hold their new positions.
                                listPost.remove(position);
                                adapterPost.notifyItemRemoved(position);
                                // The count is the size after removal minus the position: with 5
                                // items and position 1 removed, the size becomes 4, so rows 1 to 3
                                // (three items) are rebound.
                                adapterPost.notifyItemRangeChanged(position, listPost.size() - position);
                                dialogSheetCon.dismiss();
                                Toasty.success(actForumHome.this, "Berhasil menghapus", Toast.LENGTH_SHORT, true).show();


                            } else {
                                Log.d(TAG, "gagal hapus" );

                                // A refusal from the server closes the confirmation and shows its
                                // message; a parse error or network failure below only shows a
                                // generic error and leaves the confirmation sheet open.
                                dialogSheetCon.dismiss();
                                Toasty.error(actForumHome.this, jsonObject.getString("message"), Toast.LENGTH_SHORT, true).show();

                            }

                        } catch (Exception e) {
                            Log.d(TAG, "error: "  + e.toString());

                            Toasty.error(actForumHome.this, "terjadi kesalahan", Toast.LENGTH_SHORT, true).show();

                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        Log.d(TAG, "error: " + t.toString());

                        Toasty.error(actForumHome.this, "terjadi kesalahan", Toast.LENGTH_SHORT, true).show();

                    }
                });
            }
        });

    }

    /**
     * Picks the edit fragment by type. For a type other than "post" or "sale" no fragment is
     * loaded, but the panel still expands with the fragment container visible.
     */
    public void showEditPostSale(int postID, String type, int position, modelPostJualKomunitas modelPostJualKomunitas) {
        if(type.equals("post")){
            loadFragment(new frgEditPostKomunitas(postID, position, modelPostJualKomunitas));
        }else if(type.equals("sale")){
            loadFragment(new frgEditJualKomunitas(postID, position, modelPostJualKomunitas));
        }
        containerTabLayout.setVisibility(View.GONE);
        recyclerMember.setVisibility(View.GONE);
        containerKomentar.setVisibility(View.VISIBLE);
        sliding_layout.setPanelState(com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState.EXPANDED);
    }

    /**
     * Searches listPost by id for the notified post; if none matches, posisi stays 0 and the first
     * row's position is used. The text, photo, date, id and type passed on come from the intent
     * extras, not from the matched post.
     */
    public void showKomentarFromNotif(){
        int posisi = 0;
        for(int i = 0; i < listPost.size(); i++){
            if(String.valueOf(listPost.get(i).getId()).equals(mListid)){
                posisi = i;
                break;
            }
        }
        Log.d(TAG, "showKomentarFromNotif: " + mDesc + mUsername + fromNotif + mTanggal + mPostID + mType + posisi);
        loadFragment(new frgKomentarKomunitas(mDesc, mUsername, mFoto, mTanggal, Integer.parseInt(mPostID), mType, posisi));
        containerTabLayout.setVisibility(View.GONE);
        recyclerMember.setVisibility(View.GONE);
        containerKomentar.setVisibility(View.VISIBLE);
        sliding_layout.setPanelState(com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState.EXPANDED);
    }

    /**
     * Same panel switch as showKomentarFromNotif, but every value, including the list position, is
     * supplied by the caller.
     */
    public void showKomentar(String desc, String username, String foto, String tanggal, int postID, String type, int position){

        loadFragment(new frgKomentarKomunitas(desc, username, foto, tanggal, postID, type, position));
        containerTabLayout.setVisibility(View.GONE);
        recyclerMember.setVisibility(View.GONE);
        containerKomentar.setVisibility(View.VISIBLE);
        sliding_layout.setPanelState(com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState.EXPANDED);
    }

    /**
     * Replaces whatever is in the panel's fragment slot and adds the change to the back stack;
     * commit schedules the transaction, so the fragment is attached after this method returns.
     */
    private void loadFragment(Fragment fragment) {
        // load fragment
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragmentKomentarContainer, fragment);
        transaction.addToBackStack(null);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.commit();
    }

    /**
     * Runs on every slide step, hiding the background item for as long as the panel is moving.
     */
    @Override
    public void onPanelSlide(View panel, float slideOffset) {
        bgItem.setVisibility(View.GONE);
    }

    /**
     * Any state change, whether expanded, collapsed or hidden, shows the background item again.
     */
    @SuppressLint("ResourceAsColor")
    @Override
    public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
        bgItem.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Restarts all three loads; the spinner is stopped after a fixed 3000 ms regardless of when,
     * or whether, the requests finish.
     */
    @Override
    public void onRefresh() {
        refreshForumHome.setRefreshing(true);
        loadMember();
        loadDetailKom();
        getPost();
        Handler handler =new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshForumHome.setRefreshing(false);
            }
        },3000);
    }
}
