package com.elvorix.mesjidku;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.simplepass.loadingbutton.customViews.CircularProgressButton;

import com.elvorix.mesjidku.adapter.adapterFotoEditPostJual;
import com.elvorix.mesjidku.function.function;
import com.elvorix.mesjidku.helper.ImageFilePath;
import com.elvorix.mesjidku.model.modelPostJualKomunitas;
import com.elvorix.mesjidku.retrofit.RetrofitClientScalars;
import com.elvorix.mesjidku.session.SharedPrefManager;
import com.elvorix.mesjidku.string.APIList;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class frgEditPostKomunitas extends Fragment implements View.OnClickListener {

    private static final String TAG = "frgEditPostKomunitas";
    RecyclerView recyclerImagePost;
    EditText etCaption;
    RoundedImageView fotoUser;
    TextView usernameUser,tanggal;
    RelativeLayout btnAddPict;
    SharedPrefManager sharedPrefManager;
    CircularProgressButton btnSubmitPost;
    /**
     * Static, so every instance of this fragment shares it. getData replaces it with a new list,
     * and each entry's position becomes its image[i] key in updatePost.
     */
    public static List<String> imagesEncodedList;
    /**
     * Static and null until getData finds images or a pick returns. The success path in updatePost
     * checks for null before notifying.
     */
    public static RecyclerView.Adapter adapter;
    /**
     * Appended to both the fetch URL and the update URL, so both requests target the same post.
     */
    int postID;
    /**
     * Request code passed to the picker; onActivityResult only accepts results that carry it.
     */
    int PICK_IMAGE_MULTIPLE = 1;
    Context context;
    /**
     * Index into actForumHome.listPost of the row that is replaced after a successful save.
     */
    int posisi;
    /**
     * Only its total comment count is read, when the edited post's model is rebuilt.
     */
    modelPostJualKomunitas modelDef;

    /** Used when Android recreates the fragment; onCreate then takes the values from its saved state. */
    public frgEditPostKomunitas() {
    }

    /**
     * onSaveInstanceState stores these three values, so they survive when the fragment is
     * recreated through the empty constructor.
     */
    public frgEditPostKomunitas(int postID, int posisi, modelPostJualKomunitas model) {
        this.postID = postID;
        this.posisi = posisi;
        this.modelDef = model;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bundle exists only on recreation. On first creation the constructor's values are
        // kept.
        if (savedInstanceState != null) {
            postID = savedInstanceState.getInt("postID");
            posisi = savedInstanceState.getInt("posisi");
            modelDef = (modelPostJualKomunitas) savedInstanceState.getSerializable("model");
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("postID", postID);
        outState.putInt("posisi", posisi);
        outState.putSerializable("model", modelDef);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_post_komunitas, container, false);
        recyclerImagePost = view.findViewById(R.id.recyclerImagePost);
        recyclerImagePost.setHasFixedSize(true);
        recyclerImagePost.setLayoutManager(new LinearLayoutManager(getContext()));
        etCaption = view.findViewById(R.id.etCaption);
        fotoUser = view.findViewById(R.id.fotoUser);
        usernameUser = view.findViewById(R.id.usernameUser);
        tanggal = view.findViewById(R.id.tanggal);
        btnAddPict = view.findViewById(R.id.btnAddPict);
        btnAddPict.setOnClickListener(this);
        btnSubmitPost = view.findViewById(R.id.btnSubmitEditPost);
        btnSubmitPost.setOnClickListener(this);
        sharedPrefManager = new SharedPrefManager(getContext());
        // Runs on each view creation, so the caption and images are reloaded from the server every
        // time the view is rebuilt.
        getData();
        return view;
    }

    public void getData(){
        SharedPrefManager sharedPrefManager = new SharedPrefManager(getContext());
        // The post id is appended directly to the path; for example, postID 42 makes the URL end
        // in "42".
        String url = APIList.parentLink + APIList.getPostUpdate + postID;
        String token = sharedPrefManager.getSPToken();
        Call call = RetrofitClientScalars.getInstance().getApi().getPostUpdate(url, token);
        // Replaced before the request, so images picked before a reload are dropped from the list
        // this fragment sends.
        imagesEncodedList = new ArrayList<>();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // enqueue is already asynchronous, so doInBackground only schedules the call;
                // Retrofit on Android delivers the callbacks on the main thread, where the views
                // are updated.
                call.enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        try{
                            // A missing body or a missing JSON field throws, and the empty catch
                            // below leaves the form unchanged.
                            JSONObject jo = new JSONObject(response.body().toString());
                            Log.d(TAG, "respon bro: " + jo.toString());
                            boolean success = jo.getBoolean("success");
                            if(success){
                                JSONObject object = jo.getJSONObject("data");
                                etCaption.setText(object.getString("caption"));
                                // When image is JSON null, no adapter is set and the list stays
                                // empty, so the post is treated as having no images.
                                if(!object.isNull("image")){
                                    JSONArray array = object.getJSONArray("image");
                                    Log.d(TAG, "tester image: " + array.optString(0));
                                    for (int i=0;i<array.length();i++){
                                        imagesEncodedList.add(array.optString(i));
                                        Log.d(TAG, "image: "+array.optString(i));
                                    }
                                    adapter = new adapterFotoEditPostJual(imagesEncodedList,getContext(),"post");
                                    recyclerImagePost.setAdapter(adapter);
                                }
                            }else{
                                // status is read only when success is false. A 401 goes through
                                // autoLogin, which repeats this fetch.
                                int status = jo.getInt("status");
                                if(status == 401){
                                   autoLogin("getData");
                                }
                            }
                        }catch (Exception e){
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
     * Retries the step named by method after a successful login. Only "getData", "getUser" and
     * "update" are handled; a failed login or any other name does nothing.
     */
    private void autoLogin(final String method){
        function.login(getActivity(), new function.ApiCallback() {
            @Override
            public void onResponse(boolean success) {
                if(success){
                    if(method.equals("getData")){
                        getData();
                    }else if(method.equals("getUser")){
                        getUser();
                    }else if(method.equals("update")){
                        // Retries with the current list, which includes images picked since the
                        // first attempt.
                        updatePost(imagesEncodedList);
                    }
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs each time the fragment starts. The header date is the current device time, not the
        // post's creation time.
        getUser();
        String dateFormat = "yyyy-MM-dd";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat);
        String timeFormat = "HH:mm";
        SimpleDateFormat simpleTimeFormat = new SimpleDateFormat(timeFormat);
        Date date = new Date();
        // The yyyy-MM-dd string is passed to function.getDate for display, and the time is
        // appended as HH:mm, giving text like "<date> - 14:05".
        String mydate = function.getDate(simpleDateFormat.format(date));
        String myTime = simpleTimeFormat.format(date);
        tanggal.setText(mydate +" - "+myTime);
    }

    public void getUser(){
        String url = APIList.parentLink + APIList.myProfile;
        Call call = RetrofitClientScalars.getInstance().getApi().basicGet(url, sharedPrefManager.getSPToken());
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                call.enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        try{
                            JSONObject jo = new JSONObject(response.body().toString());
                            boolean success = jo.getBoolean("success");
                            if(success){
                                JSONObject object = jo.getJSONObject("data");
                                // The photo is scaled down, never up, to fit 300x300 and is
                                // centre-cropped into the avatar.
                                Picasso.get().load(object.getString("photo")).resize(300,300).onlyScaleDown().centerCrop().into(fotoUser);
                                // A JSON null username is shown as "-".
                                usernameUser.setText(object.isNull("username") ? "-" : object.getString("username"));
                            }else{
                                int status = jo.getInt("status");
                                if(status == 401){
                                    autoLogin("getUser");
                                }
                            }
                        }catch (Exception e){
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

    @Override
    public void onClick(View v) {
        // Opens a picker that allows several images; the chosen URIs come back through
        // onActivityResult with PICK_IMAGE_MULTIPLE.
        if(v.getId() == R.id.btnAddPict){
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE_MULTIPLE);
        }else if(v.getId() == R.id.btnSubmitEditPost){
            Log.d(TAG, "lol");
            // An empty caption blocks the submit and only moves focus to the field, with no
            // message shown.
            if(TextUtils.isEmpty(etCaption.getText())){
                etCaption.requestFocus();
                Log.d(TAG, "kosong");
            }else{
                Log.d(TAG, "pencet");
                Log.d(TAG, "onClick: "+imagesEncodedList.size());
                updatePost(imagesEncodedList);
            }
        }
    }

    public void updatePost(final List<String> list){
        // Starts the button's loading animation. The response handlers revert it.
        btnSubmitPost.startAnimation();
        Log.d(TAG, "pencet");
        SharedPrefManager sharedPrefManager = new SharedPrefManager(getContext());
        RequestBody commID = RequestBody.create(MediaType.parse("text/plain"), actForumHome.komID);
        RequestBody caption = RequestBody.create(MediaType.parse("text/plain"), etCaption.getText().toString().trim());
        Map<String,RequestBody> map = new HashMap<>();
        map.put("community_id", commID);
        map.put("caption", caption);
        MultipartBody.Part[] fileToUpload = new MultipartBody.Part[imagesEncodedList.size()];
        // Counts the file parts written so far, so the local files fill the array from slot 0
        // upward.
        int idx = 0;
        for(int i = 0; i < list.size();i++){
            // Any entry containing a web scheme anywhere is treated as an image already on the
            // server.
            if(!list.get(i).contains("http://") && !list.get(i).contains("https://")){
                Log.d(TAG, "idx: "+idx + " index: "+i);
                String imageUri = list.get(i);
                // ImageFilePath turns the content URI into a filesystem path, which is then parsed
                // again so getPath returns a plain path for File.
                String filePath = ImageFilePath.getPath(getContext(), Uri.parse(imageUri));
                Uri uri = Uri.parse(filePath);
                File file = new File(uri.getPath());
                RequestBody filePart = RequestBody.create(MediaType.parse("image/*"), file);
                // The form key uses the list index i, not idx, so file parts and text entries keep
                // their original order on the server.
                fileToUpload[idx] = MultipartBody.Part.createFormData("image[" + i + "]", file.getName(), filePart);
                idx++;
            }else{
                // already uploaded image: send its server-side path instead of the file
                String name[] = list.get(i).split("/");
                String fileName = name[name.length-1];
                StringBuffer sb = new StringBuffer();
                String paramName = sb.append("image[").append(i).append("]").toString();
                RequestBody val = RequestBody.create(MediaType.parse("text/plain"), "UploadedFile/UserPost/"+ fileName);
                map.put(paramName, val);
                Log.d(TAG, "params: " + paramName +" value: " + val);
            }
        }
        String url = APIList.parentLink + APIList.updatePostKomunitas + postID;
        Call call;
        // Uses the file-upload endpoint when the array has any slots, and the text-only endpoint
        // otherwise.
        if(fileToUpload.length > 0){
            call = RetrofitClientScalars.getInstance().getApi().updatePostKom(url, sharedPrefManager.getSPToken(),fileToUpload,map);
        }else{
            call = RetrofitClientScalars.getInstance().getApi().updatePostKom2(url, sharedPrefManager.getSPToken(),map);
        }

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Drops the response if the fragment has been detached, since getContext and the
                // views are used below.
                if (!isAdded()) return;
                try{
                    JSONObject jo = new JSONObject(response.body().toString());
                    boolean success = jo.getBoolean("success");
                    if(success){
                        JSONObject object = jo.getJSONObject("data");
                        List<String> list = new ArrayList<>();
                        if(!object.isNull("image")){
                            JSONArray array = object.getJSONArray("image");
                            Log.d(TAG, "tester image: " + array.optString(0));
                            for (int i=0;i<array.length();i++){
                                list.add(array.optString(i));
                            }
                        }
                        // The existing row is read first so its device token can be carried into
                        // the replacement.
                        modelPostJualKomunitas model = actForumHome.listPost.get(posisi);
                        // Fields the response does not carry are filled with fixed strings such as
                        // "title", "location" and "whatsapp", plus 0. The comment count comes from
                        // modelDef, because the response does not include it.
                        modelPostJualKomunitas postKomun = new modelPostJualKomunitas(object.getInt("id"), object.getInt("user_id"), object.getInt("community_id"),"title",0,"location",object.getString("caption"),"description",
                                list,object.getString("created_at"), object.getString("updated_at"),"post", modelDef.getTotalComments(),
                                object.getString("username"), object.getString("user_photo"),"whatsapp",model.getDevice_token());
                        // Replaces the row in place and redraws only that position in the forum
                        // list.
                        actForumHome.listPost.set(posisi, postKomun);
                        actForumHome.adapterPost.notifyItemChanged(posisi);
                        Toasty.success(getContext(), "Berhasil mengubah postingan", Toast.LENGTH_SHORT, true).show();
                        // Resets the form and the shared list so a later edit starts empty.
                        etCaption.setText("");
                        // Clears the shared static list after a successful save. adapter is
                        // still null when the post had no images and none was picked.
                        imagesEncodedList.clear();
                        if (adapter != null) adapter.notifyDataSetChanged();
                        // Shows a green check mark, then returns the button to its idle state and
                        // background.
                        btnSubmitPost.doneLoadingAnimation(R.color.green, getBitmap(R.drawable.ic_done));
                        btnSubmitPost.revertAnimation();
                        btnSubmitPost.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_btn_logout));
                        // Closes the editing panel on the home activity.
                        actForumHome.closeSlideUp();
                    }else{
                        int status = jo.getInt("status");
                        if(status == 401){
                            // The button is left animating here; autoLogin reruns updatePost after
                            // logging in.
                            autoLogin("update");
                        }else{
                            Toasty.error(getContext(),jo.getString("message"), Toast.LENGTH_SHORT, true).show();
                            btnSubmitPost.doneLoadingAnimation(R.color.holo_red_light, getBitmap(R.drawable.ic_failed));
                            btnSubmitPost.revertAnimation();
                            btnSubmitPost.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_btn_logout));
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    btnSubmitPost.doneLoadingAnimation(R.color.holo_red_light, getBitmap(R.drawable.ic_failed));
                    btnSubmitPost.revertAnimation();
                    // Uses the Context stored in onAttach instead of getContext.
                    btnSubmitPost.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_btn_logout));
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                if (!isAdded()) return;
                Log.d(TAG, "error bro: "+t.toString());
                Toasty.error(getContext(), "terjadi kesalahan", Toast.LENGTH_SHORT, true).show();
                btnSubmitPost.doneLoadingAnimation(R.color.holo_red_light, getBitmap(R.drawable.ic_failed));
                btnSubmitPost.revertAnimation();
                btnSubmitPost.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_btn_logout));
            }
        });
    }

    /**
     * Draws the drawable at its intrinsic size onto an ARGB_8888 bitmap, which the button's done
     * animation needs instead of a resource id.
     */
    private Bitmap getBitmap(int drawableRes) {
        Drawable drawable = getContext().getResources().getDrawable(drawableRes);
        Canvas canvas = new Canvas();
        Bitmap bitmap = Bitmap.createBitmap(
                drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        try {
            // When an Image is picked
            if (requestCode == PICK_IMAGE_MULTIPLE && resultCode == Activity.RESULT_OK
                    && null != data) {
                // Get the Image from data
                if (data.getData() != null) {

                    // A single pick arrives in getData(). Multiple picks arrive in getClipData()
                    // and are handled in the else branch.
                    Uri mImageUri = data.getData();

                    ImageFilePath.getPath(getContext(), mImageUri);
                    // The URI string is appended after the existing entries, so new images take
                    // the highest image[i] indices on submit.
                    imagesEncodedList.add(mImageUri.toString());

                } else {
                    if (data.getClipData() != null) {
                        ClipData mClipData = data.getClipData();
                        for (int i = 0; i < mClipData.getItemCount(); i++) {

                            ClipData.Item item = mClipData.getItemAt(i);
                            Uri uri = item.getUri();
                            ImageFilePath.getPath(getContext(), uri);
                            imagesEncodedList.add(uri.toString());

                        }
                        Log.d(TAG, "Selected Images" + imagesEncodedList.size());
                    }
                }
                // A new adapter is built over the same list after every accepted pick, so the list
                // shows both old and new images.
                adapter = new adapterFotoEditPostJual(imagesEncodedList,getContext(),"post");
                recyclerImagePost.setAdapter(adapter);

            } else {
                // Shown when the picker is cancelled or the result carries another request code.
                Toast.makeText(getContext(), "You haven't picked Image",
                        Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Toast.makeText(getContext(), "Something went wrong", Toast.LENGTH_LONG)
                    .show();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
